/*
 * Declares the client-portal endpoints as Retrofit suspend functions, each decoding into an
 * ApiEnvelope through the Json converter configured in NetworkModule. Paths carry no leading
 * slash, so Retrofit resolves them against the base URL built in NetworkModule.createApi, and the
 * host-selection interceptor then moves each request onto ApiEndpointStore.current, keeping that
 * endpoint's path prefix. Routes with an `Authorization` parameter take the token string as the
 * caller passes it. appVersion and supportContacts take no such header.
 */
package com.dalmedor.yaniongo.data.remote

import com.dalmedor.yaniongo.data.remote.dto.ApiEnvelope
import com.dalmedor.yaniongo.data.remote.dto.AppNotificationDto
import com.dalmedor.yaniongo.data.remote.dto.AppNotificationsDataDto
import com.dalmedor.yaniongo.data.remote.dto.AppVersionDto
import com.dalmedor.yaniongo.data.remote.dto.ClientNotificationsDataDto
import com.dalmedor.yaniongo.data.remote.dto.ClientProfileDataDto
import com.dalmedor.yaniongo.data.remote.dto.ClientTransactionsDataDto
import com.dalmedor.yaniongo.data.remote.dto.InitiatePaymentRequest
import com.dalmedor.yaniongo.data.remote.dto.LoginRequest
import com.dalmedor.yaniongo.data.remote.dto.LoginResponse
import com.dalmedor.yaniongo.data.remote.dto.MarkAllReadResponse
import com.dalmedor.yaniongo.data.remote.dto.PaymentInitiationResponseDto
import com.dalmedor.yaniongo.data.remote.dto.PinRequest
import com.dalmedor.yaniongo.data.remote.dto.PinStatusDto
import com.dalmedor.yaniongo.data.remote.dto.PinVerifyDto
import com.dalmedor.yaniongo.data.remote.dto.RepaymentLookupResponseDto
import com.dalmedor.yaniongo.data.remote.dto.SupportContactsDto
import com.dalmedor.yaniongo.data.remote.dto.UssdConfigDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit interface for the client-portal endpoints.
 *
 * Protected routes take the token as an explicit `Authorization` header passed by the caller.
 */
interface ApiService {

    /**
     * Sends no `Authorization` header, unlike every client/me route, so it can run before any
     * token is held.
     */
    @POST("auth/client/login")
    suspend fun login(@Body body: LoginRequest): ApiEnvelope<LoginResponse>

    /**
     * The caller passes the full header value. Nothing here adds a prefix to the token.
     */
    @GET("client/me/profile")
    suspend fun profile(
        @Header("Authorization") auth: String,
    ): ApiEnvelope<ClientProfileDataDto>

    /**
     * Same header contract as profile; the response is the client's transaction list wrapped in
     * the envelope.
     */
    @GET("client/me/transactions")
    suspend fun transactions(
        @Header("Authorization") auth: String,
    ): ApiEnvelope<ClientTransactionsDataDto>

    /**
     * Client-scoped notifications under client/me, separate from the shared notifications routes
     * below, which have their own read-state calls.
     */
    @GET("client/me/notifications")
    suspend fun clientNotifications(
        @Header("Authorization") auth: String,
    ): ApiEnvelope<ClientNotificationsDataDto>

    /** Published app version (unauthenticated). */
    @GET("public/app-version")
    suspend fun appVersion(
        @Query("versionCode") versionCode: Int,
        @Query("app") app: String = "client",
        @Query("platform") platform: String = "android",
    ): ApiEnvelope<AppVersionDto>

    /**
     * The body is serialized by the NetworkModule Json instance. Because encodeDefaults is true,
     * properties left at their default values are still sent.
     */
    @POST("client/me/payments/initiate")
    suspend fun initiate(
        @Header("Authorization") auth: String,
        @Body body: InitiatePaymentRequest,
    ): ApiEnvelope<PaymentInitiationResponseDto>

    /** Support contacts (unauthenticated). */
    @GET("public/support-contacts")
    suspend fun supportContacts(): ApiEnvelope<SupportContactsDto>

    /** USSD configuration for the client. */
    @GET("client/me/ussd")
    suspend fun ussd(
        @Header("Authorization") auth: String,
    ): ApiEnvelope<UssdConfigDto>

    /** Registers the PIN. */
    @POST("client/me/pin")
    suspend fun setPin(
        @Header("Authorization") auth: String,
        @Body body: PinRequest,
    ): ApiEnvelope<PinStatusDto>

    /** Validates the PIN. */
    @POST("client/me/pin/verify")
    suspend fun verifyPin(
        @Header("Authorization") auth: String,
        @Body body: PinRequest,
    ): ApiEnvelope<PinVerifyDto>

    /** Repayment details for the client. */
    @GET("client/me/repayment")
    suspend fun repayment(
        @Header("Authorization") auth: String,
    ): ApiEnvelope<RepaymentLookupResponseDto>

    // ── Shared notifications ──

    @GET("notifications")
    suspend fun appNotifications(
        @Header("Authorization") auth: String,
        @Query("take") take: Int = 50,
    ): ApiEnvelope<AppNotificationsDataDto>

    /**
     * Retrofit URL-encodes [id] into the path segment, so an id containing a slash stays within
     * one segment.
     */
    @PATCH("notifications/{id}/read")
    suspend fun markRead(
        @Header("Authorization") auth: String,
        @Path("id") id: String,
    ): ApiEnvelope<AppNotificationDto>

    @PATCH("notifications/read-all")
    suspend fun markAllRead(
        @Header("Authorization") auth: String,
    ): ApiEnvelope<MarkAllReadResponse>
}
