package com.google.android.gms.wallet

/**
 * Stand-in for Google Pay's wallet `CreateWalletObjectsRequest` (play-services-wallet), written
 * from the app's calls: a request to save a pass to the user's wallet, given to
 * [WalletObjectsClient.createWalletObjects].
 */
class CreateWalletObjectsRequest private constructor(builder: Builder) {

    /** The loyalty pass to save. */
    val loyaltyWalletObject: LoyaltyWalletObject? = builder.loyaltyWalletObject

    /** How the save is confirmed ([REQUEST_IMMEDIATE_SAVE] or [SHOW_SAVE_PROMPT]). */
    val createMode: Int = builder.createMode

    /** Collects the values of a [CreateWalletObjectsRequest]. */
    class Builder internal constructor() {
        internal var loyaltyWalletObject: LoyaltyWalletObject? = null
        internal var createMode: Int = REQUEST_IMMEDIATE_SAVE

        fun setLoyaltyWalletObject(loyaltyWalletObject: LoyaltyWalletObject?): Builder =
            apply { this.loyaltyWalletObject = loyaltyWalletObject }

        fun setCreateMode(createMode: Int): Builder = apply { this.createMode = createMode }

        fun build(): CreateWalletObjectsRequest = CreateWalletObjectsRequest(this)
    }

    companion object {
        /** Save without asking the user first. */
        const val REQUEST_IMMEDIATE_SAVE = 0

        /** Ask the user before saving. */
        const val SHOW_SAVE_PROMPT = 1

        /** A new, empty [Builder]. */
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
