/*
 * Shows a biometric prompt restricted to the weak biometric class and reports the outcome through
 * two callbacks. isAvailable checks the same authenticator set that authenticate requests, so
 * callers can decide beforehand whether to offer the prompt.
 */
package com.dalmedor.yaniongo.security

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Authentification biométrique du déverrouillage (BiometricPrompt), avec un bouton
 * de repli « Utiliser le code PIN ».
 */
object BiometricAuth {

    /**
     * Device credential is not included in this set, which is why the prompt needs a negative
     * button text.
     */
    private const val AUTHENTICATORS =
        BiometricManager.Authenticators.BIOMETRIC_WEAK

    fun isAvailable(activity: FragmentActivity): Boolean =
        BiometricManager.from(activity).canAuthenticate(AUTHENTICATORS) ==
            BiometricManager.BIOMETRIC_SUCCESS

    fun authenticate(
        activity: FragmentActivity,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Runs the callbacks on the main thread.
        val executor = ContextCompat.getMainExecutor(activity)
        val prompt = BiometricPrompt(activity, executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                onSuccess()
            }

            // Pressing the PIN button also arrives here. onAuthenticationFailed is not overridden,
            // so a single unrecognized attempt leaves the prompt open.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                onError(errString.toString())
            }
        })
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Déverrouiller TECNO YA NIONGO")
            .setSubtitle("Empreinte ou reconnaissance faciale")
            .setNegativeButtonText("Utiliser le code PIN")
            .setAllowedAuthenticators(AUTHENTICATORS)
            .build()
        // Any throwable from showing the prompt is turned into an onError call rather than
        // propagated.
        try {
            prompt.authenticate(info)
        } catch (e: Throwable) {
            onError(e.message ?: "Biométrie indisponible")
        }
    }
}
