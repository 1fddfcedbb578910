/*
 * Holds two app-wide StateFlows that let any composable ask for navigation or an automatic USSD
 * recharge; a collector acts, then resets each flag.
 */
package com.dalmedor.yaniongo.ui

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Pont simple (singleton) pour demander la navigation vers un écran
 * depuis n'importe quel composable.
 */
object NavigationRequests {

    /** Route demandée. */
    val target = MutableStateFlow<String?>(null)

    /** Demande de navigation vers une route. */
    fun request(route: String) {
        // A StateFlow skips equal values, so repeating the same route emits nothing until consume
        // sets null.
        target.value = route
    }

    /** Consomme la demande une fois exécutée. */
    fun consume() {
        target.value = null
    }

    /**
     * Indicateur de déclenchement automatique de la recharge USSD.
     */
    val autoUssd = MutableStateFlow(false)

    /** Déclenche [autoUssd]. */
    fun requestAutoUssd() {
        autoUssd.value = true
    }

    /** Consomme le déclenchement USSD automatique. */
    fun consumeAutoUssd() {
        autoUssd.value = false
    }
}
