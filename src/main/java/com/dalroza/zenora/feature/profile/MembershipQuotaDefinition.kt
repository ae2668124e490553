/*
 * Links a quota's alias strings to an Int title and an Int icon.
 */
package com.dalroza.zenora.feature.profile

internal data class MembershipQuotaDefinition(
    val aliases: Array<String>,
    val title: Int,
    val icon: Int
)
