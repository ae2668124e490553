/*
 * Separates turns written by the user from turns produced by the assistant.
 */
package com.dalroza.zenora.feature.zenmaster

enum class ZenMasterMessageRole { User, Assistant }
