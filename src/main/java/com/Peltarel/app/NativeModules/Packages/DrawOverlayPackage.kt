/*
 * Hands React Native exactly one DrawOverlayModule, bound to the given application context, and no
 * view managers. Each call to createNativeModules builds a fresh module instance.
 */
package com.Peltarel.app.NativeModules.Packages

import com.Peltarel.app.NativeModules.Modules.DrawOverlayModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class DrawOverlayPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(DrawOverlayModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
