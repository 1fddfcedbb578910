/*
 * Plays three short beeps on the notification stream. The tones start on the main looper at 0, 170
 * and 340 ms, and the ToneGenerator is released at 800 ms. Each step is wrapped in runCatching, so
 * a failing tone never throws to the caller.
 */
package com.dalmedor.yaniongo.util

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper

/**
 * Son in-app triple-bip ("ding-ding-dong") joué via [ToneGenerator] pour signaler
 * une nouvelle notification. Pas d'asset audio à fournir.
 */
object NotificationSound {

    fun play() {
        runCatching {
            val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 90)
            val handler = Handler(Looper.getMainLooper())
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 140)
            handler.postDelayed(
                { runCatching { tone.startTone(ToneGenerator.TONE_PROP_BEEP, 140) } },
                170
            )
            handler.postDelayed(
                { runCatching { tone.startTone(ToneGenerator.TONE_PROP_BEEP2, 220) } },
                340
            )
            // The last tone starts at 340 ms and lasts 220 ms, ending at 560 ms, well before the
            // release.
            handler.postDelayed(
                { runCatching { tone.release() } },
                800
            )
        }
    }
}
