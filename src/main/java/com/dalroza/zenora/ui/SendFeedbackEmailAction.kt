package com.dalroza.zenora.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.BoxScope

internal class SendFeedbackEmailAction(
    private val boxScope: BoxScope,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        val feedbackEmail = "contact@feedback.example"
        // Uri.encode percent-encodes the subject, so the space in it stays valid inside the mailto
        // URI. (A builder's appendQueryParameter would drop the address, the URI's opaque part.)
        val uri = Uri.parse("mailto:$feedbackEmail?subject=" + Uri.encode("Zenora Feedback"))
        // Ignore failures, e.g. when no mail app can handle the intent
        runCatching {
            // ACTION_SENDTO with a mailto URI offers only apps that handle mailto links.
            context.startActivity(Intent(Intent.ACTION_SENDTO, uri))
        }
    }
}
