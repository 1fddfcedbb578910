/*
 * Outcomes phoneProblem can report for a typed number, each a singleton carrying its display
 * message; a valid or empty number gives null instead.
 */
package com.dalmedor.yaniongo.util

/** Problème de validation sur le numéro de téléphone. */
sealed interface PhoneProblem {
    val message: String

    /**
     * Hidden by phoneProblemWhileTyping, so it shows only on full validation.
     */
    data object Incomplete : PhoneProblem {
        override val message =
            "Numéro incomplet : 9 chiffres attendus (ex. 06 123 45 67)."
    }

    data object TooLong : PhoneProblem {
        override val message =
            "Numéro trop long : 9 chiffres attendus (ex. 06 123 45 67)."
    }

    data object WrongPrefix : PhoneProblem {
        override val message =
            "Numéro invalide : il doit commencer par 04, 05 ou 06."
    }
}
