/*
 * Renders the onboarding membership card as one lazy-list item: a free-tier heading and body, then
 * a premium panel with five checkmarked feature rows. The end of the panel depends on shared
 * state: an already-active note for premium users, or price options and a purchase button when
 * products are loaded. All state lives in MutableState holders supplied by the caller, so reading
 * them during composition makes the card recompose when another part of the app changes them. The
 * card itself writes only the selected product; the purchase button gets a
 * MembershipPurchaseAction built from the same holders, so both share one view of loading, failure
 * and selection.
 */
package com.dalroza.zenora.feature.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalroza.zenora.R
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.payment.StripePaymentAPI
import com.dalroza.zenora.core.payment.StripeProduct
import com.dalroza.zenora.core.payment.StripeWebPaymentLauncher
import com.dalroza.zenora.feature.payment.MembershipPriceOption
import com.dalroza.zenora.feature.payment.MembershipPurchaseButton
import com.dalroza.zenora.ui.theme.zenoraSerif
import com.dalroza.zenora.ui.theme.zenoraTextPrimary

/**
 * Owns no state of its own. Every holder is passed in, so the caller decides their lifetime and
 * starting values, and the same instances can be shared with other code.
 */
internal class MembershipItemContent(
    private val premium: MutableState<Boolean?>,
    private val products: MutableState<List<StripeProduct>>,
    private val selected: MutableState<StripeProduct?>,
    private val loading: MutableState<Boolean>,
    private val api: StripePaymentAPI,
    private val failed: MutableState<Boolean>,
    private val request: MutableState<APICancellable?>,
    private val launcher: StripeWebPaymentLauncher,
    private val paymentOpened: MutableState<Boolean>,
    private val membershipActiveMessage: MutableState<Boolean>
) {
    /**
     * Making the class callable with an operator lets a caller use an instance like a composable
     * function. It builds the whole card from the current holder values each time it recomposes.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The outer column has a translucent white background with only the top corners rounded.
        // The padding before the background leaves 18dp of space above it, and the padding after
        // it insets the content.
        Column(
            modifier = Modifier
                .padding(top = 18.dp)
                .fillMaxWidth()
                .background(Color.White.copy(alpha = 0.48f), RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
                .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.onboarding_membership_free_title),
                color = zenoraTextPrimary.copy(alpha = 0.72f),
                fontSize = 18.sp,
                fontWeight = FontWeight(600),
                fontFamily = zenoraSerif,
            )
            Text(
                modifier = Modifier.padding(top = 10.dp),
                text = stringResource(R.string.onboarding_membership_free_body),
                color = zenoraTextPrimary.copy(alpha = 0.6f),
                fontSize = 13.sp,
                fontFamily = zenoraSerif,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
            )
            // The inner premium panel is more opaque (0.90 against 0.48). Its children are
            // start-aligned so that the feature rows line up, and the titles re-centre themselves
            // with align.
            Column(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .background(Color.White.copy(alpha = 0.90f), RoundedCornerShape(22.dp))
                    .padding(start = 18.dp, top = 20.dp, end = 18.dp, bottom = 20.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    text = stringResource(R.string.onboarding_membership_premium_title),
                    color = zenoraTextPrimary.copy(alpha = 0.76f),
                    fontSize = 18.sp,
                    fontWeight = FontWeight(600),
                    fontFamily = zenoraSerif,
                )
                Text(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .align(Alignment.CenterHorizontally),
                    text = stringResource(R.string.onboarding_membership_premium_subtitle),
                    color = zenoraTextPrimary.copy(alpha = 0.56f),
                    fontSize = 12.sp,
                    fontFamily = zenoraSerif,
                )
                // Each string resource becomes one row with the same check icon. Adding or
                // removing an entry in this list changes the rows with no other edits.
                listOf(
                    R.string.onboarding_membership_feature_meditation,
                    R.string.onboarding_membership_feature_energy,
                    R.string.onboarding_membership_feature_nora,
                    R.string.onboarding_membership_feature_teachings,
                    R.string.onboarding_membership_feature_divination
                ).forEach { messageRes ->
                    Row(
                        modifier = Modifier.padding(top = 12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Image(
                            modifier = Modifier
                                .padding(top = 2.dp)
                                .size(16.dp),
                            painter = painterResource(R.drawable.onboarding_membership_feature_check),
                            contentDescription = null,
                        )
                        Text(
                            modifier = Modifier
                                .padding(start = 10.dp)
                                .weight(1f),
                            text = stringResource(messageRes),
                            color = zenoraTextPrimary.copy(alpha = 0.68f),
                            fontSize = 13.sp,
                            fontFamily = zenoraSerif,
                            lineHeight = 18.sp,
                        )
                    }
                }

                // The premium holder can be null as well as true or false. Only an explicit true
                // counts as premium, so a null value (for example, not yet known) shows the
                // purchase path, the same as false.
                val isPremium = premium.value == true
                if (isPremium) {
                    Text(
                        modifier = Modifier
                            .padding(top = 18.dp)
                            .fillMaxWidth(),
                        text = stringResource(R.string.stripe_membership_already_active),
                        color = zenoraTextPrimary.copy(alpha = 0.62f),
                        fontSize = 13.sp,
                        fontFamily = zenoraSerif,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                    )
                } else if (products.value.isNotEmpty()) {
                    // This branch runs only for non-premium users with at least one product. If
                    // the product list is empty, neither the options nor the button appear, and
                    // the panel ends with the cancel-anytime line.
                    Column(
                        modifier = Modifier
                            .padding(top = 14.dp)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Options are listed by unitAmount from highest to lowest, so products
                        // priced 999 and 7999 show 7999 first. sortedByDescending returns a new
                        // list, so the order in the holder is not changed. An option is
                        // highlighted when it equals selected.value, and clicking it writes that
                        // product into the shared holder.
                        products.value.sortedByDescending { it.unitAmount }.forEach { product ->
                            MembershipPriceOption(
                                product = product,
                                selected = product == selected.value,
                                onClick = {
                                    selected.value = product
                                }
                            )
                        }
                    }
                    // Nothing here picks a default product, so the button stays disabled until the
                    // user taps an option. It is also disabled while loading is true, which blocks
                    // a second purchase from starting while one is still in progress.
                    MembershipPurchaseButton(
                        product = selected.value,
                        enabled = selected.value != null && !loading.value,
                        onClick = MembershipPurchaseAction(
                            api = api,
                            selected = selected,
                            loading = loading,
                            failed = failed,
                            request = request,
                            launcher = launcher,
                            paymentOpened = paymentOpened,
                            premium = premium,
                            products = products,
                            membershipActiveMessage = membershipActiveMessage
                        ),
                        modifier = Modifier.padding(top = 16.dp)
                    )
                }
                // This line sits outside the premium/products branch, so it is shown in all three
                // cases: premium, product options, or an empty product list.
                Text(
                    modifier = Modifier
                        .padding(top = 14.dp)
                        .align(Alignment.CenterHorizontally),
                    text = stringResource(R.string.onboarding_membership_cancel_anytime),
                    color = zenoraTextPrimary.copy(alpha = 0.46f),
                    fontSize = 11.sp,
                    fontFamily = zenoraSerif,
                )
            }
        }
    }
}
