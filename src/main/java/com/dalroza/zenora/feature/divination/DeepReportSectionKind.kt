/*
 * Marks a report section as either the overview kind or a standard one.
 */
package com.dalroza.zenora.feature.divination

internal enum class DeepReportSectionKind {
    Overview,
    Standard
}
