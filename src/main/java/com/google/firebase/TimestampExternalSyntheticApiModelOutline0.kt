/*
 * Forwards calls from static entry points to methods and constructors of Android framework, React
 * Native and Material view classes, and returns whatever each target returns. Each wrapper is a
 * single expression over its arguments, so the object keeps no state and its methods can be called
 * in any order. The file-level suppression lets Kotlin compile references that its visibility
 * checks would otherwise reject.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.google.firebase

import java.util.Comparator

object TimestampExternalSyntheticApiModelOutline0 {
    /**
     * mode is passed to the view unchanged, with no range check here.
     */
    @JvmStatic
    fun setJustificationMode(
        reactEditText: com.facebook.react.views.textinput.ReactEditText,
        mode: Int,
    ) = reactEditText.setJustificationMode(mode)

    @JvmStatic
    fun setTextCursorDrawable(
        reactEditText: com.facebook.react.views.textinput.ReactEditText,
        drawable: android.graphics.drawable.Drawable?,
    ) = reactEditText.setTextCursorDrawable(drawable)

    /**
     * The array is spread into the vararg parameter, so each element becomes one hint, null
     * elements included.
     */
    @JvmStatic
    fun setAutofillHints(
        reactEditText: com.facebook.react.views.textinput.ReactEditText,
        strings: kotlin.Array<kotlin.String?>,
    ) = reactEditText.setAutofillHints(*strings)

    @JvmStatic
    fun setForeground(
        reactViewGroup: com.facebook.react.views.view.ReactViewGroup,
        drawable: android.graphics.drawable.Drawable?,
    ) = reactViewGroup.setForeground(drawable)

    @JvmStatic
    fun setImportantForAutofill(
        reactEditText: com.facebook.react.views.textinput.ReactEditText,
        mode: Int,
    ) = reactEditText.setImportantForAutofill(mode)

    @JvmStatic
    fun getAutofillId(
        textInputLayout: com.google.android.material.textfield.TextInputLayout,
    ) = textInputLayout.getAutofillId()

    @JvmStatic
    fun getRootWindowInsets(
        snackbarBaseLayout: com.google.android.material.snackbar.BaseTransientBottomBar.SnackbarBaseLayout,
    ) = snackbarBaseLayout.getRootWindowInsets()

    /**
     * The structure and flags go unchanged to the layout's own autofill method, which fills the
     * structure in place.
     */
    @JvmStatic
    fun onProvideAutofillStructure(
        textInputLayout: com.google.android.material.textfield.TextInputLayout,
        viewStructure: android.view.ViewStructure,
        flags: Int,
    ) = textInputLayout.onProvideAutofillStructure(viewStructure, flags)

    @JvmStatic
    fun onProvideAutofillVirtualStructure(
        textInputLayout: com.google.android.material.textfield.TextInputLayout,
        viewStructure: android.view.ViewStructure,
        flags: Int,
    ) = textInputLayout.onProvideAutofillVirtualStructure(viewStructure, flags)

    @JvmStatic
    fun setKeyboardNavigationCluster(
        appBarLayout: com.google.android.material.appbar.AppBarLayout,
        isCluster: Boolean,
    ) = appBarLayout.setKeyboardNavigationCluster(isCluster)

    /**
     * Needs API 27 or later. The loader looks up classes in dexPath first and only then in
     * classLoader.
     */
    @JvmStatic
    fun newDelegateLastClassLoader(
        dexPath: String,
        classLoader: ClassLoader?,
    ) = dalvik.system.DelegateLastClassLoader(dexPath, classLoader)

    /**
     * A null comparator makes the queue order elements by their natural ordering. Elements must
     * then be Comparable, or adding them throws ClassCastException.
     */
    @JvmStatic
    fun newPriorityQueue(
        comparator: Comparator<Any?>?,
    ) = java.util.PriorityQueue<Any>(comparator)

    @JvmStatic
    fun newResourcesLoader() = android.content.res.loader.ResourcesLoader()

    /**
     * Needs API 29 or later. color is a packed ARGB colour.
     */
    @JvmStatic
    fun createBlendModeColorFilter(
        color: Int,
        blendMode: android.graphics.BlendMode,
    ) = android.graphics.BlendModeColorFilter(color, blendMode)

    /**
     * Each of the four noOp methods has an empty body and returns Unit.
     */
    @JvmStatic
    fun noOp() {}

    @JvmStatic
    fun noOpAlt() {}

    @JvmStatic
    fun noOpExtra() {}

    @JvmStatic
    fun noOpSpare() {}
}
