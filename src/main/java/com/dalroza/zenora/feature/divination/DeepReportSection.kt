/*
 * Groups report cards under an icon and title, with Standard kind unless another is given.
 */
package com.dalroza.zenora.feature.divination

internal data class DeepReportSection(
    val icon: Int,
    val title: String,
    val cards: List<DeepReportCard>,
    val kind: DeepReportSectionKind = DeepReportSectionKind.Standard
)
