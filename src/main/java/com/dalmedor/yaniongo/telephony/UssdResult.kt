package com.dalmedor.yaniongo.telephony

/** Résultat local d'une composition USSD. */
sealed class UssdResult {
    data class Success(val response: String) : UssdResult()
    data class Failure(val reason: String) : UssdResult()
    data object Unsupported : UssdResult()
}
