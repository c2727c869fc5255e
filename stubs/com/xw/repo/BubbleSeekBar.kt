// Stand-in for com.xw.repo.BubbleSeekBar, which no reachable registry serves: the platform's
// SeekBar (range and start from android:min, android:max and android:progress in the layout)
// reporting each change of progress, by a drag or when set, and each release to one listener.
package com.xw.repo

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

class BubbleSeekBar(context: Context, attrs: AttributeSet?) : SeekBar(context, attrs) {
    var onProgressChangedListener: OnProgressChangedListener? = null

    interface OnProgressChangedListener {
        fun onProgressChanged(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean)
        fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float)
        fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean)
    }

    init {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                onProgressChangedListener?.onProgressChanged(this@BubbleSeekBar, progress, progress.toFloat(), fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                onProgressChangedListener?.getProgressOnActionUp(this@BubbleSeekBar, progress, progress.toFloat())
                onProgressChangedListener?.getProgressOnFinally(this@BubbleSeekBar, progress, progress.toFloat(), true)
            }
        })
    }
}
