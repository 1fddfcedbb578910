/*
 * Remembers when the API last answered a request successfully.
 */
package com.dalmedor.yaniongo.data.remote

object ApiContactTracker {
    /** Epoch milliseconds of the last successful API exchange, 0 before the first. */
    @Volatile
    var lastSuccessAt: Long = 0L
        private set

    fun recordSuccess() {
        lastSuccessAt = System.currentTimeMillis()
    }
}
