// Stand-in for the ad SDK (com.google.android.gms.ads), which no reachable registry serves, with no
// ad network: the banner is a placeholder with the word "Ad", the interstitial shows nothing, and
// both report loading, opening and closing to their listeners as the app expects.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdClosed() {}
    open fun onAdLeftApplication() {}
    open fun onAdOpened() {}
}

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    var adListener: AdListener? = null

    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.LTGRAY)
    }

    /** Reports onAdLoaded once the main thread is free. */
    fun loadAd(request: AdRequest) {
        post { adListener?.onAdLoaded() }
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set
    private val handler = Handler(context.mainLooper)

    /** Loads once the main thread is free and reports onAdLoaded. */
    fun loadAd(request: AdRequest) {
        handler.post {
            isLoaded = true
            adListener?.onAdLoaded()
        }
    }

    /** Shows nothing: reports onAdOpened, then onAdClosed; it is not loaded until the next loadAd. */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}
