// Stand-in for co.revely.gradient.RevelyGradient, which no reachable registry serves: a linear
// gradient, drawn by the platform's GradientDrawable, given to a view as its background.
package co.revely.gradient

import android.graphics.drawable.GradientDrawable
import android.view.View

class RevelyGradient private constructor() {
    private var colors = IntArray(0)

    fun colors(colors: IntArray) = apply { this.colors = colors }

    fun onBackgroundOf(view: View) {
        view.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
    }

    companion object {
        fun linear() = RevelyGradient()
    }
}
