/*
 * Builds a TermsOfUseFragment that shows the more_terms title and the more_terms_body text
 * resources.
 */
package com.talnovel.dineoncampus.main

import com.talnovel.dineoncampus.R

internal object TermsOfUseStackFactory : () -> TermsOfUseFragment {
    override fun invoke() = TermsOfUseFragment.newInstance(R.string.more_terms, R.string.more_terms_body)
}
