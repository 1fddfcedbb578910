/*
 * Builds the cleanup step for a DisposableEffect, so the given lifecycle observer is detached when
 * the effect leaves composition or restarts.
 */
package com.dalmedor.yaniongo.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

fun DisposableEffectScope.OnDisposeEffect(
    lifecycleOwner: LifecycleOwner, // Can be any object that has Lifecycle
    observer: LifecycleEventObserver
): DisposableEffectResult {
    return onDispose {
        // Removal targets this exact observer instance, so pass the one that was added.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
