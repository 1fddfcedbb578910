package com.dalmedor.yaniongo.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext

/** Vérifie si le réseau actif déclare un accès Internet. */
fun isCurrentlyOnline(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return false
    val network = cm.activeNetwork ?: return false
    val caps = cm.getNetworkCapabilities(network) ?: return false
    return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

/**
 * État de connectivité réactif.
 *
 * Écoute [ConnectivityManager] et met à jour l'UI dès qu'un réseau apparaît ou
 * disparaît, y compris pour les changements qui n'émettent pas de `onAvailable`
 * (ex: la capacité `NET_CAPABILITY_INTERNET` qui passe à false).
 */
@Composable
fun rememberIsOnline(): Boolean {
    val context = LocalContext.current
    val appContext = context.applicationContext

    val state = remember { mutableStateOf(isCurrentlyOnline(appContext)) }

    DisposableEffect(Unit) {
        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                state.value = true
            }

            override fun onCapabilitiesChanged(
                network: Network,
                caps: NetworkCapabilities
            ) {
                state.value = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }

            override fun onLost(network: Network) {
                state.value = isCurrentlyOnline(appContext)
            }
        }

        cm.registerDefaultNetworkCallback(callback)
        state.value = isCurrentlyOnline(appContext)

        onDispose {
            cm.unregisterNetworkCallback(callback)
        }
    }

    return state.value
}
