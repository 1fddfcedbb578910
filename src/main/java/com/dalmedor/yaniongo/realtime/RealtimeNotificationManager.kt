/*
 * Connects to the real-time service over TLS and subscribes to a private channel for one user,
 * turning the two configured event names into parsed notification callbacks on a Listener. start
 * reads the sub and role claims from the JWT and builds a channel authorizer that sends the token
 * as a Bearer header to the API's auth endpoint. It then connects and binds both events. Each path
 * that cannot go real-time reports through onUnavailable instead of throwing. A single Pusher
 * instance is kept in one field, and start calls stop first.
 */
package com.dalmedor.yaniongo.realtime

import android.util.Log
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpChannelAuthorizer
import com.dalmedor.yaniongo.data.remote.Jwt
import com.dalmedor.yaniongo.data.remote.NetworkModule
import com.dalmedor.yaniongo.data.remote.dto.RealtimeNotificationEvent

/**
 * Client notifications temps réel via Pusher, canal privé du client authentifié
 * par le JWT (HttpChannelAuthorizer).
 *
 * Sans clé/cluster configurés -> jamais d'appel réseau : polling seul.
 */
class RealtimeNotificationManager(
    private val apiUrl: String,
    private val pusherKey: String,
    private val pusherCluster: String,
    private val eventCreated: String,
    private val eventRead: String
) {
    /**
     * onUnavailable can fire for several reasons: missing configuration, bad token, connection
     * error, channel authorization failure or an initialization exception. It can fire more than
     * once in a single session.
     */
    interface Listener {
        fun onConnected()
        fun onNotificationCreated(event: RealtimeNotificationEvent)
        fun onNotificationRead(event: RealtimeNotificationEvent)
        fun onUnavailable(reason: String)
    }

    /**
     * Null when stopped, or when start returned early or failed.
     */
    private var pusher: Pusher? = null

    /**
     * Both values must be non-blank, so a key with an empty cluster still counts as unconfigured
     * and no network call is made.
     */
    val isConfigured: Boolean get() = pusherKey.isNotBlank() && pusherCluster.isNotBlank()

    fun start(token: String, listener: Listener) {
        // Closes any previous connection first, so repeated start calls do not leave an older
        // socket open with an old token.
        stop()
        if (!isConfigured) {
            Log.i("RealtimeNotif", "Pusher non configuré -> fallback polling")
            listener.onUnavailable("Pusher non configuré (clé/cluster absents)")
            return
        }
        // The sub claim becomes the channel suffix, so without it there is no channel to join.
        val userId = Jwt.decodeClaim(token, "sub")
        if (userId.isNullOrBlank()) {
            listener.onUnavailable("Jeton sans claim sub")
            return
        }
        // Seul le rôle "client" (ou un rôle absent) s'abonne au canal client.
        Jwt.decodeClaim(token, "role")?.let {
            if (it != "client") {
                listener.onUnavailable("Rôle temps réel non client ($it)")
                return
            }
        }
        try {
            // Without the trim, a base URL ending in '/' would give a double slash before the auth
            // path.
            val base = apiUrl.trimEnd('/')
            val authorizer = HttpChannelAuthorizer("$base/notifications/realtime/auth")
            authorizer.setHeaders(mapOf("Authorization" to "Bearer $token"))

            val options = PusherOptions()
                .setCluster(pusherCluster)
                .setUseTLS(true)
                .setChannelAuthorizer(authorizer)

            val instance = Pusher(pusherKey, options)
            // ConnectionState.ALL sends every state change to this listener, but only CONNECTED
            // and DISCONNECTED are acted on.
            instance.connect(object : ConnectionEventListener {
                override fun onConnectionStateChange(change: ConnectionStateChange) {
                    when (change.currentState) {
                        ConnectionState.CONNECTED -> {
                            Log.i("RealtimeNotif", "Pusher connecté"); listener.onConnected()
                        }
                        ConnectionState.DISCONNECTED ->
                            Log.w("RealtimeNotif", "Pusher déconnecté (reconnexion auto)")
                        else -> Unit
                    }
                }

                override fun onError(message: String?, code: String?, e: Exception?) {
                    Log.w("RealtimeNotif", "Erreur Pusher: $message (code=$code)")
                    listener.onUnavailable(message ?: "Erreur de connexion temps réel")
                }
            }, ConnectionState.ALL)

            // The channel name is built from the sub claim: sub 42 gives private-client-42. A
            // private channel is only joined after the authorizer above succeeds.
            val channel = instance.subscribePrivate(
                "private-client-$userId",
                object : PrivateChannelEventListener {
                    // Events are delivered through the two bind calls below, so this generic
                    // handler ignores them.
                    override fun onEvent(event: PusherEvent?) = Unit
                    override fun onSubscriptionSucceeded(channelName: String?) {
                        Log.i("RealtimeNotif", "Souscrit au channel $channelName")
                    }

                    override fun onAuthenticationFailure(message: String?, e: Exception?) {
                        Log.w("RealtimeNotif", "Auth channel échouée: $message")
                        listener.onUnavailable("Authentification temps réel échouée")
                    }
                }
            )
            // A missing or undecodable payload is dropped without reaching the listener.
            channel.bind(eventCreated) { event -> parse(event)?.let(listener::onNotificationCreated) }
            channel.bind(eventRead) { event -> parse(event)?.let(listener::onNotificationRead) }
            // The field is only set once every step has passed. If an exception is thrown before
            // this point, it stays null.
            pusher = instance
        } catch (e: Exception) {
            Log.w("RealtimeNotif", "Initialisation Pusher impossible", e)
            listener.onUnavailable(e.message ?: "Erreur d'initialisation temps réel")
        }
    }

    /**
     * Can be called when nothing is running. Any failure from disconnect is swallowed, and the
     * field is cleared either way.
     */
    fun stop() {
        runCatching { pusher?.disconnect() }
        pusher = null
    }

    /**
     * Decodes the event data as JSON using the app's shared Json setup. Returns null for a null
     * event, null data or malformed JSON.
     */
    private fun parse(event: PusherEvent?): RealtimeNotificationEvent? {
        val data = event?.data ?: return null
        return runCatching {
            NetworkModule.json.decodeFromString(RealtimeNotificationEvent.serializer(), data)
        }.getOrNull()
    }
}
