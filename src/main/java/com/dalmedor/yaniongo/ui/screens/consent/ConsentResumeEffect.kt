/*
 * Turns the values captured by ConsentScreen's DisposableEffect into a function object, so that
 * the effect body can run later with the scope Compose supplies.
 */
package com.dalmedor.yaniongo.ui.screens.consent

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner

/**
 * Corps du `DisposableEffect` de [ConsentScreen] : transmet les valeurs capturées
 * à [consentScreenEffect] avec le scope de l'effet.
 */
internal class ConsentResumeEffect(
    private val owner: LifecycleOwner,
    private val context: Context,
    private val consentState: MutableState<ConsentSnapshot>,
    private val visibleState: MutableState<Boolean>,
    private val onDismiss: () -> Unit,
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * Compose calls this each time the effect starts. The result from consentScreenEffect is the
     * object Compose disposes afterwards.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult =
        consentScreenEffect(owner, context, consentState, visibleState, onDismiss, scope)
}
