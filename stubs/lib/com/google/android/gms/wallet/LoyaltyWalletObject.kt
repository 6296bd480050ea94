package com.google.android.gms.wallet

import com.google.android.gms.wallet.wobs.TextModuleData

/**
 * Stand-in for Google Pay's wallet `LoyaltyWalletObject` (play-services-wallet), written from the
 * app's calls: the description of a loyalty pass (the app's allergen card) to save to the user's
 * wallet. It only holds the values given to its [Builder]; see [WalletObjectsClient] for what saving
 * does here.
 */
class LoyaltyWalletObject private constructor(builder: Builder) {

    /** Id of the pass's class (issuer id + class name). */
    val classId: String? = builder.classId

    /** Id of this pass (issuer id + object name). */
    val id: String? = builder.id

    /** State of the pass (1: active). */
    val state: Int = builder.state

    /** Name of the account holder shown on the pass. */
    val accountName: String? = builder.accountName

    /** Name of the issuer shown on the pass. */
    val issuerName: String? = builder.issuerName

    /** Name of the programme shown on the pass. */
    val programName: String? = builder.programName

    /** Text blocks shown on the pass. */
    val textModulesData: List<TextModuleData> = builder.textModulesData.toList()

    /** Collects the values of a [LoyaltyWalletObject]. */
    class Builder internal constructor() {
        internal var classId: String? = null
        internal var id: String? = null
        internal var state: Int = 0
        internal var accountName: String? = null
        internal var issuerName: String? = null
        internal var programName: String? = null
        internal val textModulesData = mutableListOf<TextModuleData>()

        fun setClassId(classId: String?): Builder = apply { this.classId = classId }

        fun setId(id: String?): Builder = apply { this.id = id }

        fun setState(state: Int): Builder = apply { this.state = state }

        fun setAccountName(accountName: String?): Builder = apply { this.accountName = accountName }

        fun setIssuerName(issuerName: String?): Builder = apply { this.issuerName = issuerName }

        fun setProgramName(programName: String?): Builder = apply { this.programName = programName }

        fun addTextModulesData(textModulesData: Collection<TextModuleData>): Builder =
            apply { this.textModulesData += textModulesData }

        fun build(): LoyaltyWalletObject = LoyaltyWalletObject(this)
    }

    companion object {
        /** A new, empty [Builder]. */
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
