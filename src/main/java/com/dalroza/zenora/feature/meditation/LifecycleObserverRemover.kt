package com.dalroza.zenora.feature.meditation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Detaches the observer from the owner's lifecycle when the effect leaves the composition. */
internal fun DisposableEffectScope.removeObserverOnDispose(
    lifecycleOwner: LifecycleOwner,
    observer: LifecycleEventObserver,
): DisposableEffectResult =
    onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
