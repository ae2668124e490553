package com.dalroza.zenora.feature.payment

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalroza.zenora.R

// Helpers that give the title and the description of a blessing option, chosen by its count.

@Composable
private fun blessingOptionTitle(count: Int): String =
    when (count) {
        // Only 1, 3, 5 and 10 have fixed titles; other counts, zero included, use the generic
        // title with the count inserted.
        1 -> stringResource(R.string.stripe_blessing_option_one_title)
        3 -> stringResource(R.string.stripe_blessing_option_three_title)
        5 -> stringResource(R.string.stripe_blessing_option_five_title)
        10 -> stringResource(R.string.stripe_blessing_option_ten_title)
        else -> stringResource(R.string.stripe_blessing_option_generic_title, count)
    }

@Composable
private fun blessingOptionDescription(
    blessingCount: Int,
    isMostChosen: Boolean,
): String =
    when {
        // Checked first, so a count of 1 gets its own text even when marked most chosen.
        blessingCount == 1 -> stringResource(R.string.stripe_blessing_option_one_description)
        isMostChosen -> stringResource(R.string.stripe_blessing_option_many_description)
        else -> stringResource(R.string.stripe_blessing_option_future_description)
    }
