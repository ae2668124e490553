/*
 * Lists the two directions, Previous and Next, that reader navigation can take.
 */
package com.dalroza.zenora.feature.sutra

internal enum class ReaderNavigationDirection { Previous, Next }
