package com.dalroza.zenora.feature.blessing

// 历史加持列表项。
data class BlessingHistoryItem(
    val id: Long,
    val bodhisattvaCode: String,
    val name: String,
    val imageUrl: String,
    val lang: String?,
    val wishContent: String,
    val sanskritBlessing: String,
    val sanskritExplain: String,
    val createdAt: String,
    val isVowed: Boolean
)
