/*
 * Walks the module through one full session and prints each outcome instead of asserting. It
 * denies the overlay permission, so the module opens the settings screen, and then grants it and
 * replays the activity result. Next it shows an offer, dumps the card's text views and a PNG, and
 * touches the card. Finally it shows a second offer and lets it time out, then closes the overlay
 * and reopens the app.
 */
package com.Peltarel.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import java.io.FileOutputStream
import java.time.Duration

/**
 * The README's start: calls the module as the app's JavaScript would, `-Doffer='<json>'` being the
 * offer, and prints what each promise receives. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawOverlayExample {

    @Test
    fun run() {
        val host = ReactHost()
        val offer = System.getProperty("offer") ?: OFFER

        // With the permission refused, the module must start the settings activity rather than
        // resolve at once.
        ShadowSettings.setCanDrawOverlays(false)
        host.module.askForDisplayOverOtherAppsPermission(promise { println("askForDisplayOverOtherAppsPermission: $it") })
        val settings = shadowOf(host.activity).nextStartedActivityForResult
        println("settings screen opened: ${settings.intent.action} ${settings.intent.data} code ${settings.requestCode}")
        ShadowSettings.setCanDrawOverlays(true)
        // The grant is switched on before the result is delivered; the module test shows that the
        // outcome follows the permission, not the RESULT_CANCELED code.
        host.reactContext.onActivityResult(host.activity, settings.requestCode, Activity.RESULT_CANCELED, null)

        host.module.showFloatingModal(offer, promise { println("showFloatingModal (touched): $it") })
        host.overlays().forEach { view ->
            val card = view as ViewGroup
            for (i in 0 until card.childCount) {
                (card.getChildAt(i) as? TextView)?.let { println("  ${view.resources.getResourceEntryName(it.id)}: ${it.text}") }
            }
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // FileOutputStream throws if the target directory does not already exist.
            FileOutputStream("target/overlay.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  drawn to target/overlay.png")
            // A single ACTION_DOWN at (1, 1) is enough to close the card, which resolves the
            // promise with true.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        }

        host.module.showFloatingModal(offer, promise { println("showFloatingModal (untouched): $it") })
        // Advancing the main looper by 12 seconds fires the timeout, which removes the untouched
        // card and resolves false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        host.module.closeFloatingModal(promise { println("closeFloatingModal: $it") })
        // reopenApp takes no promise; its effect shows up only as an activity started from the
        // application context.
        host.module.reopenApp()
        println("reopenApp started: ${shadowOf(host.app).nextStartedActivity}")
    }
}
