/*
 * Names the JavaScript root component that this React Native activity renders.
 */
package com.Peltarel.app

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {

    override fun getMainComponentName(): String = "Peltarel"
}
