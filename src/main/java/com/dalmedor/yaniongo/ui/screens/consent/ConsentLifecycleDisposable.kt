/*
 * Pairs a lifecycle owner with the observer registered on it, so the same observer instance can be
 * detached once the effect ends.
 */
package com.dalmedor.yaniongo.ui.screens.consent

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * [DisposableEffectResult] de [ConsentScreen] : retire l'observateur du cycle de vie
 * quand l'effet est libéré.
 */
internal class ConsentLifecycleDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Without this, the observer keeps receiving lifecycle events after the screen is gone.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
