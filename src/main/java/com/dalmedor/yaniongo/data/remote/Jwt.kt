package com.dalmedor.yaniongo.data.remote

import android.util.Base64
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Minimal JWT claim reader (payload only, no signature check). */
object Jwt {

    /** Reads a (string) claim from a JWT payload, or `null` if absent/invalid. */
    fun decodeClaim(token: String, claim: String): String? = runCatching {
        val parts = token.split(".")
        if (parts.size < 2) return@runCatching null
        val payload = String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
        NetworkModule.json.parseToJsonElement(payload).jsonObject[claim]?.jsonPrimitive?.content
    }.getOrNull()
}
