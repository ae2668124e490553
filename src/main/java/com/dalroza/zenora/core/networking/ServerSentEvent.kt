/*
 * One server-sent event with an optional event name and its data text.
 */
package com.dalroza.zenora.core.networking

data class ServerSentEvent(
  val name: String?,
  val data: String
)
