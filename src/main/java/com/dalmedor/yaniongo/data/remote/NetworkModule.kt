package com.dalmedor.yaniongo.data.remote

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * Hand-rolled DI: a single module that builds the OkHttp client and the Retrofit
 * [ApiService]. The interceptor picks the active target host per request from the
 * endpoint store.
 */
object NetworkModule {

    val json: Json = Json {
        ignoreUnknownKeys = true   // tolerate unknown response fields
        isLenient = true
        encodeDefaults = true
        explicitNulls = false
        coerceInputValues = true
    }

    /** Rewrite each request onto the currently-active endpoint ([ApiEndpointStore.current]). */
    private fun hostSelectionInterceptor(endpointStore: ApiEndpointStore) = Interceptor { chain ->
        val request = chain.request()
        val target = endpointStore.current.toHttpUrlOrNull() ?: return@Interceptor chain.proceed(request)
        val basePath = target.encodedPath.trimEnd('/')
        val newUrl = request.url.newBuilder()
            .scheme(target.scheme)
            .host(target.host)
            .port(target.port)
            // Prefix the target path onto each per-request path (Retrofit baseUrl is root "/").
            .encodedPath(basePath + request.url.encodedPath)
            .build()
        chain.proceed(request.newBuilder().url(newUrl).build())
    }

    /** Constructs the shared OkHttp client. */
    private fun okHttp(endpointStore: ApiEndpointStore): OkHttpClient {
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
        return OkHttpClient.Builder()
            .connectTimeout(100L, TimeUnit.SECONDS)
            .readTimeout(100L, TimeUnit.SECONDS)
            .writeTimeout(100L, TimeUnit.SECONDS)
            // Hard cap per call, including the response-body read.
            .callTimeout(120L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(hostSelectionInterceptor(endpointStore))
            // Record each successful API exchange with ApiContactTracker.
            .addInterceptor { chain ->
                val response = chain.proceed(chain.request())
                if (response.isSuccessful) ApiContactTracker.recordSuccess()
                response
            }
            .addInterceptor(logging)
            .build()
    }

    /** Builds the [ApiService] bound to the app's API base URL. */
    fun createApi(endpointStore: ApiEndpointStore): ApiService {
        val base = endpointStore.buildUrl.trimEnd('/') + "/"
        val contentType = "application/json".toMediaType()
        return Retrofit.Builder()
            .baseUrl(base)
            .client(okHttp(endpointStore))
            .addConverterFactory(json.asConverterFactory(contentType))
            .build()
            .create(ApiService::class.java)
    }
}
