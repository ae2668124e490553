/*
 * Holds one category's code, display name and its blessing templates.
 */
package com.dalroza.zenora.feature.blessing

data class BlessingTemplateGroup(val categoryCode: String, val categoryName: String, val templates: List<BlessingTemplateItem>)
