/*
 * Holds one blessing template's code, title, content, image URL and names as plain values.
 */
package com.dalroza.zenora.feature.blessing

data class BlessingTemplateItem(
    val templateCode: String,
    val title: String,
    val content: String,
    val bodhisattvaCode: String,
    val imageUrl: String,
    val name: String
)
