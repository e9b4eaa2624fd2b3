/*
 * Supplies the app's React Native host, with developer support switched off, and loads native
 * libraries when the application starts.
 */
package com.Peltarel.app

import android.app.Application
import com.Peltarel.app.NativeModules.Packages.DrawOverlayPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader

open class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost =
        object : DefaultReactNativeHost(this) {
            override fun getPackages(): List<ReactPackage> =
                listOf(MainReactPackage(), DrawOverlayPackage())

            override fun getUseDeveloperSupport(): Boolean = false
        }

    override fun onCreate() {
        super.onCreate()
        // Tests put SoLoader into test mode before this call runs, so no native library has to
        // load under Robolectric.
        SoLoader.init(this, false)
    }
}
