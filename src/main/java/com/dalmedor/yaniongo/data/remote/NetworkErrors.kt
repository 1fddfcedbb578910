package com.dalmedor.yaniongo.data.remote

import android.content.Context
import com.dalmedor.yaniongo.util.isCurrentlyOnline
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * Translate a network [error] into an actionable French message.
 *
 * Classifies the failure by connectivity and exception type so users know whether it
 * is their connection or the service.
 */
fun networkErrorMessage(context: Context, error: Throwable): String {
    if (!isCurrentlyOnline(context)) {
        return "Pas de connexion internet. Reconnectez-vous à un réseau, puis réessayez."
    }
    return when (error) {
        is UnknownHostException ->
            "Serveur introuvable. Le service est indisponible — ce n'est pas votre connexion."
        is SSLException ->
            "Connexion sécurisée refusée par le serveur (certificat). Contactez le support."
        is SocketTimeoutException ->
            "Le serveur met trop de temps à répondre. Réessayez dans un instant."
        is ConnectException ->
            "Serveur injoignable. Le service est momentanément indisponible."
        else ->
            "Connexion impossible. Le service est momentanément indisponible."
    }
}
