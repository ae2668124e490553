/*
 * Draws the Stripe purchase screens in Jetpack Compose, one layout per benefit type.
 * StripePurchaseDesign switches on the benefit type string and passes the product list, the
 * current selection and the callbacks to one screen composable. Each screen builds a backdrop, a
 * top bar, option cards for the products and, in most screens, the shared PurchaseButton. No
 * selection state is kept here: a card click only reports its product through onSelect or
 * onProductSelect, and borders, radio images and the button price change only once the caller
 * passes a new selectedProduct back in. onPurchase takes no argument, so these composables never
 * tell the caller which product to buy.
 */
package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.core.designsystem.ZenoraTopBar
import com.dalroza.zenora.core.media.AppVideoSegment
import com.dalroza.zenora.core.media.SegmentedBackgroundVideo
import com.dalroza.zenora.core.payment.StripeBenefitType
import com.dalroza.zenora.core.payment.StripeProduct
import com.dalroza.zenora.core.payment.formattedPrice
import com.dalroza.zenora.feature.divination.DivinationHexagramHeader
import com.dalroza.zenora.feature.divination.DivinationInterpretationInput
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary

/**
 * Fulfillment screen: a grey backdrop with an image, a scrolling list of hero, message and product
 * options, and a purchase button pinned below the list. With products of quantities [9, 1, 12, 3,
 * 6], fourProducts is [1, 3, 6, 9]. An empty list gives an empty fourProducts. selectedProduct is
 * passed through unfiltered, so it may be a product that was cut from the four.
 */
@Composable
private fun FulfillmentPurchaseDesign(
    products: List<StripeProduct>,
    selectedProduct: StripeProduct?,
    onSelectProduct: (StripeProduct) -> Unit,
    onPurchase: () -> Unit,
    onBack: () -> Unit,
    isPurchaseEnabled: Boolean,
) {
    // Only the four smallest quantities are offered
    val fourProducts = products.sortedBy { it.quantity }.take(4)
    // The background is applied before the bar paddings, so the grey also fills the area behind
    // the status and navigation bars while the children are inset from them.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(Color(0xFFF0F0F0))
                .statusBarsPadding()
                .navigationBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Drawn before the Column, so every later child paints over it; the 160dp offset places
        // its 331dp-high band below the top bar area.
        Image(
            painter = painterResource(R.drawable.blessing_fulfillment_background),
            contentDescription = null,
            modifier =
                Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = 160.dp)
                    .fillMaxWidth()
                    .height(331.dp),
            alignment = Alignment.TopCenter,
            contentScale = ContentScale.FillWidth,
        )
        // Splits the height between the top bar, the list, which takes whatever is left because of
        // weight(1f), and the bottom button block, so the button stays visible however long the
        // list grows.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Uses the same back description resource as the profile settings screen; the title is
            // drawn at 80% alpha of the primary text colour.
            ZenoraTopBar(
                backContentDescription = stringResource(R.string.profile_settings_back),
                onBack = onBack,
                title = stringResource(R.string.stripe_fulfillment_navigation),
                titleColor = ZenoraTextPrimary.copy(alpha = 0.80f),
            )
            // Each of the three sections is a single lazy item, so the product list is laid out as
            // one block and is not lazily split per product.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentPadding = PaddingValues(bottom = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                item { FulfillmentBlessingHero() }
                item { FulfillmentMessage() }
                // Gets the trimmed list but the caller's unfiltered selection, and forwards card
                // clicks straight to onSelectProduct.
                item { FulfillmentProductList(fourProducts, selectedProduct, onSelectProduct) }
            }
            // Kept outside the LazyColumn so the button and footer never scroll away; the 22dp
            // bottom padding sits above the navigation bar inset.
            Column(
                modifier = Modifier.fillMaxWidth().padding(bottom = 22.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // With no selection the price is null, and PurchaseButton then shows the label
                // alone; enabled comes only from isPurchaseEnabled, not from whether a product is
                // selected.
                PurchaseButton(
                    label = stringResource(R.string.stripe_fulfillment_button),
                    price = selectedProduct?.formattedPrice(),
                    enabled = isPurchaseEnabled,
                    onClick = onPurchase,
                    modifier = Modifier.padding(horizontal = 20.dp),
                )
                // The footer uses the lowercase zenoraSerif and zenoraTextPrimary theme values,
                // while the top bar above uses the capitalised ones.
                Text(
                    text = stringResource(R.string.stripe_fulfillment_footer),
                    modifier =
                        Modifier
                            .padding(start = 20.dp, top = 14.dp, end = 20.dp)
                            .fillMaxWidth(),
                    color = zenoraTextPrimary.copy(alpha = 0.80f),
                    fontSize = 12.sp,
                    fontFamily = zenoraSerif,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * One fulfillment option card, 99dp high, with the title at the top left, a radio image at the top
 * right, a count at the bottom left and the price at the bottom right. The caller supplies the
 * width through modifier.
 */
@Composable
internal fun FulfillmentOption(
    product: StripeProduct,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // The border alpha is the only frame change on selection: 0.8 when selected and 0.2 otherwise,
    // over a half-transparent white fill.
    Surface(
        onClick = onClick,
        modifier = modifier.height(99.dp),
        shape = RoundedCornerShape(16.dp),
        color = Color.White.copy(alpha = 0.5f),
        border = BorderStroke(1.dp, zenoraTextPrimary.copy(alpha = if (selected) 0.8f else 0.2f)),
    ) {
        Box(Modifier.fillMaxSize()) {
            // The 42dp end padding keeps a one-line title clear of the 16dp radio image, which
            // sits 8dp in from the top right corner; longer titles end in an ellipsis.
            Text(
                fulfillmentOptionTitle(product.quantity),
                modifier = Modifier.align(Alignment.TopStart)
                    .padding(start = 16.dp, top = 23.dp, end = 42.dp),
                color = zenoraTextPrimary.copy(alpha = 0.8f),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The radio image is decorative (contentDescription is null); selection is shown only
            // visually here.
            Image(
                painterResource(
                    if (selected) R.drawable.onboarding_membership_radio_selected
                    else R.drawable.onboarding_membership_radio_unselected,
                ),
                contentDescription = null,
                modifier = Modifier.align(Alignment.TopEnd).padding(top = 8.dp, end = 8.dp).size(16.dp),
            )
            // Count and price share the bottom edge with no width limit between them, using
            // different bottom paddings (18dp and 15dp) to line up their text baselines at their
            // font sizes.
            Text(
                fulfillmentOptionCount(product.quantity),
                modifier = Modifier.align(Alignment.BottomStart).padding(start = 16.dp, bottom = 18.dp),
                color = zenoraTextPrimary.copy(alpha = 0.64f),
                fontSize = 14.sp,
                fontFamily = zenoraSerif,
                maxLines = 1,
            )
            // Price text comes from formattedPrice and is shown on one line at 20sp.
            Text(
                product.formattedPrice(),
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 15.dp),
                color = zenoraTextPrimary.copy(alpha = 0.8f),
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif,
                maxLines = 1,
            )
        }
    }
}

/**
 * Picks a fixed title resource for quantities 1, 3, 6 and 9; any other quantity, e.g. 12 or 0,
 * falls back to the generic fulfillment resource formatted with the number.
 */
@Composable
private fun fulfillmentOptionTitle(quantity: Int): String = when (quantity) {
    // Each fixed title resource takes no format argument, so the quantity is not passed for these
    // four cases.
    1 -> stringResource(R.string.stripe_fulfillment_option_one_title)
    3 -> stringResource(R.string.stripe_fulfillment_option_three_title)
    6 -> stringResource(R.string.stripe_fulfillment_option_six_title)
    9 -> stringResource(R.string.stripe_fulfillment_option_nine_title)
    else -> stringResource(R.string.stripe_product_fulfillment, quantity)
}

/**
 * Exactly 1 selects the singular resource; every other value, including 0 and negatives, selects
 * the plural one. Both are formatted with the quantity.
 */
@Composable
private fun fulfillmentOptionCount(quantity: Int): String =
    if (quantity == 1) stringResource(R.string.stripe_fulfillment_option_one_count, quantity)
    else stringResource(R.string.stripe_fulfillment_option_many_count, quantity)

/**
 * Membership screen: a looping background video veiled by a 90% white layer, under a lazy list of
 * a header, a 12dp gap, a centred title and the plans section. It takes a non-null selected plan,
 * which StripePurchaseDesign guarantees by rendering nothing until one exists.
 */
@Composable
private fun MembershipPurchaseDesign(
    products: List<StripeProduct>,
    selected: StripeProduct,
    onSelect: (StripeProduct) -> Unit,
    onPurchase: () -> Unit,
    onBack: () -> Unit,
    enabled: Boolean
) {
    // Children of this Box stack in order, so the video is at the back, the white veil above it
    // and the list on top.
    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        // Plays only the given segment of the raw onboarding video, filling the screen behind
        // everything else.
        SegmentedBackgroundVideo(
            R.raw.onboarding_background_video,
            AppVideoSegment(30140, 30208),
            Modifier.fillMaxSize()
        )
        // A 90% opaque white layer that mutes the video behind the list content.
        Box(modifier = Modifier.fillMaxSize().background(Color.White.copy(alpha = 0.90f)))
        // The bar paddings are applied to the list rather than to the outer Box, so the video and
        // veil reach the screen edges while the list items stay inset.
        LazyColumn(
            modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
            contentPadding = PaddingValues(bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The header and plans section are extension functions on LazyItemScope, so they can
            // only be called inside an item block like these.
            item { MembershipPurchaseDesignHeader(onBack) }
            item { MembershipSpacer(12) }
            item { MembershipTitleCenter(stringResource(R.string.onboarding_premium_plan_title)) }
            // Forwards selection, enabled flag, purchase callback, full product list and select
            // callback in this order.
            item { MembershipPlansSection(selected, enabled, onPurchase, products, onSelect) }
        }
    }
}

/**
 * One membership plan row, 58dp tall, with a radio image and a price line whose resource depends
 * on whether the plan is yearly.
 */
@Composable
internal fun MembershipPriceOption(product: StripeProduct, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    // Modifier order matters here: the 8dp top padding comes first, so it is a gap outside the
    // row; the height then fixes the row itself at 58dp, for 66dp in total. clip comes before the
    // background, border and clickable, so the fill, frame and click ripple all follow the rounded
    // shape. The horizontal padding comes last, so the click area still covers it.
    val modifier = Modifier
        .padding(top = 8.dp)
        .fillMaxWidth()
        .height(58.dp)
        .clip(shape)
        .then(
            if (selected) {
                // Selected rows get a grey fill and a 2dp frame at 80% text alpha, both drawn in
                // the clipped rounded shape.
                Modifier
                    .background(Color(0xFFF0F0F0))
                    .border(2.dp, ZenoraTextPrimary.copy(alpha = 0.80f), shape)
            } else {
                // Unselected rows add nothing, so they show no fill and no frame, just the radio
                // image and text.
                Modifier
            }
        )
        .clickable(onClick = onClick)
        .padding(horizontal = 16.dp)

    // Children are centred vertically in the 58dp row; the text starts 12dp after the 16dp radio
    // image.
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(
                if (selected) R.drawable.onboarding_membership_radio_selected
                else R.drawable.onboarding_membership_radio_unselected
            ),
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Text(
            text = stringResource(
                if (product.plan.equals("YEARLY", ignoreCase = true)) {
                    // Chosen when plan equals "YEARLY" ignoring case, so "yearly" and "Yearly"
                    // match too.
                    R.string.onboarding_membership_yearly_price_format
                } else {
                    // Any other plan value, such as "MONTHLY" or an unknown string, gets the
                    // monthly format.
                    R.string.onboarding_membership_monthly_price_format
                },
                product.formattedPrice()
            ),
            modifier = Modifier.padding(start = 12.dp),
            color = ZenoraTextPrimary.copy(alpha = 0.72f),
            fontSize = 16.sp,
            fontFamily = ZenoraSerif,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

// The membership purchase button: a surface with a plan title and a price line beneath it.
@Composable
internal fun MembershipPurchaseButton(
    product: StripeProduct?,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The safe call makes the receiver null when product is null, and the standard library's
    // nullable String.equals then returns false against "YEARLY", so a missing product is treated
    // as monthly.
    val yearly = product?.plan.equals("YEARLY", ignoreCase = true)
    // The title depends only on the yearly test, so a null product still shows the monthly
    // subscribe title.
    val title = stringResource(
        if (yearly) R.string.onboarding_membership_subscribe_yearly else R.string.onboarding_membership_subscribe_monthly
    )
    // With a product, the price line uses the same yearly or monthly format as
    // MembershipPriceOption; with null, orEmpty turns it into an empty string, leaving a blank
    // second line.
    val price = product?.let {
        stringResource(
            if (yearly) R.string.onboarding_membership_yearly_price_format else R.string.onboarding_membership_monthly_price_format,
            it.formattedPrice()
        )
    }.orEmpty()

    // The 41dp corner radius is half the 82dp height, which gives fully rounded ends. When
    // disabled, the surface ignores clicks and its dark fill drops to 42% alpha.
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(82.dp),
        enabled = enabled,
        shape = RoundedCornerShape(41.dp),
        color = Color(0xFF313131).copy(alpha = if (enabled) 1f else 0.42f),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) {
        // Title and price are centred as a two-line stack inside the 82dp button.
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Title and price each stay on one line without an ellipsis setting, so long strings
            // are clipped.
            Text(
                text = title,
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif,
                maxLines = 1
            )
            // The price line sits 4dp below the title in the same white colour and size, without
            // the semibold weight.
            Text(
                text = price,
                modifier = Modifier.padding(top = 4.dp),
                color = Color.White,
                fontSize = 17.sp,
                fontFamily = zenoraSerif,
                maxLines = 1
            )
        }
    }
}

/**
 * Blessing quota screen: a full-screen background image, a top bar, title and subtitle, an
 * illustration with up to three option cards below it, an optional membership prompt, the purchase
 * button and a footer. Selection and enablement come entirely from the caller.
 */
@Composable
private fun BlessingQuotaPurchaseDesign(
    products: List<StripeProduct>,
    selected: StripeProduct?,
    onSelect: (StripeProduct) -> Unit,
    onPurchase: () -> Unit,
    onBack: () -> Unit,
    onMembershipClick: () -> Unit,
    showMembershipPrompt: Boolean,
    enabled: Boolean,
    premiumBlessingCount: Int?,
) {
    // At most three options, smallest quantity first; the largest one is highlighted.
    val displayProducts = products.sortedBy { it.quantity }.take(3)
    // The largest quantity among the displayed items marks the recommended card. With quantities
    // [10, 1, 5, 3], displayProducts is [1, 3, 5] and bestQuantity is 5, so the 10 is neither
    // shown nor recommended. An empty list gives null, and no card is recommended. Two displayed
    // products with the same top quantity are both marked.
    val bestQuantity = displayProducts.maxOfOrNull { it.quantity }

    // Unlike the fulfillment screen, the bar paddings go on the inner Column, so the cropped
    // background image covers the whole screen, system bar areas included.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF0F0F0)),
    ) {
        // ContentScale.Crop fills the screen and trims the image edges rather than leaving empty
        // bands.
        Image(
            painter = painterResource(R.drawable.blessing_quota_purchase_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Stacks the fixed header texts, a flexible middle area, the optional prompt, the button
        // and the footer from top to bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
        ) {
            // Arguments are passed by position here, with the default Modifier placed before the
            // title.
            ZenoraTopBar(
                stringResource(R.string.profile_settings_back),
                onBack,
                Modifier,
                stringResource(R.string.stripe_blessing_navigation),
            )
            // The title starts 46dp below the top bar and is centred across the full width.
            Text(
                text = stringResource(R.string.stripe_blessing_title),
                modifier = Modifier
                    .padding(top = 46.dp)
                    .fillMaxWidth(),
                color = ZenoraTextPrimary.copy(alpha = 0.82f),
                fontSize = 28.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center,
            )
            Text(
                text = stringResource(R.string.stripe_blessing_subtitle),
                modifier = Modifier
                    .padding(start = 32.dp, top = 8.dp, end = 32.dp)
                    .fillMaxWidth(),
                color = ZenoraTextPrimary.copy(alpha = 0.46f),
                fontSize = 14.sp,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center,
            )
            // weight(1f) gives this Box all the height left over by the fixed items around it. The
            // illustration is pinned to its top and the card row to its bottom, so on short
            // screens the two can overlap.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            ) {
                // Fixed at 282 by 276dp and scaled with Fit, so the whole illustration stays
                // visible inside that box.
                Image(
                    painter = painterResource(R.drawable.blessing_quota_purchase_illustration),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .size(282.dp, 276.dp),
                    contentScale = ContentScale.Fit,
                )
                // The card row has a fixed height of 168dp and sits 28dp above the bottom of the
                // flexible area. The three cards share the width equally, with 12dp between them.
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(start = 20.dp, end = 20.dp, bottom = 28.dp)
                        .fillMaxWidth()
                        .height(168.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // A card counts as selected when it equals the caller's selection through ==,
                    // so the result depends on StripeProduct's equals. A selection that is not
                    // among the three displayed products marks no card.
                    displayProducts.forEach { product ->
                        BlessingQuotaOptionCard(
                            product,
                            product == selected,
                            product.quantity == bestQuantity,
                            { onSelect(product) },
                            Modifier.weight(1f),
                        )
                    }
                }
            }
            // Shown only when the caller's wallet flag is set (StripePurchaseDesign maps
            // walletExpanded onto showMembershipPrompt), and placed between the cards and the
            // purchase button.
            if (showMembershipPrompt) {
                Surface(
                    onClick = onMembershipClick,
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = RoundedCornerShape(25.dp),
                    color = Color(0xEBF9F3E9),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        // A known count is formatted into the member prompt, e.g. 5 fills the
                        // resource's placeholder with 5. A null count switches to a fallback text
                        // with no number, not to zero.
                        val text = if (premiumBlessingCount != null) {
                            stringResource(R.string.stripe_blessing_member_prompt, premiumBlessingCount)
                        } else {
                            stringResource(R.string.stripe_blessing_member_prompt_fallback)
                        }
                        Text(
                            text = text,
                            modifier = Modifier.padding(horizontal = 34.dp),
                            color = Color(0xFFA47D50),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = ZenoraSerif,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        // The chevron is aligned to the end of the centred Box; the text's 34dp
                        // side padding keeps it from running under the 16dp icon.
                        Image(
                            painter = painterResource(R.drawable.profile_chevron_tiny),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .padding(end = 16.dp)
                                .size(16.dp),
                            colorFilter = ColorFilter.tint(Color(0xFFA47D50).copy(alpha = 0.72f)),
                        )
                    }
                }
            }
            // Without a selection the button shows its label alone. Enablement is the caller's
            // enabled flag and does not check that selected is non-null.
            PurchaseButton(
                stringResource(R.string.stripe_blessing_button),
                selected?.formattedPrice(),
                enabled,
                onPurchase,
                Modifier.padding(start = 20.dp, top = 19.dp, end = 20.dp),
            )
            // The footer gets an 8dp bottom padding so it does not touch the navigation bar inset.
            Text(
                text = stringResource(R.string.stripe_blessing_footer),
                modifier = Modifier
                    .padding(start = 28.dp, top = 12.dp, end = 28.dp, bottom = 8.dp)
                    .fillMaxWidth(),
                color = ZenoraTextPrimary.copy(alpha = 0.72f),
                fontSize = 12.sp,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center,
            )
        }
    }
}

// One selectable quota option: title, description, price and a radio image.
@Composable
private fun BlessingQuotaOptionCard(
    product: StripeProduct,
    selected: Boolean,
    recommended: Boolean,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // Only the first locale in the configuration counts, and only its language code is compared,
    // so English in any region, e.g. en-GB, uses the smaller 15sp title size instead of 18sp.
    val isEnglish = LocalConfiguration.current.locales[0].language == "en"
    val shape = RoundedCornerShape(16.dp)
    // The border alpha is the only selection cue on the frame: 0.80 when selected and 0.18
    // otherwise.
    val borderColor = zenoraTextPrimary.copy(alpha = if (selected) 0.80f else 0.18f)
    val containerColor = Color.White.copy(alpha = 0.68f)
    // Size comes from the caller's modifier; BlessingQuotaPurchaseDesign gives each card an equal
    // share of the 168dp-high row.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        color = containerColor,
        border = BorderStroke(1.dp, borderColor)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The badge is drawn before the Column in the same Box, so the text content paints
            // over it. It has no content of its own.
            if (recommended) {
                // Corner badge marking the recommended option.
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .width(72.dp)
                        .height(21.dp),
                    shape = RoundedCornerShape(topStart = 15.dp, bottomEnd = 15.dp),
                    color = Color(0xff313131),
                    content = {}
                )
            }
            // The 6dp side padding leaves room for centred text in the narrow cards.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 6.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 34dp top padding pushes the title below the 21dp badge, so recommended and
                // plain cards keep their titles at the same height.
                val optionTitle = blessingOptionTitle(product.quantity)
                Text(
                    text = optionTitle,
                    modifier = Modifier.padding(top = 34.dp),
                    color = zenoraTextPrimary.copy(alpha = 0.82f),
                    fontSize = if (isEnglish) 15.sp else 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = zenoraSerif,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The recommended flag is passed in as isMostChosen, which picks between the many
                // and future descriptions for any count other than 1.
                val optionDescription = blessingOptionDescription(product.quantity, recommended)
                // A fixed 34dp height with a 17sp line height holds exactly two lines, so cards
                // keep the same layout whether their description takes one line or two.
                Text(
                    text = optionDescription,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .height(34.dp),
                    color = zenoraTextPrimary.copy(alpha = 0.50f),
                    fontSize = 12.sp,
                    fontFamily = zenoraSerif,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 17.sp
                )
                // This weighted spacer takes the free height, so the price and radio image sit at
                // the bottom of every card regardless of the text above.
                Box(modifier = Modifier.weight(1f))
                // The price is shown on one line at 20sp with no overflow setting.
                val priceText = product.formattedPrice()
                Text(
                    text = priceText,
                    color = zenoraTextPrimary.copy(alpha = 0.82f),
                    fontSize = 20.sp,
                    fontFamily = zenoraSerif,
                    maxLines = 1
                )
                // The 17dp bottom padding keeps the radio image off the card edge; like the
                // others, it has no content description.
                Image(
                    painter = painterResource(
                        if (selected) {
                            R.drawable.onboarding_membership_radio_selected
                        } else {
                            R.drawable.onboarding_membership_radio_unselected
                        }
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 7.dp, bottom = 17.dp)
                        .size(16.dp)
                )
            }
        }
    }
}

// Helpers that give the title and the description of a blessing option, chosen by its count.

@Composable
private fun blessingOptionTitle(count: Int): String =
    when (count) {
        // Counts 1, 3, 5 and 10 get fixed titles with no arguments; any other count, e.g. 7, uses
        // the generic title formatted with the number.
        1 -> stringResource(R.string.stripe_blessing_option_one_title)
        3 -> stringResource(R.string.stripe_blessing_option_three_title)
        5 -> stringResource(R.string.stripe_blessing_option_five_title)
        10 -> stringResource(R.string.stripe_blessing_option_ten_title)
        else -> stringResource(R.string.stripe_blessing_option_generic_title, count)
    }

/**
 * Branches are tested in order, so a count of 1 wins over the recommended flag. For displayed
 * quantities [1, 3, 5] with 5 recommended: 1 gets the single description, 5 the many description
 * and 3 the future description. A lone product of quantity 1 that is also recommended still gets
 * the single description.
 */
@Composable
private fun blessingOptionDescription(
    blessingCount: Int,
    isMostChosen: Boolean,
): String =
    when {
        // The count test comes first, so the isMostChosen flag is never consulted for a single
        // blessing.
        blessingCount == 1 -> stringResource(R.string.stripe_blessing_option_one_description)
        // Reached only for counts other than 1 that carry the recommended flag.
        isMostChosen -> stringResource(R.string.stripe_blessing_option_many_description)
        else -> stringResource(R.string.stripe_blessing_option_future_description)
    }

/**
 * Quota screen shared by blessing and divination. The blessing flag picks each image and string
 * resource, and StripePurchaseDesign calls it with false for every benefit type it does not match.
 * Unlike the blessing screen, it shows every product it receives, not just the first three.
 */
@Composable
private fun QuotaPurchaseDesign(
    blessing: Boolean,
    products: List<StripeProduct>,
    selected: StripeProduct?,
    onSelect: (StripeProduct) -> Unit,
    onPurchase: () -> Unit,
    onBack: () -> Unit,
    onMembershipClick: () -> Unit,
    showMembershipPrompt: Boolean,
    enabled: Boolean,
) {
    // Each of these values is a resource id chosen once from the flag and used further down, so
    // adding a resource pair here needs a matching use below.
    val background = if (blessing) R.drawable.blessing_quota_purchase_background else R.drawable.divination_quota_purchase_background
    val illustration = if (blessing) R.drawable.blessing_quota_purchase_illustration else R.drawable.divination_quota_purchase_illustration
    val navigation = if (blessing) R.string.stripe_blessing_navigation else R.string.stripe_divination_navigation
    val title = if (blessing) R.string.stripe_blessing_title else R.string.stripe_divination_title
    val subtitle = if (blessing) R.string.stripe_blessing_subtitle else R.string.stripe_divination_subtitle
    val footer = if (blessing) R.string.stripe_blessing_footer else R.string.stripe_divination_footer
    val memberPrompt = if (blessing) R.string.stripe_blessing_member_prompt else R.string.stripe_divination_member_prompt
    // The light grey fill shows only where the cropped background image does not cover.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF7F7F7)),
    ) {
        Image(
            painter = painterResource(background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The navigation title follows the flag; no title colour is given, unlike the
            // fulfillment screen.
            ZenoraTopBar(
                backContentDescription = stringResource(R.string.profile_settings_back),
                onBack = onBack,
                title = stringResource(navigation),
            )
            // This middle section scrolls and takes all height left between the top bar and the
            // bottom button and footer, so long content never pushes the button off screen.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(title),
                    modifier = Modifier.padding(top = 46.dp).fillMaxWidth(),
                    color = ZenoraTextPrimary.copy(alpha = 0.82f),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = ZenoraSerif,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = stringResource(subtitle),
                    modifier = Modifier.padding(start = 32.dp, top = 8.dp, end = 32.dp).fillMaxWidth(),
                    color = ZenoraTextPrimary.copy(alpha = 0.46f),
                    fontSize = 14.sp,
                    fontFamily = ZenoraSerif,
                    textAlign = TextAlign.Center,
                )
                // align(CenterHorizontally) centres only the illustration, since the column's
                // default alignment is Start.
                Image(
                    painter = painterResource(illustration),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .size(282.dp, 230.dp),
                    contentScale = ContentScale.Fit,
                )
                // The option with the largest quantity is marked as recommended.
                val maxQuantity = products.maxOfOrNull { it.quantity }
                // Computed over the whole products list, so with quantities [5, 20, 10] the 20
                // card is recommended; an empty list gives null and no recommendation. The fixed
                // 166dp row matches the card height, and the cards share the width equally with
                // 11dp between them, so many products make each card narrow.
                Row(
                    modifier = Modifier
                        .padding(horizontal = 22.dp)
                        .fillMaxWidth()
                        .height(166.dp),
                    horizontalArrangement = Arrangement.spacedBy(11.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each card is marked selected when it equals selected through StripeProduct's
                    // equals; its click reports that product through onSelect.
                    products.forEach { product ->
                        DarkQuotaOptionCard(
                            product = product,
                            selected = product == selected,
                            recommended = product.quantity == maxQuantity,
                            onClick = { onSelect(product) },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                // The prompt text here takes no count argument, unlike the blessing and
                // deep-reading prompts, and has no chevron icon.
                if (showMembershipPrompt) {
                    Surface(
                        onClick = onMembershipClick,
                        modifier = Modifier
                            .padding(start = 38.dp, top = 16.dp, end = 38.dp, bottom = 8.dp)
                            .fillMaxWidth()
                            .height(50.dp),
                        shape = RoundedCornerShape(25.dp),
                        color = Color(0xEBF9F3E9),
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            // The text fills the width and is centred, and is cut with an ellipsis
                            // when it exceeds one line.
                            Text(
                                text = stringResource(memberPrompt),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp),
                                color = Color(0xFFA47D50),
                                fontSize = 15.sp,
                                fontFamily = ZenoraSerif,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
            // The label resource follows the flag; when selected is null the price is omitted and
            // the button shows its label alone.
            PurchaseButton(
                label = stringResource(
                    if (blessing) R.string.stripe_blessing_button else R.string.stripe_divination_button
                ),
                price = selected?.formattedPrice(),
                enabled = enabled,
                onClick = onPurchase,
                modifier = Modifier.padding(start = 20.dp, top = 19.dp, end = 20.dp),
            )
            Text(
                text = stringResource(footer),
                modifier = Modifier
                    .padding(start = 28.dp, top = 12.dp, end = 28.dp, bottom = 8.dp)
                    .fillMaxWidth(),
                color = ZenoraTextPrimary.copy(alpha = 0.72f),
                fontSize = 12.sp,
                fontFamily = ZenoraSerif,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Dark option card, 166dp tall, showing the quantity with a fixed suffix, the price and, when
 * recommended, an outlined badge. Selection changes the fill, the border width (1.5dp versus 1dp)
 * and the border colour.
 */
@Composable
private fun DarkQuotaOptionCard(
    product: StripeProduct,
    selected: Boolean,
    recommended: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // The selected and unselected fills differ slightly in both alpha and colour, while the border
    // switches to a bright accent when selected.
    Surface(
        onClick = onClick,
        modifier = modifier.height(166.dp),
        shape = RoundedCornerShape(18.dp),
        color = if (selected) Color(0xF22D202C) else Color(0xEF2A1F2A),
        border = BorderStroke(
            width = if (selected) 1.5.dp else 1.dp,
            color = if (selected) Color(0xFFFFC797) else Color(0x334E3C4C),
        ),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp, vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Quantities of 1000 or more drop from 34sp to 30sp, e.g. 1200 at 30sp and 999
                    // at 34sp. softWrap is off, so the number never wraps and ends in an ellipsis
                    // if the card is too narrow.
                    Text(
                        text = product.quantity.toString(),
                        color = Color(0xFFFFD891),
                        fontSize = if (product.quantity >= 1000) 30.sp else 34.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = ZenoraSerif,
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // A fixed suffix string, not from resources, bottom-aligned with the number;
                    // the 2dp bottom padding lifts it slightly off the row's bottom edge.
                    Text(
                        text = "次",
                        modifier = Modifier.padding(bottom = 2.dp),
                        color = Color(0xFFFFC969),
                        fontSize = 15.sp,
                        fontFamily = ZenoraSerif,
                        maxLines = 1,
                    )
                }
                Spacer(Modifier.height(18.dp))
                Text(
                    text = product.formattedPrice(),
                    color = ZenoraTextPrimary.copy(alpha = 0.9f),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = ZenoraSerif,
                    maxLines = 1,
                    overflow = TextOverflow.Clip,
                )
                Spacer(Modifier.height(18.dp))
                // This 20dp slot is reserved whether or not the badge is drawn, so recommended and
                // plain cards keep their number and price at the same heights.
                Box(
                    modifier = Modifier
                        .height(20.dp)
                        .padding(horizontal = 7.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The badge text is a fixed string, not a resource, outlined by a 0.5dp border
                    // on a transparent surface.
                    if (recommended) {
                        Surface(
                            shape = RoundedCornerShape(10.dp),
                            color = Color.Transparent,
                            border = BorderStroke(0.5.dp, Color(0xFFFFC461)),
                        ) {
                            Text(
                                text = "推荐",
                                modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp),
                                color = Color(0xFFFFC461),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = ZenoraSerif,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
}

// The deep-reading purchase screen: a full-size backdrop with a top bar,
// the optional hexagram header, a membership prompt card, and the purchase button.
@Composable
private fun DeepReadingPurchaseDesign(
    products: List<StripeProduct>,
    selected: StripeProduct?,
    onPurchase: () -> Unit,
    onBack: () -> Unit,
    onMembershipClick: () -> Unit,
    showMembershipPrompt: Boolean,
    premiumDeepReadingCount: Int?,
    input: DivinationInterpretationInput?,
) {
    // Falls back to the first product when nothing is selected, so the button can show a price and
    // be enabled before any selection. If the list is empty and nothing is selected, uiProduct is
    // null and the button is disabled with no price.
    val uiProduct = selected ?: products.firstOrNull()
    // Fixed order from top: top bar, hexagram header or an equal-height gap, a flexible
    // description card, the optional membership prompt and the purchase button.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFFF7F7F7))) {
        Image(
            painter = painterResource(R.drawable.divination_deep_reading_quota_purchase_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )

        // The bar paddings go on the Column, so the cropped background still reaches the screen
        // edges.
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            ZenoraTopBar(
                stringResource(R.string.profile_settings_back),
                onBack,
                title = stringResource(R.string.stripe_deep_navigation),
            )
            // With input, the header takes a 20dp top padding plus 220dp, 240dp in all.
            if (input != null) {
                DivinationHexagramHeader(
                    input = input,
                    modifier = Modifier
                        .padding(start = 20.dp, top = 20.dp, end = 20.dp)
                        .fillMaxWidth()
                        .height(220.dp),
                )
            } else {
                // Matches the 240dp the header takes, so the content below stays in the same place
                // whether or not input is given.
                Box(modifier = Modifier.fillMaxWidth().height(240.dp))
            }

            // weight(1f) lets the description card absorb the height left after the fixed parts;
            // the text inside scrolls when it does not fit.
            Surface(
                modifier = Modifier
                    .padding(start = 20.dp, top = 32.dp, end = 20.dp, bottom = 20.dp)
                    .fillMaxWidth()
                    .weight(1f),
                shape = RoundedCornerShape(16.dp),
                color = Color.White.copy(alpha = 0.68f),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.90f)),
            ) {
                // The scroll sits inside the card's bounds, so only the description text moves and
                // the card frame stays fixed.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 22.dp, vertical = 26.dp),
                ) {
                    Text(
                        text = stringResource(R.string.stripe_deep_description),
                        color = Color(0xFF17213C),
                        fontSize = 18.sp,
                        lineHeight = 31.2.sp,
                        fontFamily = zenoraSerif,
                    )
                }
            }

            // Shown only when the caller's wallet flag is set, between the description card and
            // the purchase button.
            if (showMembershipPrompt) {
                Surface(
                    onClick = onMembershipClick,
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = RoundedCornerShape(25.dp),
                    color = Color(0xEBF9F3E9),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        // A known count fills the prompt's placeholder; null switches to a
                        // fallback resource with no number, not to zero.
                        Text(
                            text = if (premiumDeepReadingCount != null) {
                                stringResource(R.string.stripe_deep_member_prompt, premiumDeepReadingCount)
                            } else {
                                stringResource(R.string.stripe_deep_member_prompt_fallback)
                            },
                            modifier = Modifier.padding(horizontal = 34.dp),
                            color = Color(0xFFA47D50),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = zenoraSerif,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Image(
                            painter = painterResource(R.drawable.profile_chevron_tiny),
                            contentDescription = null,
                            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 16.dp).size(16.dp),
                            colorFilter = ColorFilter.tint(Color(0xFFA47D50).copy(alpha = 0.72f)),
                        )
                    }
                }
            }

            // Unlike the other screens, enablement here depends only on whether uiProduct exists,
            // not on a caller flag. onPurchase receives nothing, so the product shown in the price
            // is not passed along with the click.
            PurchaseButton(
                label = stringResource(R.string.stripe_deep_button),
                price = uiProduct?.formattedPrice(),
                enabled = uiProduct != null,
                onClick = onPurchase,
                modifier = Modifier.padding(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 20.dp),
            )
        }
    }
}

/**
 * Shared 48dp pill button used by the fulfillment, quota and deep-reading screens. The label and
 * the optional price are joined into one text line.
 */
@Composable
private fun PurchaseButton(
    label: String,
    price: String?,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // When disabled, the surface ignores clicks and its black fill drops from 80% to 35% alpha;
    // the text stays white in both states.
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(24.dp),
        color = Color.Black.copy(alpha = if (enabled) 0.80f else 0.35f),
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp),
    ) {
        Box(contentAlignment = Alignment.Center) {
            // A non-null price is joined with a middle dot, e.g. label "Pay" and price "1.99" give
            // "Pay · 1.99"; a null price shows the label alone. An empty but non-null price still
            // adds the separator.
            Text(
                text = if (price != null) "$label · $price" else label,
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = ZenoraSerif,
            )
        }
    }
}

/**
 * Maps the benefit type string to a title resource, formatted with the quantity for every matched
 * type except DIVINATION_DEEP. Unmatched types show the product's own name unchanged.
 */
@Composable
private fun productTitle(product: StripeProduct): String = when (product.benefitType) {
    "DIVINATION" -> stringResource(R.string.stripe_product_divination, product.quantity)
    "DIVINATION_DEEP" -> stringResource(R.string.stripe_product_divination_deep)
    "FULFILLMENT" -> stringResource(R.string.stripe_product_fulfillment, product.quantity)
    "BLESSING" -> stringResource(R.string.stripe_product_blessing, product.quantity)
    else -> product.name
}

/**
 * Only BLESSING and DIVINATION branch on quantity, with exactly 1 taking the single description
 * and any other value the many description. Every other type, including FULFILLMENT, gets the
 * one-time interval text.
 */
@Composable
private fun productDescription(product: StripeProduct): String = when (product.benefitType) {
    "BLESSING" -> stringResource(
        if (product.quantity == 1) R.string.stripe_blessing_option_one_description else R.string.stripe_blessing_option_many_description,
    )
    "DIVINATION" -> stringResource(
        if (product.quantity == 1) R.string.stripe_divination_option_one_description else R.string.stripe_divination_option_many_description,
    )
    else -> stringResource(R.string.stripe_interval_one_time)
}

/*
 * Selectable quota option card: a surface holding the optional recommended badge,
 * the product title, its description and its formatted price.
 */
@Composable
private fun QuotaOptionCard(
    product: StripeProduct,
    selected: Boolean,
    recommended: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // The same rounded shape is used for the surface clip and its border.
    val shape = RoundedCornerShape(16.dp)

    val containerColor = Color.White.copy(alpha = 0.76f)

    // The selected card gets a thicker, accent-coloured border.
    val stroke = BorderStroke(
        (if (selected) 1.5 else 0.5).dp,
        if (selected) Color(0xFFA47D50) else Color.Black.copy(alpha = 0.12f),
    )

    // Size comes entirely from the caller's modifier; the surface only adds the rounded shape,
    // fill, border and click handling.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        color = containerColor,
        border = stroke,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The recommended text adds height above the title, so the title's top padding shrinks
            // from 20dp to 6dp to keep the text block roughly level across cards.
            if (recommended) {
                Text(
                    text = stringResource(R.string.stripe_recommended),
                    color = Color(0xFFA47D50),
                    fontSize = 10.sp,
                    maxLines = 1,
                )
            }

            // The title may take two lines and is cut with an ellipsis after that.
            Text(
                text = productTitle(product),
                modifier = Modifier.padding(top = if (recommended) 6.dp else 20.dp),
                color = zenoraTextPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )

            // weight(1f) gives the description the free height, so the price below is pushed to
            // the bottom of the card; up to three lines are shown.
            Text(
                text = productDescription(product),
                modifier = Modifier
                    .padding(top = 8.dp)
                    .weight(1f),
                color = zenoraTextPrimary.copy(alpha = 0.52f),
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
            )

            // The price has no line limit or overflow setting, unlike the title and description
            // above it.
            Text(
                text = product.formattedPrice(),
                color = zenoraTextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = zenoraSerif,
            )
        }
    }
}

/**
 * Picks the design of the benefit type's purchase page. The membership design always shows a
 * selected plan, so it waits for the products; DIVINATION and any other type get the quota design.
 */
@Composable
internal fun StripePurchaseDesign(
    benefitType: String,
    products: List<StripeProduct>,
    selectedProduct: StripeProduct?,
    onProductSelect: (StripeProduct) -> Unit,
    onStripePay: () -> Unit,
    onBack: () -> Unit,
    onMembershipClick: () -> Unit,
    walletExpanded: Boolean,
    payEnabled: Boolean,
    blessingAvailableCount: Int?,
    deepReadingAvailableCount: Int?,
    deepReadingInput: DivinationInterpretationInput?,
) {
    // benefitType is a plain String compared against the StripeBenefitType constants; anything
    // unmatched, divination included, reaches the else branch.
    when (benefitType) {
        // While selectedProduct is null this branch renders nothing at all, not even a top bar or
        // back button, until the caller supplies a plan.
        StripeBenefitType.Membership -> if (selectedProduct != null) {
            MembershipPurchaseDesign(products, selectedProduct, onProductSelect, onStripePay, onBack, payEnabled)
        }
        // walletExpanded controls the membership prompt, and the blessing count fills its text;
        // null counts produce the fallback prompt.
        StripeBenefitType.Blessing -> BlessingQuotaPurchaseDesign(
            products, selectedProduct, onProductSelect, onStripePay, onBack, onMembershipClick,
            showMembershipPrompt = walletExpanded, enabled = payEnabled, premiumBlessingCount = blessingAvailableCount,
        )
        // No select callback or enabled flag is passed: this screen has no option cards and
        // enables its button from the product list alone.
        StripeBenefitType.DivinationDeep -> DeepReadingPurchaseDesign(
            products, selectedProduct, onStripePay, onBack, onMembershipClick,
            showMembershipPrompt = walletExpanded, premiumDeepReadingCount = deepReadingAvailableCount, input = deepReadingInput,
        )
        // Uses payEnabled as the button's enabled state; the fulfillment screen has no membership
        // prompt, so walletExpanded is unused here.
        StripeBenefitType.Fulfillment -> FulfillmentPurchaseDesign(products, selectedProduct, onProductSelect, onStripePay, onBack, payEnabled)
        else -> QuotaPurchaseDesign(
            false, products, selectedProduct, onProductSelect, onStripePay, onBack, onMembershipClick,
            showMembershipPrompt = walletExpanded, enabled = payEnabled,
        )
    }
}

/**
 * Builds a value from onBack and calls its Content inside that value's scope; the LazyItemScope
 * receiver limits this to lazy list items.
 */
@Composable
private fun LazyItemScope.MembershipPurchaseDesignHeader(onBack: () -> Unit) {
    // with makes the built value the receiver, so Content is resolved as a member or extension of
    // that value.
    with(MembershipBackButton(onBack)) { Content() }
}

/**
 * The Int is taken as a count of dp, e.g. 12 gives a 12dp gap.
 */
@Composable
private fun MembershipSpacer(height: Int) {
    Spacer(Modifier.height(height.dp))
}

/**
 * A full-width, centred 28sp title with 20dp side padding, as used for the membership plan
 * heading.
 */
@Composable
private fun MembershipTitleCenter(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 20.dp).fillMaxWidth(),
        color = ZenoraTextPrimary.copy(alpha = 0.82f),
        fontSize = 28.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = ZenoraSerif,
        textAlign = TextAlign.Center,
    )
}

/**
 * Passes all five arguments in the same order it receives them, then invokes the result with this
 * item scope.
 */
@Composable
private fun LazyItemScope.MembershipPlansSection(
    selected: StripeProduct,
    enabled: Boolean,
    onPurchase: () -> Unit,
    products: List<StripeProduct>,
    onSelect: (StripeProduct) -> Unit,
) {
    // The trailing (this) call passes the current LazyItemScope to whatever
    // MembershipPurchaseItemContent returns.
    MembershipPurchaseItemContent(selected, enabled, onPurchase, products, onSelect)(this)
}
