package app.kds.beep

import android.media.AudioManager
import android.media.ToneGenerator
import com.velralor.pos.kds.data.source.pref.KdsPreferences
import javax.inject.Inject

/** Plays a short tone when a new order reaches the kitchen display. */
class OrderBeepNotifier @Inject constructor(
    @JvmField val settings: KdsPreferences,
) {
    @JvmField val tonePlayer = TonePlayer()

    class TonePlayer {
        val toneGenerator: ToneGenerator by lazy { ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100) }
        @Volatile var released = false
    }
}
