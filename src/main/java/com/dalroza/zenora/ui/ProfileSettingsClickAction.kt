/*
 * Forwards a settings click to the supplied callback with no extra work.
 */
package com.dalroza.zenora.ui

internal class ProfileSettingsClickAction(
    private val onProfileSettingsClick: () -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        onProfileSettingsClick()
    }
}
