package com.google.android.gms.wallet

import android.app.Activity

/**
 * Stand-in for Google Pay's wallet entry point `Wallet` (play-services-wallet), written from the
 * app's calls. Google Pay is a payment service that cannot be had here, so the clients made here
 * answer every call with "not available" (see [WalletObjectsClient]); nothing is ever saved or paid.
 */
object Wallet {

    /** Options of a wallet client: its theme and its environment (production or test). */
    class WalletOptions private constructor(
        /** One of the [WalletConstants] THEME_ values. */
        val theme: Int,
        /** One of the [WalletConstants] ENVIRONMENT_ values. */
        val environment: Int
    ) {

        /** Collects the values of [WalletOptions]. */
        class Builder {
            private var theme = WalletConstants.THEME_DARK
            private var environment = WalletConstants.ENVIRONMENT_TEST

            fun setTheme(theme: Int): Builder = apply { this.theme = theme }

            fun setEnvironment(environment: Int): Builder = apply { this.environment = environment }

            fun build(): WalletOptions = WalletOptions(theme, environment)
        }
    }

    /** Constants of the wallet API used by the app. */
    object WalletConstants {
        const val THEME_DARK = 0
        const val THEME_LIGHT = 1
        const val ENVIRONMENT_PRODUCTION = 1
        const val ENVIRONMENT_TEST = 3
    }

    /** A client for saving passes to the wallet, tied to [activity]. */
    @JvmStatic
    fun getWalletObjectsClient(activity: Activity, options: WalletOptions): WalletObjectsClient =
        WalletObjectsClient(activity, options)
}
