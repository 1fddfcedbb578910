/*
 * Holds Compose-observable login state: submit sets submitting and clears error, calls the
 * repository's login on viewModelScope, passes the returned token to onToken, and stores an
 * ApiException message in error, while submitting resets afterwards either way.
 */
package com.dalmedor.yaniongo.ui.screens.login

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalmedor.yaniongo.TecnoApp
import com.dalmedor.yaniongo.data.remote.ApiException
import kotlinx.coroutines.launch

const val IMEI_SUFFIX_LENGTH = 6

/** Sends the phone number to the API and hands the session token on. */
class LoginViewModel(app: Application) : AndroidViewModel(app) {
    private val repository = TecnoApp.from(app).repository

    var submitting by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    fun clearError() {
        error = null
    }

    fun submit(phone: String, onToken: (String) -> Unit) {
        // Ignores repeat calls while a request is in flight, so a double tap sends one login.
        if (submitting) return
        submitting = true
        error = null
        viewModelScope.launch {
            try {
                // Keeps digits only, so "07 12-34" is sent as "071234".
                onToken(repository.login(phone.filter { it.isDigit() }))
            } catch (e: ApiException) {
                error = e.message
            } finally {
                submitting = false
            }
        }
    }
}
