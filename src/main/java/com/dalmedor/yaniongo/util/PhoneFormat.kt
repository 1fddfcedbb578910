package com.dalmedor.yaniongo.util

/** Numéro national sans l'indicatif 242 ou 00242. */
private fun nationalPart(digits: String): String = when {
    // The longer 00242 prefix is tested first.
    digits.startsWith("00242") -> digits.removePrefix("00242")
    digits.startsWith("242") -> digits.removePrefix("242")
    else -> digits
}

/**
 * Vérifie le numéro de téléphone tel que tapé (numéros congolais, avec ou sans
 * indicatif 242 : 04/05/06 ... sur 9 chiffres, ou 4/5/6 ... sur 8 chiffres).
 * Retourne null si le numéro est vide, ou complet et valide.
 */
fun phoneProblem(raw: String): PhoneProblem? {
    val digits = raw.filter { it.isDigit() }
    if (digits.isEmpty()) return null

    // Any digit string that is still a prefix of 242 or 00242 (for example "2", "24", "002")
    // counts as an unfinished country code, so it reports Incomplete instead of WrongPrefix.
    val looksInternational =
        "242".startsWith(digits) || "00242".startsWith(digits)
    if (looksInternational) {
        return PhoneProblem.Incomplete
    }

    val local = nationalPart(digits)
    if (local.isEmpty()) return PhoneProblem.Incomplete

    val expectedLength: Int
    if (local[0] == '0') {
        // Format local avec 0 : 06 123 45 67 → 9 chiffres, le 2e chiffre est 4, 5 ou 6
        if (local.length >= 2 && local[1] !in "456") return PhoneProblem.WrongPrefix
        expectedLength = 9
    } else {
        // Format sans 0 : 6 123 45 67 → 8 chiffres, commence par 4, 5 ou 6
        if (local[0] !in "456") return PhoneProblem.WrongPrefix
        expectedLength = 8
    }

    return when {
        // For example, "061234567" gives 9 of 9 digits and no problem, while "6123456" gives 7 of
        // 8 and Incomplete.
        local.length > expectedLength -> PhoneProblem.TooLong
        local.length < expectedLength -> PhoneProblem.Incomplete
        else -> null
    }
}

/** Problème à afficher pendant la frappe (ignore les numéros encore incomplets). */
fun phoneProblemWhileTyping(raw: String): PhoneProblem? {
    val problem = phoneProblem(raw)
    // Only Incomplete is hidden. TooLong and WrongPrefix still show during typing.
    return if (problem is PhoneProblem.Incomplete) null else problem
}
