package com.google.android.gms.wallet.wobs

/**
 * Stand-in for Google Pay's wallet `TextModuleData` (play-services-wallet), written from the app's
 * calls: one titled text block shown on a wallet pass.
 *
 * @property header the block's title.
 * @property body the block's text.
 */
class TextModuleData(val header: String?, val body: String?) {

    override fun toString(): String = "TextModuleData(header=$header, body=$body)"
}
