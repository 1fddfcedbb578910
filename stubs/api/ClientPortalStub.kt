/*
 * Stand-in for the client-portal API, which can't be had here: a small working server on
 * 127.0.0.1 (the JDK's HttpServer) serving the routes of the app's ApiService with the envelope
 * {"data": …} or {"error": {"message": …}}. It reads stubs/api/seed.json and changes that state as
 * requests come: logins sign JWT-shaped tokens, PINs are kept hashed, payments are recorded and an
 * operator's confirmation (POST /operator/confirm, sent as the operator would) settles them.
 */
package stubs.api

import com.dalmedor.yaniongo.data.remote.dto.AppNotificationDto
import com.dalmedor.yaniongo.data.remote.dto.AppNotificationsDataDto
import com.dalmedor.yaniongo.data.remote.dto.AppVersionDto
import com.dalmedor.yaniongo.data.remote.dto.ClientNotificationItemDto
import com.dalmedor.yaniongo.data.remote.dto.ClientNotificationsDataDto
import com.dalmedor.yaniongo.data.remote.dto.ClientProfileDataDto
import com.dalmedor.yaniongo.data.remote.dto.ClientTransactionsDataDto
import com.dalmedor.yaniongo.data.remote.dto.CustomerDto
import com.dalmedor.yaniongo.data.remote.dto.DeviceDto
import com.dalmedor.yaniongo.data.remote.dto.LoanContractDto
import com.dalmedor.yaniongo.data.remote.dto.MarkAllReadResponse
import com.dalmedor.yaniongo.data.remote.dto.NotificationMetadataDto
import com.dalmedor.yaniongo.data.remote.dto.PaymentInitiationResponseDto
import com.dalmedor.yaniongo.data.remote.dto.PaymentTransactionDto
import com.dalmedor.yaniongo.data.remote.dto.PinStatusDto
import com.dalmedor.yaniongo.data.remote.dto.PinVerifyDto
import com.dalmedor.yaniongo.data.remote.dto.RepaymentContractDetailsDto
import com.dalmedor.yaniongo.data.remote.dto.RepaymentLookupResponseDto
import com.dalmedor.yaniongo.data.remote.dto.SupportContactsDto
import com.dalmedor.yaniongo.data.remote.dto.TransactionTotalsDto
import com.dalmedor.yaniongo.data.remote.dto.UssdConfigDto
import com.dalmedor.yaniongo.data.remote.dto.VendorDto
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

@Serializable
data class AppVersionSeed(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val apkPath: String,
    val minSupportedVersionCode: Int = 0,
    val mandatory: Boolean = false,
    val changelog: String = "",
)

@Serializable
data class ClientSeed(
    val customer: CustomerDto,
    var contract: LoanContractDto,
    val device: DeviceDto? = null,
    val vendor: VendorDto? = null,
    var amountDueNow: Double = 0.0,
    var totalPaidAmount: Double = 0.0,
    var locked: Boolean = false,
    var pinHash: String? = null,
    var failedPins: Int = 0,
    val notifications: MutableList<AppNotificationDto> = mutableListOf(),
    val notices: MutableList<ClientNotificationItemDto> = mutableListOf(),
    val transactions: MutableList<PaymentTransactionDto> = mutableListOf(),
)

@Serializable
data class Seed(
    var appVersion: AppVersionSeed,
    val supportContacts: SupportContactsDto,
    val ussd: UssdConfigDto,
    val clients: List<ClientSeed>,
)

class HttpError(val status: Int, message: String) : Exception(message)

class ClientPortalStub(seedFile: File = File("stubs/api/seed.json")) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }
    val seed: Seed = json.decodeFromString(Seed.serializer(), seedFile.readText())
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private var server: HttpServer? = null
    private var ids = 0
    /** The bytes served as the published APK. */
    val apk = ByteArray(256 * 1024) { (it % 251).toByte() }

    val url: String get() = "http://127.0.0.1:${server!!.address.port}"

    fun start(port: Int = 0): ClientPortalStub {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun client(phone: String): ClientSeed = seed.clients.first { phone in numbers(it) }

    private fun numbers(client: ClientSeed) = client.customer.phoneNumber.split('/').map { digits(it) }

    private fun digits(raw: String) = raw.filter { it.isDigit() }.removePrefix("00242").removePrefix("242")

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestMethod == "GET" && exchange.requestURI.path == seed.appVersion.apkPath) {
            exchange.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
            exchange.sendResponseHeaders(200, apk.size.toLong())
            exchange.responseBody.write(apk)
            return
        }
        val (status, body) = try {
            synchronized(this) { 200 to route(exchange) }
        } catch (e: HttpError) {
            e.status to buildJsonObject { putJsonObject("error") { put("message", e.message) } }.toString()
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun <T> data(serializer: KSerializer<T>, value: T): String =
        buildJsonObject { put("data", json.encodeToJsonElement(serializer, value)) }.toString()

    private fun route(exchange: HttpExchange): String {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trimEnd('/')
        val body = exchange.requestBody.readBytes().decodeToString()
        val input: JsonObject = if (body.isBlank()) JsonObject(emptyMap()) else json.parseToJsonElement(body).jsonObject
        fun field(name: String) = input[name]?.jsonPrimitive?.contentOrNull
        when ("$method $path") {
            "POST /auth/client/login" -> {
                val phone = digits(field("phoneNumber").orEmpty())
                if (phone.isEmpty()) throw HttpError(400, "Numéro de téléphone requis.")
                val client = seed.clients.firstOrNull { phone in numbers(it) }
                    ?: throw HttpError(404, "Aucun contrat trouvé pour ce numéro.")
                return data(LoginData.serializer(), LoginData(token(client)))
            }
            "GET /public/support-contacts" -> return data(SupportContactsDto.serializer(), seed.supportContacts)
            "GET /public/app-version" -> {
                val v = seed.appVersion
                val host = exchange.requestHeaders.getFirst("Host")
                val published = AppVersionDto(v.latestVersionCode, v.latestVersionName, "http://$host${v.apkPath}", v.minSupportedVersionCode, v.mandatory, v.changelog)
                return data(AppVersionDto.serializer(), published)
            }
            "POST /operator/confirm" -> return confirm(field("externalReference").orEmpty())
        }
        val client = authenticate(exchange.requestHeaders.getFirst("Authorization"))
        when ("$method $path") {
            "GET /client/me/profile" -> return data(
                ClientProfileDataDto.serializer(),
                ClientProfileDataDto(client.contract, client.customer, client.device, client.vendor, client.pinHash != null),
            )
            "GET /client/me/transactions" -> {
                val items = client.transactions.sortedByDescending { it.createdAt }
                val totals = TransactionTotalsDto(
                    items.filter { it.status == "confirmed" }.sumOf { it.amount },
                    items.filter { it.status == "pending" }.sumOf { it.amount },
                    items.count { it.status == "failed" },
                )
                return data(ClientTransactionsDataDto.serializer(), ClientTransactionsDataDto(items, totals))
            }
            "GET /client/me/notifications" -> return data(
                ClientNotificationsDataDto.serializer(),
                ClientNotificationsDataDto(items = client.notices.sortedByDescending { it.createdAt }),
            )
            "GET /client/me/ussd" -> return data(UssdConfigDto.serializer(), seed.ussd)
            "GET /client/me/repayment" -> return data(RepaymentLookupResponseDto.serializer(), repayment(client))
            "POST /client/me/payments/initiate" -> return initiate(client, input)
            "POST /client/me/pin" -> {
                val pin = field("pin").orEmpty()
                if (!pin.matches(Regex("\\d{4,6}"))) throw HttpError(400, "Le code PIN doit compter 4 à 6 chiffres.")
                client.pinHash = hash(client, pin)
                client.failedPins = 0
                return data(PinStatusDto.serializer(), PinStatusDto(hasPin = true))
            }
            "POST /client/me/pin/verify" -> {
                val expected = client.pinHash ?: throw HttpError(400, "Aucun code PIN défini.")
                val ok = hash(client, field("pin").orEmpty()) == expected
                client.failedPins = if (ok) 0 else client.failedPins + 1
                if (client.failedPins >= MAX_FAILED_PINS) {
                    client.locked = true
                    throw HttpError(423, "Compte verrouillé après trop d'essais.")
                }
                return data(PinVerifyDto.serializer(), PinVerifyDto(ok))
            }
            "GET /notifications" -> {
                val take = exchange.requestURI.query?.split('&')?.firstOrNull { it.startsWith("take=") }
                    ?.substringAfter('=')?.toIntOrNull() ?: 50
                val all = client.notifications.sortedByDescending { it.createdAt }
                val page = AppNotificationsDataDto(all.take(take), all.count { it.status == "unread" }, all.size, take)
                return data(AppNotificationsDataDto.serializer(), page)
            }
            "PATCH /notifications/read-all" -> {
                val unread = client.notifications.count { it.status == "unread" }
                client.notifications.replaceAll { if (it.status == "unread") read(it) else it }
                return data(MarkAllReadResponse.serializer(), MarkAllReadResponse(unread))
            }
        }
        val readMatch = Regex("/notifications/([^/]+)/read").matchEntire(path)
        if (method == "PATCH" && readMatch != null) {
            val index = client.notifications.indexOfFirst { it.id == readMatch.groupValues[1] }
            if (index < 0) throw HttpError(404, "Notification introuvable.")
            client.notifications[index] = read(client.notifications[index])
            return data(AppNotificationDto.serializer(), client.notifications[index])
        }
        throw HttpError(404, "Route inconnue : $method $path")
    }

    private fun read(n: AppNotificationDto) = n.copy(status = "read", readAt = n.readAt ?: Instant.now().toString())

    private fun repayment(client: ClientSeed): RepaymentLookupResponseDto {
        val financed = client.contract.financedAmount
        val details = RepaymentContractDetailsDto(
            contract = client.contract,
            device = client.device,
            customer = client.customer,
            latestPayment = client.transactions.filter { it.status == "confirmed" }.maxByOrNull { it.confirmedAt.orEmpty() },
            totalPaidAmount = client.totalPaidAmount,
            amountDueNow = client.amountDueNow,
            progressPercent = if (financed > 0) client.totalPaidAmount * 100 / financed else 0.0,
            availableOperators = seed.ussd.operators.filter { it.enabled }.map { it.operator },
        )
        return RepaymentLookupResponseDto(found = true, details = details)
    }

    private fun initiate(client: ClientSeed, input: JsonObject): String {
        val operator = input["operator"]?.jsonPrimitive?.contentOrNull
        if (seed.ussd.operators.none { it.operator == operator && it.enabled }) throw HttpError(400, "Opérateur inconnu.")
        val amount = input["amount"]?.jsonPrimitive?.doubleOrNull
        if (amount == null || amount <= 0) throw HttpError(400, "Montant invalide.")
        val id = "txn-${++ids}"
        val reference = "OP-${System.currentTimeMillis()}-$ids"
        client.transactions += PaymentTransactionDto(id, operator!!, amount, "pending", reference, createdAt = Instant.now().toString())
        val response = PaymentInitiationResponseDto(
            id, operator, amount, "pending", reference,
            "Paiement initié : validez la demande sur le téléphone ${input["customerPhone"]?.jsonPrimitive?.contentOrNull.orEmpty()}.",
        )
        return data(PaymentInitiationResponseDto.serializer(), response)
    }

    /** The operator's word that the payment [reference] went through. */
    private fun confirm(reference: String): String {
        val client = seed.clients.firstOrNull { c -> c.transactions.any { it.externalReference == reference } }
            ?: throw HttpError(404, "Transaction inconnue.")
        val index = client.transactions.indexOfFirst { it.externalReference == reference }
        val txn = client.transactions[index]
        if (txn.status != "pending") throw HttpError(409, "Transaction déjà traitée.")
        val now = Instant.now().toString()
        client.transactions[index] = txn.copy(status = "confirmed", confirmedAt = now)
        client.amountDueNow = (client.amountDueNow - txn.amount).coerceAtLeast(0.0)
        client.totalPaidAmount += txn.amount
        client.contract = client.contract.copy(remainingBalance = (client.contract.remainingBalance - txn.amount).coerceAtLeast(0.0))
        client.notifications += AppNotificationDto(
            id = "ntf-pay-${txn.id}", type = "payment", severity = "info", title = "Paiement reçu",
            body = "Nous avons reçu votre paiement.", status = "unread", createdAt = now,
            metadata = NotificationMetadataDto(kind = "payment", operator = txn.operator, amount = txn.amount),
        )
        return data(PaymentTransactionDto.serializer(), client.transactions[index])
    }

    private fun hash(client: ClientSeed, pin: String): String = Base64.getEncoder().encodeToString(
        MessageDigest.getInstance("SHA-256").digest("${client.customer.id}:$pin".toByteArray()),
    )

    private fun sign(payload: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return b64(mac.doFinal(payload.toByteArray()))
    }

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    fun token(client: ClientSeed): String {
        val header = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = b64(buildJsonObject { put("sub", client.customer.id); put("role", "client") }.toString().toByteArray())
        return "$header.$claims.${sign("$header.$claims")}"
    }

    private fun authenticate(authorization: String?): ClientSeed {
        val token = authorization?.removePrefix("Bearer ")?.trim().orEmpty()
        val parts = token.split('.')
        if (parts.size != 3 || sign("${parts[0]}.${parts[1]}") != parts[2]) throw HttpError(401, "Session expirée. Reconnectez-vous.")
        val claims = json.parseToJsonElement(Base64.getUrlDecoder().decode(parts[1]).decodeToString()).jsonObject
        val sub = claims["sub"]?.jsonPrimitive?.contentOrNull
        val client = seed.clients.firstOrNull { it.customer.id == sub } ?: throw HttpError(401, "Session expirée. Reconnectez-vous.")
        if (client.locked) throw HttpError(423, "Compte désactivé. Contactez le service client.")
        return client
    }

    @Serializable
    private data class LoginData(val token: String)

    companion object {
        const val MAX_FAILED_PINS = 5
    }
}
