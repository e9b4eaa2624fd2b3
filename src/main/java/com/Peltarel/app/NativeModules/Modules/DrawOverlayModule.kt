/*
 * Exposes to JavaScript, under the name "DrawOverlay", methods to request the draw-over-other-apps
 * permission, show and close the floating modal, and relaunch the app. The permission flow spans
 * two steps: askForDisplayOverOtherAppsPermission stores the promise and opens the settings
 * screen, and the activity listener registered in init settles that stored promise when the result
 * with the matching request code arrives. One ModalOverlay instance is shared by all methods, so
 * closing or relaunching removes the modal that showFloatingModal created last.
 */
package com.Peltarel.app.NativeModules.Modules

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.Peltarel.app.NativeModules.Controllers.ModalOverlay
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class DrawOverlayModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Matches the result in onActivityResult to the request started here.
     */
    private val DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE = 1222
    /**
     * Holds only the latest request; a second call before the result replaces it and the first
     * promise is never settled.
     */
    private var mPromise: Promise? = null
    private val error = "Permission was not granted"

    var newModalOverlay = ModalOverlay()
    override fun getName(): String {
        return "DrawOverlay"
    }


    @ReactMethod
    fun askForDisplayOverOtherAppsPermission(promise: Promise) {
        try {
            mPromise = promise
            // Below API 23 neither branch runs, so the promise is left pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(reactContext)) {
                    val myIntent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:${reactContext.packageName}")
                    )
                    reactContext.startActivityForResult(
                        myIntent,
                        DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE,
                        null
                    )
                } else {
                    promise.resolve(true)
                }
            }
        } catch (e: Exception) {
            // Resolves false rather than rejecting, so JavaScript sees a failure to launch
            // settings as a denied permission.
            promise.resolve(false);
        }
    }

    @ReactMethod
    fun reopenApp() {
        val launchIntent =
            reactContext.packageManager.getLaunchIntentForPackage(reactContext.packageName)
        // With no launch intent the method does nothing and the modal stays on screen.
        if (launchIntent != null) {
            newModalOverlay.removeModal()
            reactContext.startActivity(launchIntent)
        }
    }

    init {
        reactContext.addActivityEventListener(object : BaseActivityEventListener() {
            override fun onActivityResult(
                activity: Activity,
                requestCode: Int,
                resultCode: Int,
                data: Intent?
            ) {
                super.onActivityResult(activity, requestCode, resultCode, data)
                // Check for the integer request code originally supplied to startActivityForResult();
                // the settings screen returns RESULT_CANCELED with no data, so only the request code counts.
                if (requestCode == DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(activity.applicationContext)) {
                            // The permission is read again from the system because the settings
                            // screen returns no result data.
                            mPromise!!.resolve(true)
                        } else {
                            mPromise!!.reject(Throwable(error))
                        }
                    } else {
                        // Below API 23 the permission is treated as granted.
                        mPromise!!.resolve(true)
                    }
                }
            }
        })
    }

    @ReactMethod
    fun closeFloatingModal(promise: Promise) {
        try {
            // removeModal catches its own exceptions, so this call resolves true even when no
            // modal was showing.
            newModalOverlay.removeModal()
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("Error ao fechar modal")
        }
    }

    @ReactMethod
    fun showFloatingModal(objModal: String?, promise: Promise) {
        try {
            // On releases below API 26 nothing is shown and the promise stays pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                newModalOverlay.createModal(objModal, reactContext, promise)
            }
        } catch (e: Exception) {
            promise.reject("Error ao apresentar modal")
        }
    }
}
