/*
 * Returns an action that looks up the privacy policy URL for the current API environment and
 * passes it to the context's openExternalURL.
 */
package com.dalroza.zenora.ui

import android.content.Context

import com.dalroza.zenora.core.networking.APIEnvironment
import com.dalroza.zenora.core.networking.LegalDocumentKind
import com.dalroza.zenora.core.networking.LegalDocumentURLProvider

internal fun openPrivacyAction(context: Context): () -> Unit = {
    context.openExternalURL(
        LegalDocumentURLProvider.url(
            kind = LegalDocumentKind.Privacy,
            environment = APIEnvironment.current
        )
    )
}
