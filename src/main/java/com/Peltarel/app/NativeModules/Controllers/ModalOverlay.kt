/*
 * Shows a full-width overlay window at the bottom of the screen, filled from a JSON string, plays
 * a sound and settles a React Native promise with true on a touch or false after a 12 second
 * timeout. createModal takes the window manager, builds the layout params, inflates and fills the
 * view through mountView, then attaches the listener, adds the view, starts the sound and
 * schedules removal. The window manager and the current view are fields that each createModal call
 * overwrites. removeModal acts on whichever view was created last.
 */
package com.Peltarel.app.NativeModules.Controllers

import android.content.Context
import android.graphics.PixelFormat
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.Peltarel.app.R
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import org.json.JSONObject
import java.util.Locale

class ModalOverlay {

    /**
     * Null until the first createModal call, so removeModal's safe call skips the removal, and its
     * argument, before any modal exists.
     */
    private var mWindowManager: WindowManager? = null

    /**
     * Replaced by each call that mounts a view; the touch listener and the timer capture their own
     * copy.
     */
    private lateinit var mFloatingView: View
    private lateinit var mLayoutParams: WindowManager.LayoutParams
    /**
     * A new player per modal; the field only points at the latest one.
     */
    private lateinit var mediaPlayer: MediaPlayer

    /**
     * The string must be a JSON object; malformed text makes the JSONObject constructor throw
     * before anything is shown. A null string skips mountView, so the previous view is reused.
     */
    fun createModal(objModalString: String?, reactContext: ReactContext, promise: Promise?) {

        val objModal = objModalString?.let { JSONObject(it) }

        mWindowManager = reactContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        createLayoutParams()
        objModal?.let { mountView(it, reactContext) }
        // The listener and the timer act on this modal's own view, not on a later modal's
        val floatingView = mFloatingView

        // Any touch on the modal dismisses it and resolves the promise with true
        floatingView.setOnTouchListener { v, event ->
            if (floatingView.isAttachedToWindow) {
                // The attachment check lets a touch that arrives after the view was removed still
                // resolve without calling removeView again.
                mWindowManager!!.removeView(floatingView)
            }

            promise!!.resolve(true)
            // Returning false leaves the touch event unconsumed.
            false
        }

        // Must come after the listener and the params are set, since the window uses the params as
        // they are when the view is added.
        mWindowManager!!.addView(mFloatingView, mLayoutParams)

        // The sound plays once per modal; each call creates a new MediaPlayer, released when it
        // completes.
        mediaPlayer = MediaPlayer.create(reactContext, R.raw.buzina)
        mediaPlayer.isLooping = false
        mediaPlayer.setOnCompletionListener { it.release() }
        mediaPlayer.start()

        // Dismiss the modal automatically after 12 seconds and resolve the promise with false
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            // The removal and resolve(false) happen only while the view is still attached, so a
            // modal already closed by touch or removeModal keeps its earlier result.
            if (floatingView.isAttachedToWindow) {
                mWindowManager!!.removeView(floatingView)
                if (promise != null) {
                    promise.resolve(false)
                }
            }


        }, 12000)

    }

    fun removeModal() {
        try {
            // Any exception, such as a view that is no longer attached, is printed and swallowed,
            // so callers see no failure.
            mWindowManager?.removeView(mFloatingView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Full-width overlay window placed at the bottom center of the screen
    private fun createLayoutParams() {
        // TYPE_APPLICATION_OVERLAY is required from API 26; older releases use TYPE_PHONE with a
        // different flag.
        mLayoutParams = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
        } else {
            WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
            )
        }
        //Specify the mFloatingView view position
        mLayoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // With bottom gravity these offsets keep the window flush with the bottom edge.
        mLayoutParams.x = 0
        mLayoutParams.y = 0
    }

    private fun mountView(objModal: JSONObject, reactContext: ReactContext) {
        //Inflate the floating view layout we created
        mFloatingView = LayoutInflater.from(reactContext).inflate(R.layout.bubble_layout, null)
        val icone: ImageView = mFloatingView.findViewById(R.id.iconeCorrida)
        icone.setBackgroundResource(R.mipmap.ic_launcher)
        val txtValorCorrida: TextView = mFloatingView.findViewById(R.id.valorCorrida)
        val valorDinamica: TextView = mFloatingView.findViewById(R.id.valorDinamica)
        val valorRetorno: TextView = mFloatingView.findViewById(R.id.valorRetorno)
        val tipoPagamento: TextView = mFloatingView.findViewById(R.id.tipoPagamento)
        val estabelecimentoSolicitante: TextView = mFloatingView.findViewById(R.id.estabelecimentoSolicitante)
        val bairro: TextView = mFloatingView.findViewById(R.id.estabelecimentoBairro)
        val distancia: TextView = mFloatingView.findViewById(R.id.distancia)
        val bairroEntrega: TextView = mFloatingView.findViewById(R.id.bairroEntrega)
        estabelecimentoSolicitante.text = objModal.getString("empresaNome")
        bairro.text = objModal.getString("empresaBairro")
        // A missing key falls back to "0.00". Example: "3.14159" displays as "3.14 Km da coleta";
        // a value with no dot, such as "5", displays as "5.00".
        val dist = objModal.optString("distanciaColeta", "0.00")
        val dist1 = dist.substringBefore(".")
        // The fraction is cut, not rounded: "3.149" also shows "3.14".
        val dist2 = dist.substringAfter(".", "").take(2).padEnd(2, '0')
        distancia.text = "$dist1.$dist2 Km da coleta";
        val bairros = objModal.optString("bairros", "[]")
        // optString turns a JSON array into its text, so ["A","B"] shows as A,B.
        bairroEntrega.text = bairros
            .replace("[", "")
            .replace("]", "")
            .replace("\"", "")
        // Two decimals with a comma as the decimal separator, so 12.5 becomes "R$ 12,50".
        txtValorCorrida.text = "R$ ${"%.2f".format(Locale.US, objModal.getDouble("valorTotal")).replace(".", ",")}"

        // A missing, zero or negative amount leaves the layout's own text in that view.
        if (objModal.has("acrescimo") && objModal.getDouble("acrescimo") > 0.0) {
            // Formatting with Locale.US fixes the separator as a dot, so the replace always finds
            // it.
            valorDinamica.text = "Taxa dinâmica R$ ${"%.2f".format(Locale.US, objModal.getDouble("acrescimo")).replace(".", ",")}"
        }

        if (objModal.has("taxaDeRetorno") && objModal.getDouble("taxaDeRetorno") > 0.0) {
            valorRetorno.text = "Taxa de Retorno: R$ ${"%.2f".format(Locale.US, objModal.getDouble("taxaDeRetorno")).replace(".", ",")}"
        }

        // Traced: "DINHEIRO" gives "Pagamento: Dinheiro", "DEBITO" gives "Pagamento: Débito", and
        // a value with none of the three words gives "Pagamento: Online". The matches are appended
        // with no separator, so "DINHEIRO,CREDITO" gives "Pagamento: DinheiroCrédito".
        var ttlTxt = "";
        ttlTxt += if (objModal.getString("pagamento").contains("DINHEIRO")) "Pagamento: Dinheiro" else "Pagamento: "
        ttlTxt += if (objModal.getString("pagamento").contains("CREDITO")) "Crédito" else ""
        ttlTxt += if (objModal.getString("pagamento").contains("DEBITO")) "Débito" else ""
        ttlTxt += if (ttlTxt == "Pagamento: ") "Online" else ""
        tipoPagamento.text = ttlTxt
    }
}
