/*
 * Turns amounts and ISO strings into French-style display text. All date helpers go through
 * parseZoned, which converts the parsed value to the device's default zone. Blank or unparseable
 * input gives "-" from the formatters and false from isExpiredIso. formatDateRelative falls back
 * to formatDateFR, which parses the same string a second time.
 */
package com.dalmedor.yaniongo.util

import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.math.roundToLong

/** Séparateur de milliers "12 500 FCFA" (espace normale). */
fun formatFCFA(amount: Double?): String {
    // Null, NaN and infinite amounts are treated as 0, giving "0 FCFA".
    val safe = amount?.takeIf { it.isFinite() } ?: 0.0
    return "${groupThousands(safe.roundToLong())} FCFA"
}

private fun groupThousands(value: Long): String {
    val neg = value < 0
    val digits = kotlin.math.abs(value).toString()
    val sb = StringBuilder()
    // Digits are walked right to left, and a space follows every third one unless it is the
    // leading digit. For example, 12500 builds "005 21", which reverses to "12 500".
    for ((i, c) in digits.withIndex().reversed()) {
        sb.append(c)
        val fromRight = digits.length - i
        if (fromRight % 3 == 0 && i != 0) sb.append(' ')
    }
    val grouped = sb.reverse().toString()
    return if (neg) "-$grouped" else grouped
}

/** Accepte ISO instant ("2026-05-17T10:30:00Z"), offset, ou date seule ("2026-05-17"). */
private fun parseZoned(iso: String?): ZonedDateTime? {
    if (iso.isNullOrBlank()) return null
    val zone = ZoneId.systemDefault()
    // Each fallback runs only if the previous parse threw, so a string that fits none of the three
    // formats yields null.
    return runCatching { Instant.parse(iso).atZone(zone) }
        .recoverCatching { OffsetDateTime.parse(iso).atZoneSameInstant(zone) }
        .recoverCatching { LocalDate.parse(iso).atStartOfDay(zone) }
        .getOrNull()
}

/** "17/05/2026" (DD/MM/YYYY) en heure locale. */
fun formatDateFR(iso: String?): String {
    val d = parseZoned(iso) ?: return "-"
    return "%02d/%02d/%04d".format(d.dayOfMonth, d.monthValue, d.year)
}

/** "HH:mm" en heure locale. */
fun formatTimeFR(iso: String?): String {
    val d = parseZoned(iso) ?: return "-"
    return "%02d:%02d".format(d.hour, d.minute)
}

/**
 * True si l'ISO date est passée par rapport à now.
 */
fun isExpiredIso(iso: String?): Boolean {
    val d = parseZoned(iso) ?: return false
    return d.toInstant().isBefore(Instant.now())
}

/** "Aujourd'hui · HH:mm" / "Hier · HH:mm" / "17/05/2026". */
fun formatDateRelative(iso: String?): String {
    val d = parseZoned(iso) ?: return "-"
    val today = LocalDate.now(ZoneId.systemDefault())
    val date = d.toLocalDate()
    val time = "%02d:%02d".format(d.hour, d.minute)
    // Days are compared as local calendar dates, so 23:59 yesterday shows as "Hier".
    return when (date) {
        today -> "Aujourd'hui · $time"
        today.minusDays(1) -> "Hier · $time"
        else -> formatDateFR(iso)
    }
}
