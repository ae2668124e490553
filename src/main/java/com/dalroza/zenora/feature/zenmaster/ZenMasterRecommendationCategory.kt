/*
 * Lists the three recommendation kinds that ZenMasterPayload.parse recognizes.
 */
package com.dalroza.zenora.feature.zenmaster

enum class ZenMasterRecommendationCategory { Meditation, Blessing, Divination }
