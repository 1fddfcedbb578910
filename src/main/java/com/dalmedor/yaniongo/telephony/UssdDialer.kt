/*
 * Sends USSD codes through TelephonyManager and suspends until the carrier answers, mapping the
 * outcome to UssdResult. dialSilently returns Unsupported below API 26, gets the TelephonyManager
 * and wraps sendUssd in a 25-second timeout, while sendUssd turns the callback API into a single
 * coroutine result. dialViaDialer is a separate path that hands the code to a call or dialer
 * activity, and buildCode fills placeholders in a template before either path.
 */
package com.dalmedor.yaniongo.telephony

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Log
import androidx.annotation.RequiresApi
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * Composeur USSD : envoi silencieux (API 26+) avec remontée de la réponse
 * opérateur, ou repli sur l'appel / le composeur natif.
 */
object UssdDialer {

    private const val TAG = "UssdDialer"
    private const val USSD_TIMEOUT_MS = 25_000L

    /**
     * Compose le code silencieusement et retourne la réponse opérateur.
     * Au-delà de [USSD_TIMEOUT_MS] sans réponse, renvoie un échec.
     */
    suspend fun dialSilently(context: Context, code: String): UssdResult {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return UssdResult.Unsupported
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return UssdResult.Failure("Téléphonie indisponible sur cet appareil.")
        // On timeout withTimeoutOrNull cancels the suspended sendUssd and yields null, which the
        // Elvis operator turns into a Failure.
        return withTimeoutOrNull(USSD_TIMEOUT_MS) { sendUssd(tm, code) }
            ?: UssdResult.Failure("Délai USSD dépassé.")
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private suspend fun sendUssd(tm: TelephonyManager, code: String): UssdResult =
        suspendCancellableCoroutine { cont ->
            val handler = Handler(Looper.getMainLooper())
            val callback = object : TelephonyManager.UssdResponseCallback() {
                override fun onReceiveUssdResponse(
                    t: TelephonyManager, request: String, response: CharSequence
                ) {
                    // The isActive check stops a response that arrives after the timeout from
                    // resuming a continuation that is already cancelled or resumed.
                    if (cont.isActive) cont.resume(UssdResult.Success(response.toString()))
                }

                override fun onReceiveUssdResponseFailed(
                    t: TelephonyManager, request: String, failureCode: Int
                ) {
                    if (cont.isActive) cont.resume(UssdResult.Failure(failureMessage(failureCode)))
                }
            }
            try {
                // The handler on the main looper makes both callbacks run on the main thread.
                tm.sendUssdRequest(code, callback, handler)
            } catch (e: SecurityException) {
                Log.w(TAG, "CALL_PHONE manquante", e)
                // This clause must come before the generic Exception clause, which would otherwise
                // catch SecurityException as well.
                if (cont.isActive) cont.resume(UssdResult.Failure("Permission Téléphone requise."))
            } catch (e: Exception) {
                Log.w(TAG, "Échec sendUssdRequest", e)
                if (cont.isActive) cont.resume(UssdResult.Failure(e.message ?: "Échec de la requête USSD."))
            }
        }

    /** Repli : lance l'appel (ACTION_CALL), sinon ouvre le composeur natif. */
    fun dialViaDialer(context: Context, code: String) {
        // Encoding keeps '#' out of the URI fragment, so "*144#" becomes "tel:*144%23" and is not
        // cut to "tel:*144".
        val uri = Uri.parse("tel:" + Uri.encode(code))
        val call = Intent(Intent.ACTION_CALL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Without CALL_PHONE, or with no activity to handle the intent, startActivity throws;
        // runCatching catches it and the code falls back to ACTION_DIAL.
        val ok = runCatching { context.startActivity(call) }.isSuccess
        if (!ok) {
            runCatching {
                // Any failure here is also swallowed, so the caller gets no sign that nothing
                // opened.
                context.startActivity(Intent(Intent.ACTION_DIAL, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    /**
     * Construit le code à composer en remplaçant `{amount}` / `{montant}`,
     * `{merchant}` et `{pin}` (vides si absents).
     */
    fun buildCode(template: String, amount: Long, merchant: String?, pin: String? = null): String =
        template.replace("{amount}", amount.toString())
            .replace("{montant}", amount.toString())
            .replace("{merchant}", merchant?.trim().orEmpty())
            .replace("{pin}", pin?.trim().orEmpty())

    private fun failureMessage(code: Int): String = when (code) {
        TelephonyManager.USSD_ERROR_SERVICE_UNAVAIL -> "Service USSD indisponible."
        TelephonyManager.USSD_RETURN_FAILURE -> "Requête USSD refusée par l'opérateur."
        else -> "Échec USSD (code $code)."
    }
}
