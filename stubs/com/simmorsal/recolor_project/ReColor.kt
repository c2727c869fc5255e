// Stand-in for com.simmorsal.recolor_project.ReColor, which no reachable registry serves: animates
// the activity window's status bar colour. Colours are hex without '#', such as "ce5c00".
package com.simmorsal.recolor_project

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color

class ReColor(private val context: Context) {
    fun setStatusBarColor(startingColor: String?, endingColor: String, duration: Int) {
        val window = (context as Activity).window
        val from = if (startingColor == null) window.statusBarColor else Color.parseColor("#$startingColor")
        ValueAnimator.ofArgb(from, Color.parseColor("#$endingColor")).apply {
            this.duration = duration.toLong()
            addUpdateListener { window.statusBarColor = it.animatedValue as Int }
            start()
        }
    }
}
