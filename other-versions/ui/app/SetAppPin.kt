/*
 * Registers a PIN on the server when a token exists, then in the local store, and marks it
 * configured, verified and the app unlocked.
 */
package com.dalmedor.yaniongo.ui.app

import com.dalmedor.yaniongo.data.remote.ApiException
import kotlinx.coroutines.flow.update

internal suspend fun AppViewModel.setAppPin(token: String?, pin: String) {
    try {
        // Runs before the local save, so an ApiException here skips storing the PIN and only sets
        // a message.
        token?.let { repository.setClientPin(it, pin) }
        securityStore.setPin(pin)
        _state.update {
            it.copy(
                pinRequired = false,
                pinConfigured = true,
                appUnlocked = true,
                pinVerified = true,
                message = "Code PIN enregistré."
            )
        }
    } catch (error: ApiException) {
        _state.update { it.copy(message = error.message ?: "Enregistrement du code PIN impossible.") }
    }
}
