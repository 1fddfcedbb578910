package com.dalmedor.yaniongo.data.remote

/**
 * Carries an HTTP [status] and a user-facing [message].
 */
class ApiException(val status: Int, override val message: String) : Exception(message)

/**
 * User-facing French message for an HTTP [status]. [fallback] (the server's own
 * message) wins when it is not blank.
 */
fun apiErrorMessage(status: Int, fallback: String? = null): String {
    if (!fallback.isNullOrBlank()) return fallback
    return when {
        status == 400 -> "Informations invalides ou manquantes."
        status == 401 -> "Référence invalide ou session expirée."
        status == 403 -> "Accès refusé pour ce compte."
        status == 404 -> "Achat introuvable."
        status == 503 -> "Service temporairement indisponible. Réessayez dans un instant."
        status >= 500 -> "Service temporairement indisponible. Réessayez dans un instant."
        status == 0 -> "Connexion impossible. Vérifiez votre réseau."
        else -> "Demande impossible. Vérifiez les informations saisies."
    }
}
