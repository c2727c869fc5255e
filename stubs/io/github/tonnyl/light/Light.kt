// Stand-in for io.github.tonnyl.light.Light, which no reachable registry serves: a support-library
// Snackbar styled for success, a green bar with light text; the caller shows it.
package io.github.tonnyl.light

import android.graphics.Color
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.TextView

object Light {
    fun success(view: View, text: String, duration: Int): Snackbar = Snackbar.make(view, text, duration).apply {
        this.view.setBackgroundColor(Color.parseColor("#2E7D32"))
        this.view.findViewById<TextView>(android.support.design.R.id.snackbar_text)!!.setTextColor(Color.WHITE)
    }
}
