package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalroza.zenora.core.payment.StripeProduct

/**
 * Lays out fulfillment offers in two-column rows.
 *
 * @property sorted Offers in display order.
 * @property selected Currently selected product.
 * @property onSelect Invoked when the user taps an option.
 */
@Composable
internal fun LazyItemScope.FulfillmentProductList(
    sorted: List<StripeProduct>,
    selected: StripeProduct?,
    onSelect: (StripeProduct) -> Unit,
) {
    /**
     * Emits a [Column] of [Row]s of [FulfillmentOption]s, two per row with optional trailing spacer.
     */
        Column(
            modifier = Modifier.padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Pairs keep the sorted order. An odd count leaves one item in the last chunk: five
            // offers give rows of 2, 2 and 1. An empty list emits no rows.
            sorted.chunked(2).forEach { rowProducts ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // An option shows as selected when it equals selected. Its click handler is
                    // bound to that option's own product.
                    rowProducts.forEach { product ->
                        FulfillmentOption(
                            product = product,
                            selected = product == selected,
                            onClick = FulfillmentOptionClick(onSelect, product),
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // A lone last item should still take half the row. This empty box takes the
                    // other half, so the item does not stretch across the full width.
                    if (rowProducts.size == 1) {
                        Box(modifier = Modifier.weight(1f))
                    }
                }
            }
        }
}
