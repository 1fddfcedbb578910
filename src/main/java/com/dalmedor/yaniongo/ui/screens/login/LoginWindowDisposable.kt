/*
 * Puts back the soft-input mode that the window had before the login screen changed it.
 */
package com.dalmedor.yaniongo.ui.screens.login

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

/**
 * [DisposableEffectResult] de [LoginScreen] : rétablit le mode de saisie
 * précédent de la fenêtre quand l'effet est libéré.
 */
internal class LoginWindowDisposable(
    private val window: Window?,
    private val previous: Int?,
) : DisposableEffectResult {
    override fun dispose() {
        if (window == null) return
        // With no window or no saved mode, nothing is restored.
        val mode = previous ?: return
        window.setSoftInputMode(mode)
    }
}
