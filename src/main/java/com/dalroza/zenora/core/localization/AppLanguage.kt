/*
 * Lists the languages the app offers, each with the string it is saved under and a locale tag,
 * where null means follow the device.
 */
package com.dalroza.zenora.core.localization

enum class AppLanguage(val storageValue: String, val localeTag: String?) {
    System("system", null),
    English("english", "en-US"),
    SimplifiedChinese("simplified_chinese", "zh-CN"),
    TraditionalChinese("traditional_chinese", "zh-TW");

    companion object {
        fun fromStorage(value: String?): AppLanguage =
            entries.firstOrNull { it.storageValue == value } ?: System
    }
}
