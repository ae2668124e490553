/*
 * Returns an action that looks up the terms URL for the current API environment and passes it to
 * the context's openExternalURL.
 */
package com.dalroza.zenora.ui

import android.content.Context

import com.dalroza.zenora.core.networking.APIEnvironment
import com.dalroza.zenora.core.networking.LegalDocumentKind
import com.dalroza.zenora.core.networking.LegalDocumentURLProvider

internal fun openTermsAction(context: Context): () -> Unit = {
    context.openExternalURL(
        LegalDocumentURLProvider.url(
            kind = LegalDocumentKind.Terms,
            environment = APIEnvironment.current
        )
    )
}
