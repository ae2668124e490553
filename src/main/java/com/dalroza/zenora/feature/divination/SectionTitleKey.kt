/*
 * Keys each section by its title, so titles in one list must be distinct.
 */
package com.dalroza.zenora.feature.divination

private object SectionTitleKey : (Int, DeepReportSection) -> Any? {
    override fun invoke(index: Int, item: DeepReportSection): Any? = item.title
}
