/*
 * Checks a PIN with the server when a token exists, else against the local store, then unlocks
 * state on success and reports the outcome via onResult.
 */
package com.dalmedor.yaniongo.ui.app

import com.dalmedor.yaniongo.data.remote.ApiException
import kotlinx.coroutines.flow.update

internal suspend fun AppViewModel.tryUnlockWithPin(
    token: String?,
    pin: String,
    onResult: (Boolean) -> Unit
) {
    val unlocked = try {
        if (token != null) {
            val verifiedOnServer = repository.verifyClientPin(token, pin)
            // Storing a server-confirmed PIN lets the local fallback below accept it later.
            if (verifiedOnServer) securityStore.setPin(pin)
            verifiedOnServer
        } else {
            securityStore.verifyPin(pin)
        }
    } catch (e: ApiException) {
        // Server check failed: fall back to the locally stored PIN.
        securityStore.verifyPin(pin)
    }

    // A failed check leaves state unchanged; only the callback learns of it.
    if (unlocked) {
        _state.update { it.copy(pinRequired = false, appUnlocked = true) }
    }
    onResult(unlocked)
}
