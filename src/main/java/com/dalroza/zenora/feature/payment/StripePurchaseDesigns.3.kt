package com.dalroza.zenora.feature.payment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalroza.zenora.R
import com.dalroza.zenora.core.media.AppVideoSegment
import com.dalroza.zenora.core.media.SegmentedBackgroundVideo
import com.dalroza.zenora.core.payment.StripeProduct
import com.dalroza.zenora.core.payment.formattedPrice
import com.dalroza.zenora.ui.theme.ZenoraSerif
import com.dalroza.zenora.ui.theme.ZenoraTextPrimary

@Composable
private fun MembershipPurchaseDesign(
    products: List<StripeProduct>,
    selected: StripeProduct,
    onSelect: (StripeProduct) -> Unit,
    onPurchase: () -> Unit,
    onBack: () -> Unit,
    enabled: Boolean
) {
    // Layers are drawn in order: video, white wash, then the scrolling content on top.
    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        SegmentedBackgroundVideo(
            R.raw.onboarding_background_video,
            AppVideoSegment(30140, 30208),
            Modifier.fillMaxSize()
        )
        // Nearly opaque white wash over the video, so only a faint trace of it shows and the dark
        // text stays readable.
        Box(modifier = Modifier.fillMaxSize().background(Color.White.copy(alpha = 0.90f)))
        LazyColumn(
            modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
            contentPadding = PaddingValues(bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            item { MembershipPurchaseDesignHeader(onBack) }
            item { MembershipSpacer(12) }
            item { MembershipTitleCenter(stringResource(R.string.onboarding_premium_plan_title)) }
            item { MembershipPlansSection(selected, enabled, onPurchase, products, onSelect) }
        }
    }
}
