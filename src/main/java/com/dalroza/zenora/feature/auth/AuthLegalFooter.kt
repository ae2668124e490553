/*
 * Renders a centered legal notice for the auth feature: a prefix line, then a row with two
 * tappable links joined by connector text. Each link passes its LegalDocumentKind, Terms or
 * Privacy, to the caller's onOpenDocument. Opening the document is left entirely to the caller,
 * and the footer holds no state.
 */
package com.dalroza.zenora.feature.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.networking.LegalDocumentKind
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

@Composable
fun AuthLegalFooter(
    onOpenDocument: (LegalDocumentKind) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first, then width is capped at 264dp while still filling
    // any narrower parent.
    Column(
        modifier = modifier
            .widthIn(max = 264.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Prefix and connector use 0.62 alpha, dimmer than the 0.78 of the link titles, so the
        // links stand out.
        Text(
            text = stringResource(R.string.auth_terms_prefix),
            color = zenoraTextPrimary.copy(alpha = 0.62f),
            fontSize = 10.sp,
            fontFamily = zenoraSerif,
            textAlign = TextAlign.Center,
            lineHeight = 14.sp,
        )
        // The three items get 4dp gaps, and the Column's horizontal alignment centers the row
        // beneath the prefix.
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each lambda fixes its document kind here, so AuthLegalLink never needs to know which
            // document it opens.
            AuthLegalLink(
                title = stringResource(R.string.auth_terms_keyword),
                onClick = { onOpenDocument(LegalDocumentKind.Terms) },
            )
            Text(
                text = stringResource(R.string.auth_terms_connector),
                color = zenoraTextPrimary.copy(alpha = 0.62f),
                fontSize = 10.sp,
                fontFamily = zenoraSerif,
            )
            AuthLegalLink(
                title = stringResource(R.string.auth_privacy_keyword),
                onClick = { onOpenDocument(LegalDocumentKind.Privacy) },
            )
        }
    }
}

/**
 * Gives the small 10sp title a touch target of at least 48dp each way. Clip comes before clickable
 * so the ripple keeps the 8dp rounded corners. Padding comes after clickable, so it stays inside
 * the tappable area.
 */
@Composable
private fun AuthLegalLink(title: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .heightIn(min = 48.dp)
            .widthIn(min = 48.dp)
            .clip(RoundedCornerShape(8.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = title,
            color = zenoraTextPrimary.copy(alpha = 0.78f),
            fontSize = 10.sp,
            fontFamily = zenoraSerif,
            textDecoration = TextDecoration.Underline,
            textAlign = TextAlign.Center,
        )
    }
}
