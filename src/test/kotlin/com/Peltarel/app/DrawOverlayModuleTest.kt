/*
 * Checks the DrawOverlay module's behaviour under Robolectric, with each test recording every
 * promise call as a string in calls. Asserting on that list checks both the order and the outcome
 * of the calls. The tests cover registration and the overlay permission flow through request code
 * 1222. They also cover the offer card's text formatting and fallbacks, and the horn. Closing is
 * checked by touch, by the 12 s timer, by closeFloatingModal and by reopenApp. The final test
 * covers the Api helpers.
 */
package com.Peltarel.app

import android.app.Activity
import android.graphics.BlendMode
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.Peltarel.app.NativeModules.Packages.DrawOverlayPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.views.view.ReactViewGroup
import com.google.firebase.TimestampExternalSyntheticApiModelOutline0 as Api
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DrawOverlayModuleTest {

    /**
     * JUnit makes a new instance for each test, so host and calls start fresh every time.
     */
    private val host = ReactHost()
    private val calls = mutableListOf<String>()
    /**
     * One shared Promise: every call is recorded as "resolve <value>" or "reject <message>".
     */
    private val promise = promise { calls.add(it) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * An ACTION_DOWN alone, with no ACTION_UP, is enough for the card to close.
     */
    private fun touch(view: View) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))

    @Test
    fun theAppListsThePackageThatCreatesTheModuleThatJavaScriptCallsDrawOverlay() {
        assertEquals("DrawOverlay", host.module.name)
        // getPackages is protected on ReactNativeHost, so it is reached by reflection on the app's
        // own host.
        val packages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
            .invoke((host.app as ReactApplication).reactNativeHost) as List<*>
        assertTrue(packages.any { it is DrawOverlayPackage })
    }

    @Test
    fun permissionResolvesWhenGrantedOpensSettingsWhenNotAndRejectsWhenStillRefused() {
        ShadowSettings.setCanDrawOverlays(true)
        host.module.askForDisplayOverOtherAppsPermission(promise)
        assertEquals(listOf("resolve true"), calls)

        ShadowSettings.setCanDrawOverlays(false)
        host.module.askForDisplayOverOtherAppsPermission(promise)
        val started = shadowOf(host.activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.intent.action)
        assertEquals("package:com.Peltarel.app", started.intent.dataString)
        assertEquals(1222, started.requestCode)
        // The first result arrives while the permission is still refused, so the promise rejects.
        // A second result for 1222, sent after granting, still reaches the promise and resolves
        // true.
        host.reactContext.onActivityResult(host.activity, 1222, Activity.RESULT_CANCELED, null)
        ShadowSettings.setCanDrawOverlays(true)
        host.reactContext.onActivityResult(host.activity, 1222, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("resolve true", "reject Permission was not granted", "resolve true"), calls)
    }

    @Test
    fun showFloatingModalShowsTheOfferPlaysTheHornAndClosesOnTouchOrAfter12s() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Collects each MediaPlayer the module creates, so the horn's playback state can be
        // checked.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        host.module.showFloatingModal(OFFER, promise)
        val view = host.overlays().single()
        assertEquals("Padaria Sol", view.text(R.id.estabelecimentoSolicitante))
        assertEquals("Centro", view.text(R.id.estabelecimentoBairro))
        // 3.14159 is shown with two decimals, as 3.14.
        assertEquals("3.14 Km da coleta", view.text(R.id.distancia))
        // The bairros array is joined with commas and no space.
        assertEquals("Centro,Sul", view.text(R.id.bairroEntrega))
        // 12.5 becomes R$ 12,50, with a comma as the decimal separator and two places.
        assertEquals("R$ 12,50", view.text(R.id.valorCorrida))
        assertEquals("Taxa dinâmica R$ 2,50", view.text(R.id.valorDinamica))
        // A zero return fee still prints as R$ 0,00.
        assertEquals("Taxa de Retorno: R$ 0,00", view.text(R.id.valorRetorno))
        // The payment code CREDITO is shown as Crédito.
        assertEquals("Pagamento: Crédito", view.text(R.id.tipoPagamento))
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)

        // A touch closes the card and resolves true, while an untouched card closes after 12 s and
        // resolves false.
        touch(view)
        assertTrue(host.overlays().isEmpty())
        host.module.showFloatingModal(OFFER, promise)
        host.overlays().single()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertTrue(host.overlays().isEmpty())
        // Malformed JSON rejects the promise with the module's error message instead of throwing.
        host.module.showFloatingModal("{", promise)
        assertEquals(listOf("resolve true", "resolve false", "reject Error ao apresentar modal"), calls)
    }

    @Test
    fun aDistanceWithNoDotShowsTwoDecimals() {
        // A whole number such as "5" is padded to 5.00.
        host.module.showFloatingModal(OFFER.replace("3.14159", "5"), promise)
        assertEquals("5.00 Km da coleta", host.overlays().single().text(R.id.distancia))
    }

    @Test
    fun anOfferWithoutDistanceOrNeighbourhoodsShowsTheFallbacks() {
        // A missing distanciaColeta falls back to 0.00, and missing bairros leave an empty line.
        // An empty calls list shows that the promise stays pending while the card is up.
        host.module.showFloatingModal(JSONObject(OFFER).apply { remove("distanciaColeta"); remove("bairros") }.toString(), promise)
        val view = host.overlays().single()
        assertEquals("0.00 Km da coleta", view.text(R.id.distancia))
        assertEquals("", view.text(R.id.bairroEntrega))
        assertEquals(listOf<String>(), calls)
    }

    @Test
    fun aSecondOfferKeepsItsFull12sAfterTheFirstOneIsTouched() {
        // Offer A is touched at 0 s and offer B is shown at 5 s, so B must last until 5 + 12 = 17
        // s. It is still up at 16 s and gone at 17 s, so A's earlier timer never cuts B short.
        host.module.showFloatingModal(OFFER, promise { calls.add("A $it") })
        touch(host.overlays().single())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        host.module.showFloatingModal(OFFER, promise { calls.add("B $it") })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        host.overlays().single()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(host.overlays().isEmpty())
        assertEquals(listOf("A resolve true", "B resolve false"), calls)
    }

    @Test
    fun closeFloatingModalRemovesTheOverlayAndResolvesAlsoWhenNoneIsShown() {
        // With nothing shown, closeFloatingModal still resolves true.
        host.module.closeFloatingModal(promise)
        host.module.showFloatingModal(OFFER, promise)
        host.overlays().single()
        host.module.closeFloatingModal(promise)
        assertTrue(host.overlays().isEmpty())
        assertEquals(listOf("resolve true", "resolve true"), calls)
    }

    @Test
    fun reopenAppRemovesTheOverlayAndStartsTheLaunchActivity() {
        host.module.showFloatingModal(OFFER, promise)
        host.overlays().single()
        // The launch activity, MainActivity, is started from the application context, and the
        // overlay is gone afterwards.
        host.module.reopenApp()
        assertTrue(host.overlays().isEmpty())
        assertEquals(MainActivity::class.java.name, shadowOf(host.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun apiHelpersForwardToTheirPlatformCalls() {
        // Each Api helper is checked against the matching platform state: setForeground must set
        // the view's foreground.
        val group = ReactViewGroup(host.reactContext)
        val drawable = ColorDrawable(0)
        Api.setForeground(group, drawable)
        assertEquals(drawable, group.foreground)
        // A null comparator gives natural order, so 3, 1, 2 polls as 1, 2, 3.
        val queue = Api.newPriorityQueue(null).apply { addAll(listOf(3, 1, 2)) }
        assertEquals(listOf(1, 2, 3), List(3) { queue.poll() })
        // With a descending comparator, adding 1 and 3 polls 3 first.
        assertEquals(3, Api.newPriorityQueue(Comparator { a, b -> (b as Int) - (a as Int) }).apply { addAll(listOf(1, 3)) }.poll())
        // A new resources loader starts with no providers.
        assertTrue(Api.newResourcesLoader().providers.isEmpty())
        // The filter keeps the colour and blend mode it was given.
        val filter = Api.createBlendModeColorFilter(0xFF00FF00.toInt(), BlendMode.SRC_IN)
        assertEquals(0xFF00FF00.toInt(), filter.color)
        assertEquals(BlendMode.SRC_IN, filter.mode)
        val parent = javaClass.classLoader
        // Only the parent loader is checked, and it must be the one passed in.
        assertEquals(parent, Api.newDelegateLastClassLoader("", parent).parent)
        // noOp is called only to show that it returns without throwing.
        Api.noOp()
    }
}
