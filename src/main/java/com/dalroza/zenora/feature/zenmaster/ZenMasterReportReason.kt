/*
 * Gives each report reason the lowercase string written into the report JSON.
 */
package com.dalroza.zenora.feature.zenmaster

enum class ZenMasterReportReason(val rawValue: String) {
    Porn("porn"),
    Violence("violence"),
    Political("political"),
    Insult("insult"),
    Privacy("privacy"),
    Irrelevant("irrelevant"),
    Other("other"),
}
