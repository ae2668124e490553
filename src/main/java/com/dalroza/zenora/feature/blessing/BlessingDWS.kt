package com.dalroza.zenora.feature.blessing

import com.dalroza.zenora.ui.theme.ZenoraTextPrimary

/**
 * Design values shared by the blessing screens.
 */
internal object BlessingDWS {
    object Colors {
        val textPrimary = ZenoraTextPrimary
    }
}
