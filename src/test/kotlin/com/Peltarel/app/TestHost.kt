package com.Peltarel.app

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import com.Peltarel.app.NativeModules.Modules.DrawOverlayModule
import com.Peltarel.app.NativeModules.Packages.DrawOverlayPackage
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.soloader.SoLoader
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.util.DataSource
import java.lang.reflect.Proxy

/** The app's own MainApplication, with SoLoader in test mode: Robolectric has no native libraries. */
class TestMainApplication : MainApplication() {
    override fun onCreate() {
        // Must come before super.onCreate calls SoLoader.init, or init tries to load native
        // libraries.
        SoLoader.setInTestMode()
        super.onCreate()
    }
}

/**
 * Plays React Native's part: a ReactApplicationContext on the app, a plain Activity as its current
 * activity, and the module as the app's package creates it.
 */
class ReactHost {
    val app = RuntimeEnvironment.getApplication()
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Makes activity the current activity; the settings screen is started from it.
     */
    val reactContext = ReactApplicationContext(app).apply { onHostResume(activity) }
    /**
     * single() fails if the package adds another module.
     */
    val module = DrawOverlayPackage().createNativeModules(reactContext).single() as DrawOverlayModule

    init {
        // The shadow player needs media info for this resource URI or preparing it fails. 500 ms
        // duration, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("android.resource://com.Peltarel.app/" + R.raw.buzina),
            ShadowMediaPlayer.MediaInfo(500, 0)
        )
    }

    /** The views that the window manager shows beside the activity, once the main looper has run. */
    fun overlays(): List<View> {
        // Runs posted work first, so views added or removed on the main thread are counted.
        shadowOf(Looper.getMainLooper()).idle()
        // The activity's own window is subtracted, leaving only overlays.
        return Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views -
            activity.window.decorView
    }
}

/**
 * The distance is a string and the amounts are numbers. Tests edit this text with replace.
 */
const val OFFER = """{"empresaNome":"Padaria Sol","empresaBairro":"Centro","distanciaColeta":"3.14159",
    "bairros":["Centro","Sul"],"valorTotal":12.5,"acrescimo":2.5,"taxaDeRetorno":0,"pagamento":"CREDITO"}"""

/** A Promise that hands on each call as "resolve true" or "reject <message>". */
fun promise(onCall: (String) -> Unit): Promise =
    Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
        val arg = args?.firstOrNull()
        // A Throwable gives its message; other arguments, such as true, print as they are.
        onCall("${method.name} ${(arg as? Throwable)?.message ?: arg}")
        // Promise methods return void.
        null
    } as Promise
