/*
 * Wraps the Retrofit service so that every backend call passes through guarded, which unwraps the
 * envelope's data and turns HTTP, I/O and other failures into ApiException. Authenticated methods
 * pass the token twice: as a bearer header, and to guarded so that a 401 fires onUnauthorized.
 * loadDataset starts five loaders concurrently, and optional lets a loader fall back on any error
 * except 401 or 423. URL accessors delegate to ApiEndpointStore, and ApiDiscovery is consulted
 * only after a network failure.
 */
package com.dalmedor.yaniongo.data.repository

import android.content.Context
import com.dalmedor.yaniongo.data.remote.ApiDiscovery
import com.dalmedor.yaniongo.data.remote.ApiEndpointStore
import com.dalmedor.yaniongo.data.remote.ApiException
import com.dalmedor.yaniongo.data.remote.ApiService
import com.dalmedor.yaniongo.data.remote.NetworkModule
import com.dalmedor.yaniongo.data.remote.apiErrorMessage
import com.dalmedor.yaniongo.data.remote.networkErrorMessage
import com.dalmedor.yaniongo.data.remote.dto.ApiEnvelope
import com.dalmedor.yaniongo.data.remote.dto.AppVersionDto
import com.dalmedor.yaniongo.data.remote.dto.InitiatePaymentRequest
import com.dalmedor.yaniongo.data.remote.dto.LoginRequest
import com.dalmedor.yaniongo.data.remote.dto.PaymentInitiationResponseDto
import com.dalmedor.yaniongo.data.remote.dto.PinRequest
import com.dalmedor.yaniongo.data.remote.dto.RepaymentLookupResponseDto
import com.dalmedor.yaniongo.data.remote.dto.SupportContactsDto
import com.dalmedor.yaniongo.data.remote.dto.UssdConfigDto
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException

class ClientRepository(
    private val context: Context,
    internal val api: ApiService,
    private val endpointStore: ApiEndpointStore,
    private val discovery: ApiDiscovery,
) {
    /**
     * Rappel invoqué après un 401 sur un appel authentifié.
     */
    var onUnauthorized: (() -> Unit)? = null

    internal fun bearer(token: String) = "Bearer $token"

    /** URL effective du backend. */
    fun apiUrl(): String = endpointStore.current

    /** Valeur de l’override manuel. */
    fun apiUrlOverride(): String? = endpointStore.manualOverride

    /** URL par défaut du build. */
    fun apiUrlDefault(): String? = endpointStore.buildUrl

    /** Enregistre l’override manuel de l’URL. */
    suspend fun setApiUrlOverride(url: String?): String? = endpointStore.setManualOverride(url)

    /**
     * Exécute l’appel et renvoie son champ [ApiEnvelope.data] ; toute erreur devient une
     * [ApiException]. Un 401 sur un appel authentifié déclenche [onUnauthorized] ; un échec
     * réseau relance l’appel si [ApiDiscovery] a trouvé une nouvelle URL.
     */
    internal suspend fun <T> guarded(token: String?, block: suspend () -> ApiEnvelope<T>): T {
        try {
            val envelope = block()
            // A successful response whose data is null is still treated as a failure, reported
            // with status 200.
            return envelope.data ?: throw ApiException(200, "Réponse vide du serveur.")
        } catch (e: ApiException) {
            // Rethrown untouched so the catch-all below cannot rewrap an ApiException, including
            // one from the recursive retry, as a 500.
            throw e
        } catch (e: CancellationException) {
            // Cancellation must propagate; without this clause the catch-all would turn coroutine
            // cancellation into a 500 ApiException.
            throw e
        } catch (e: HttpException) {
            val code = e.code()
            val rawBody = e.response()?.errorBody()?.string()
            val detail = parseError(rawBody)
            // The server's own message wins. For example, a 403 with body
            // {"error":{"message":"X"}} yields "X", while an empty body yields
            // apiErrorMessage(403).
            val message = detail ?: apiErrorMessage(code)
            // Calls made with a null token, such as login and the public endpoints, never fire the
            // callback on 401.
            if (code == 401 && token != null) onUnauthorized?.invoke()
            throw ApiException(code, message)
        } catch (e: IOException) {
            // The retry re-enters guarded with the same block, so another I/O failure consults
            // discovery again before giving up.
            if (discovery.refreshIfMoved()) {
                return guarded(token, block)
            }
            // Status 0 marks a failure with no HTTP response at all.
            throw ApiException(0, networkErrorMessage(context, e))
        } catch (e: Exception) {
            // Any other exception, such as a deserialization error, collapses into a generic 500,
            // and its original cause is not kept.
            throw ApiException(500, apiErrorMessage(500))
        }
    }

    private fun parseError(body: String?): String? {
        // Returns null for a null or blank body. runCatching also yields null when the body is
        // malformed JSON or not an object, and missing keys yield null through the safe calls.
        if (body.isNullOrBlank()) return null
        return runCatching {
            NetworkModule.json.parseToJsonElement(body).jsonObject["error"]?.jsonObject
                ?.get("message")?.jsonPrimitive?.content
        }.getOrNull()
    }

    suspend fun login(phoneNumber: String): String =
        guarded(null) { api.login(LoginRequest(phoneNumber)) }.token

    /** Un lot optionnel : un 401 ou un 423 est relancé, toute autre erreur rend [fallback]. */
    internal suspend fun <T> optional(token: String, fallback: T, block: suspend () -> ApiEnvelope<T>): T =
        try {
            guarded(token, block)
        } catch (e: ApiException) {
            // A 401 has already fired onUnauthorized inside guarded. Other statuses, including 0
            // for network failures and 500, return the fallback.
            if (e.status == 401 || e.status == 423) throw e else fallback
        }

    /**
     * All five loaders run inside one coroutineScope, so an exception thrown by one of them, such
     * as a rethrown 401, cancels the others and propagates out of loadDataset.
     */
    suspend fun loadDataset(token: String): ClientDataset = coroutineScope {
        val repayment = async(block = DatasetRepaymentLoader(this@ClientRepository, token))
        val profile = async(block = DatasetProfileLoader(this@ClientRepository, token))
        val transactions = async(block = DatasetTransactionsLoader(this@ClientRepository, token))
        val notifications = async(block = DatasetNotificationsLoader(this@ClientRepository, token))
        val appNotifications = async(block = DatasetAppNotificationsLoader(this@ClientRepository, token))
        ClientDataset(
            repayment = repayment.await(),
            transactions = transactions.await(),
            notifications = notifications.await(),
            appNotifications = appNotifications.await(),
            profile = profile.await(),
        )
    }

    suspend fun markNotificationRead(token: String, id: String) {
        guarded(token) { api.markRead(bearer(token), id) }
    }

    suspend fun markAllNotificationsRead(token: String) {
        guarded(token) { api.markAllRead(bearer(token)) }
    }

    suspend fun loadUssdConfig(token: String): UssdConfigDto =
        guarded(token) { api.ussd(bearer(token)) }

    suspend fun loadSupportContacts(): SupportContactsDto =
        guarded(null) { api.supportContacts() }

    suspend fun getAppVersion(installedVersionCode: Int): AppVersionDto =
        guarded(null) { api.appVersion(installedVersionCode) }

    // PIN

    suspend fun setClientPin(token: String, pin: String) {
        guarded(token) { api.setPin(bearer(token), PinRequest(pin)) }
    }

    /**
     * Only the ok flag of the response is kept, so the caller cannot tell a wrong PIN from any
     * other ok=false reason.
     */
    suspend fun verifyClientPin(token: String, pin: String): Boolean =
        guarded(token) { api.verifyPin(bearer(token), PinRequest(pin)) }.ok

    suspend fun loadRepayment(token: String): RepaymentLookupResponseDto =
        guarded(token) { api.repayment(bearer(token)) }

    /** Les espaces du numéro du client sont retirés avant l’envoi. */
    suspend fun initiatePayment(
        token: String,
        operator: String,
        amount: Double?,
        customerPhone: String?,
    ): PaymentInitiationResponseDto = guarded(token) {
        // The regex strips every whitespace character, for example "77 123 45 67" becomes
        // "771234567". A null phone is sent as null.
        api.initiate(
            bearer(token),
            InitiatePaymentRequest(operator, amount, customerPhone?.replace("\\s".toRegex(), "")),
        )
    }

}
