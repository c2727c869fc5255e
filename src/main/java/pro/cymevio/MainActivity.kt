/*
 * Lets the user pick a start time, a count of alarms and a gap in minutes, then sends each alarm
 * to the system clock app through AlarmClock.ACTION_SET_ALARM intents. chosenHours and
 * chosenMinutes hold the start time. After each change, setChipsNumber picks the chips,
 * setChipText labels them and updateAlarmList rebuilds alarmsArray from the same inputs, in that
 * order. The done button posts the intents and later shows an interstitial ad. A sun or moon scene
 * follows whether the start hour is day or night, and isSun records which scene is up.
 */
package pro.cymevio

import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.AlarmClock
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TimePicker
import android.widget.Toast
import co.revely.gradient.RevelyGradient
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.pchmn.materialchips.ChipView
import com.simmorsal.recolor_project.ReColor
import com.xw.repo.BubbleSeekBar
import io.github.tonnyl.light.Light
import kotlinx.android.synthetic.main.activity_main.*
import java.util.ArrayList
import java.util.Calendar

class MainActivity : AppCompatActivity(), TimePickerDialog.OnTimeSetListener {
    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var sunUpAnim: Animation
    lateinit var sunDownAnim: Animation
    lateinit var fadeIn: Animation
    lateinit var fadeOut: Animation
    lateinit var moonUpAnimation: Animation
    lateinit var moonDownAnimation: Animation
    lateinit var backFadeIn: Animation
    /**
     * True after sunriseAnimation and false after MoonAnimation; the AM/PM button and onTimeSet
     * read it to choose which transition to play.
     */
    var isSun = false
    lateinit var backFadeOut: Animation
    lateinit var trans: AnimationDrawable
    lateinit var chosenMinutesString: String
    /**
     * Holds the current time at launch. The AM/PM loop later leaves it on the last alarm it
     * shifted. It supplies year, month and day to updateAlarmList and the starting time of the
     * picker.
     */
    lateinit var calendar: Calendar
    lateinit var alarmCalendar: Calendar
    /**
     * Kept apart from alarmCalendar so that labelling the chips does not move the calendar that
     * updateAlarmList steps through.
     */
    lateinit var chipsCalendar: Calendar
    var year = 0
    var month = 0
    var day = 0
    var chosenHours = 0
    var chosenMinutes = 0
    var mHour : Int = 0
    var mMinute : Int = 0
    /**
     * Entry i is the alarm for chipsArray entry i. Chip deletion depends on this, removing the
     * same index from both lists.
     */
    val alarmsArray = ArrayList<Alarm>()
    val chipsArray = ArrayList<ChipView>()
    var currentNumberSeekBar = 1
    var currentTimeSeekBar = 5


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        // Without reloading here, a closed interstitial would leave isLoaded false, and the next
        // done press would only log.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // The banner stays hidden until an ad actually loads and is hidden again if loading fails.
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                adView.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                adView.visibility = View.GONE
            }

            override fun onAdClosed() {

            }

            override fun onAdLeftApplication() {

            }

            override fun onAdOpened() {

            }
        }

        // Paints a linear gradient between the two given colours as the background of
        // main_time_card.
        RevelyGradient
                .linear()
                .colors(intArrayOf(Color.parseColor("#209C27B0"), Color.parseColor("#20BA68C8")))
                .onBackgroundOf(main_time_card)

        // Must run before firstTimeAnimation or any sun/moon transition, since those read lateinit
        // Animation fields and would throw if the fields were still unset.
        intializeAnimation()

        calendar = Calendar.getInstance()
        chipsCalendar = Calendar.getInstance()

        alarmCalendar = Calendar.getInstance()
        // The date parts are needed because setChipText uses them before updateAlarmList first
        // refreshes them.
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        day = calendar.get(Calendar.DAY_OF_MONTH)
        chosenMinutes = calendar.get(Calendar.MINUTE)
        chosenHours = calendar.get(Calendar.HOUR_OF_DAY)

        // firstTimeAnimation depends on chosenHours set just above. The chip and alarm calls
        // follow the usual count, labels, alarms order.
        firstTimeAnimation()
        updateTime()
        setChipsNumber()
        setChipText()
        updateAlarmList()
        chipsonCancelClickLisetner()


        main_time_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // calendar is the launch time until an AM/PM toggle moves it, so the dialog may
                // open at a shifted alarm time.
                mHour = calendar.get(Calendar.HOUR_OF_DAY)
                mMinute = calendar.get(Calendar.MINUTE)
                // The last argument false asks for a 12-hour picker. The chosen time comes back
                // through onTimeSet on this activity.
                TimePickerDialog(this@MainActivity,
                        this@MainActivity, mHour, mMinute,
                        false)
                        .show()
            }
        })


        am_pm_Button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The scene swaps on every press, whatever hour results.
                if (isSun) {
                    sunToMoon()
                } else {
                    moonToSun()
                }

                // chosenHours moves with the alarms, so updateAlarmList keeps the toggle.
                chosenHours = (chosenHours + 12) % 24
                // The branch follows the button's own text, which updateTime last set from
                // chosenHours.
                if (am_pm_Button.text == "AM") {
                    am_pm_Button.text = "PM"
                    for (alarm in alarmsArray) {
                        // Going through calendar makes the hour wrap mod 24, so 20 + 12 gives 8.
                        // This also moves calendar's date. The chip labels are left as they are.
                        calendar.set(year, month, day, alarm.hour, alarm.minute)
                        calendar.add(Calendar.HOUR_OF_DAY, 12)
                        alarm.hour = calendar.get(Calendar.HOUR_OF_DAY)

                    }
                } else {
                    am_pm_Button.text = "AM"
                    for (alarm in alarmsArray) {
                        calendar.set(year, month, day, alarm.hour, alarm.minute)
                        calendar.add(Calendar.HOUR_OF_DAY, -12)
                        alarm.hour = calendar.get(Calendar.HOUR_OF_DAY)
                    }
                }

            }
        })

        done_Button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setupAlarms()
                with(done_Button) {
                    // Shows a success snackbar anchored to done_Button.
                    Light.success(this, "Done setting alarms", Snackbar.LENGTH_SHORT).show()

                }
                val handler = Handler()
                // Waits one second after the alarm intents start before trying to show the
                // interstitial.
                handler
                        .postDelayed( object: Runnable{
                            override fun run() {
                                if (mInterstitialAd.isLoaded) {
                                    mInterstitialAd.show()
                                } else {
                                    Log.d("MainActiity", "The interstitial wasn't loaded yet.")
                                }
                            }
                        }, 1000)

            }
        })

        repeating_time_seekBar.onProgressChangedListener = object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float,
                                           fromUser: Boolean) {
                // Singular text only for exactly one alarm, e.g. "1 alarm" but "3 alarms".
                if (progress == 1) {
                    number_of_alarms_textView.text = progress.toString() + " alarm"
                } else {
                    number_of_alarms_textView.text = progress.toString() + " alarms"
                }

                // Changing the count rebuilds chips, labels and alarms. Any chips deleted earlier
                // come back.
                setChipsNumber()
                setChipText()
                updateAlarmList()
            }

            override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {



            }

            override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float,
                                              fromUser: Boolean) {



            }
        }

        time_between_seekBar.onProgressChangedListener = object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float,
                                           fromUser: Boolean) {
                if (progress == 1) {
                    time_between_of_alarms_textView.text = progress.toString() + " min"
                } else if (progress == 60) {
                    time_between_of_alarms_textView.text = "1 hour"
                } else {
                    time_between_of_alarms_textView.text = progress.toString() + " mins"
                }

                setChipsNumber()
                setChipText()
                updateAlarmList()

            }

            override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {

            }

            override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float,
                                              fromUser: Boolean) {

            }
        }


    }

    private fun updateTime() {
        // Pads the minutes to two digits, e.g. 7 becomes "07", so 9:07 is not shown as 9:7.
        chosenMinutesString = if (chosenMinutes < 10) "0$chosenMinutes" else chosenMinutes.toString()
        // Hour 0 is shown as 12 with "AM", hour 12 with "PM"; hours over 12 have 12 taken off.
        if (chosenHours > 12) {
            main_time_button.text = (chosenHours - 12).toString() + ":" + chosenMinutesString
            am_pm_Button.text = "PM"
        } else if (chosenHours == 0) {
            main_time_button.text = "12:$chosenMinutesString"
            am_pm_Button.text = "AM"
        } else {
            main_time_button.text = chosenHours.toString() + ":" + chosenMinutesString
            am_pm_Button.text = if (chosenHours == 12) "PM" else "AM"
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        return if (id == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)

    }


    /**
     * hours arrives as 0–23 from the dialog, whatever mode the picker shows.
     */
    override fun onTimeSet(view: TimePicker?, hours: Int, minutes: Int) {
        chosenHours = hours
        chosenMinutes = minutes

        updateTime()
        setChipsNumber()
        setChipText()
        updateAlarmList()


        // Daytime is 5:00 to 17:59
        if (hours in 5..17) {
            // Each transition runs only when the scene differs, so choosing a second daytime hour
            // does not replay the sunrise.
            if (!isSun) {
                moonToSun()
            }
        } else {
            if (isSun) {
                sunToMoon()
            }
        }


    }


    /**
     * Shows the first n chips for a seek bar value n from 1 to 5 and lists them in chipsArray. Any
     * other value leaves chipsArray empty and the visibilities unchanged.
     */
    private fun setChipsNumber() {
        chipsArray.clear()
        if (repeating_time_seekBar.progress == 1) {
            chip1.visibility = View.VISIBLE
            chip2.visibility = View.GONE
            chip3.visibility = View.GONE
            chip4.visibility = View.GONE
            chip5.visibility = View.GONE
            chipsArray.add(chip1)
        } else if (repeating_time_seekBar.progress == 2) {
            chip1.visibility = View.VISIBLE
            chip2.visibility = View.VISIBLE
            chipsArray.add(chip1)
            chipsArray.add(chip2)
            chip3.visibility = View.GONE
            chip4.visibility = View.GONE
            chip5.visibility = View.GONE
        } else if (repeating_time_seekBar.progress == 3) {
            chip1.visibility = View.VISIBLE
            chip2.visibility = View.VISIBLE
            chip3.visibility = View.VISIBLE
            chipsArray.add(chip1)
            chipsArray.add(chip2)
            chipsArray.add(chip3)
            chip4.visibility = View.GONE
            chip5.visibility = View.GONE
        } else if (repeating_time_seekBar.progress == 4) {
            chip1.visibility = View.VISIBLE
            chip2.visibility = View.VISIBLE
            chip3.visibility = View.VISIBLE
            chip4.visibility = View.VISIBLE
            chipsArray.add(chip1)
            chipsArray.add(chip2)
            chipsArray.add(chip3)
            chipsArray.add(chip4)
            chip5.visibility = View.GONE
        } else if (repeating_time_seekBar.progress == 5) {
            chip1.visibility = View.VISIBLE
            chip2.visibility = View.VISIBLE
            chip3.visibility = View.VISIBLE
            chip4.visibility = View.VISIBLE
            chip5.visibility = View.VISIBLE
            chipsArray.add(chip1)
            chipsArray.add(chip2)
            chipsArray.add(chip3)
            chipsArray.add(chip4)
            chipsArray.add(chip5)
        }

        // chipsArray was just rebuilt, so the delete listeners are attached again to the chips it
        // now holds.
        chipsonCancelClickLisetner()

    }

    /**
     * A delete removes the chip and the alarm at the same index, so the two lists stay aligned.
     * The last remaining chip cannot be deleted and gives a toast instead.
     */
    private fun chipsonCancelClickLisetner() {
        for (chip in chipsArray) {
            chip.setOnDeleteClicked(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (chipsArray.size == 1) {
                        Toast.makeText(this@MainActivity, "You need at least one alarm", Toast.LENGTH_SHORT).show()
                    } else {
                        chip.visibility = View.GONE
                        // The index must be looked up before the chip leaves chipsArray, otherwise
                        // the lookup would not find it.
                        alarmsArray.remove(alarmsArray[deletedChipNumber(chip)])
                        chipsArray.remove(chip)
                    }
                }
            }
            )
        }
    }

    /**
     * Finds the position by comparing label text, so with two equal labels the earlier index is
     * returned.
     */
    fun deletedChipNumber(chip: ChipView): Int {
        var counter = 0
        for(viewChip in chipsArray){
            if (viewChip.label.toString() == chip.label.toString()) {
                return counter
            }
            counter++
        }
        // A chip with no matching label maps to index 0.
        return  0
    }

    /**
     * Rebuilds alarmsArray from the start time, stepping by the gap through a Calendar so that
     * times roll past the hour and past midnight.
     */
    fun updateAlarmList() {

        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        day = calendar.get(Calendar.DAY_OF_MONTH)

        // Seconds are not reset by this call, but only the hour and minute are read back.
        alarmCalendar.set(year, month, day, chosenHours, chosenMinutes)
        val timeBetweenAlarmInt = time_between_seekBar.progress
        var counter = 0
        alarmsArray.clear()
        // As a do-while loop it adds at least one alarm, making max(1, count) in all. Example:
        // start 23:55, gap 10, count 3 gives 23:55, 0:05 and 0:15.
        do {
            val hour = alarmCalendar.get(Calendar.HOUR_OF_DAY)
            val minute = alarmCalendar.get(Calendar.MINUTE)
            // counter equals the list size here, so this inserts at the end.
            alarmsArray.add(counter, Alarm(hour, minute))
            alarmCalendar.add(Calendar.MINUTE, timeBetweenAlarmInt)
            counter++
        } while (counter + 1 <= repeating_time_seekBar.progress)


    }

    fun setupAlarms() {

        // Each further alarm is sent 500 ms after the one before it, up to five alarms. Each
        // block takes its alarm when it is posted, so a later count change or deleted chip can't
        // shift or remove it.
        val firstAlarm = alarmsArray[0]
        // EXTRA_SKIP_UI asks the clock app to store the alarm without opening its own screen.
        startActivity(Intent(AlarmClock.ACTION_SET_ALARM).apply {
            putExtra(AlarmClock.EXTRA_HOUR, firstAlarm.hour)
            putExtra(AlarmClock.EXTRA_MINUTES, firstAlarm.minute)
            putExtra(AlarmClock.EXTRA_SKIP_UI, true)
        })

        if (alarmsArray.size >= 2) {
            val handler = Handler()
            val secondAlarm = alarmsArray[1]
            handler
                    .postDelayed({
                        startActivity(Intent(AlarmClock.ACTION_SET_ALARM).apply {
                            putExtra(AlarmClock.EXTRA_HOUR, secondAlarm.hour)
                            putExtra(AlarmClock.EXTRA_MINUTES, secondAlarm.minute)
                            putExtra(AlarmClock.EXTRA_SKIP_UI, true)

                        })

                    }, 500)

        }

        if (alarmsArray.size >= 3) {
            val handler = Handler()
            val alarm = alarmsArray[2]
            handler
                    .postDelayed({
                        startActivity(Intent(AlarmClock.ACTION_SET_ALARM).apply {
                            putExtra(AlarmClock.EXTRA_HOUR, alarm.hour)
                            putExtra(AlarmClock.EXTRA_MINUTES, alarm.minute)
                            putExtra(AlarmClock.EXTRA_SKIP_UI, true)
                        })
                    }, 1000)
        }
        if (alarmsArray.size >= 4) {
            val handler = Handler()
            val alarm = alarmsArray[3]
            handler
                    .postDelayed({
                        startActivity(Intent(AlarmClock.ACTION_SET_ALARM).apply {
                            putExtra(AlarmClock.EXTRA_HOUR, alarm.hour)
                            putExtra(AlarmClock.EXTRA_MINUTES, alarm.minute)
                            putExtra(AlarmClock.EXTRA_SKIP_UI, true)
                        })
                    }, 1500)
        }
        if (alarmsArray.size >= 5) {
            val handler = Handler()
            val alarm = alarmsArray[4]
            handler
                    .postDelayed({
                        startActivity(Intent(AlarmClock.ACTION_SET_ALARM).apply {
                            putExtra(AlarmClock.EXTRA_HOUR, alarm.hour)
                            putExtra(AlarmClock.EXTRA_MINUTES, alarm.minute)
                            putExtra(AlarmClock.EXTRA_SKIP_UI, true)
                        })
                    }, 2000)
        }

    }

    /**
     * Labels each listed chip with its alarm time in 12-hour form, using the same start time and
     * gap as updateAlarmList.
     */
    private fun setChipText() {
        chipsCalendar.set(year, month, day, chosenHours, chosenMinutes)
        var minutes: Int

        val timeBetweenAlarmInt = time_between_seekBar.progress

        for (chip in chipsArray) {
            // Calendar.HOUR runs 0–11, so both midnight and noon read 0 and are shown as 12. For
            // example, 13:05 with a 60-minute gap gives "1:05", then "2:05".
            var hour = chipsCalendar.get(Calendar.HOUR)
            minutes = chipsCalendar.get(Calendar.MINUTE)
            if (hour == 0)
                hour = 12

            if (minutes < 10) {
                chip.setLabel("$hour:0$minutes")
            } else {
                chip.setLabel("$hour:$minutes")
            }


            // Advancing after the label means the first chip shows the start time itself.
            chipsCalendar.add(Calendar.MINUTE, timeBetweenAlarmInt)


        }
    }

    /**
     * Plays a circular reveal of reveal_layout on API 21 and later, where createCircularReveal
     * exists. On older versions nothing happens.
     */
    private fun createACircle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            val cx = done_Button.getRight() - 100
            val cy = done_Button.getBottom() - 100

            // The layout's diagonal is the longest distance inside it, so a circle of this radius
            // covers the whole layout from any centre within it.
            val finalRadius = Math.hypot(main_constrain.getWidth().toDouble(), main_constrain.getHeight().toDouble()).toInt()

            val anim = ViewAnimationUtils.createCircularReveal(reveal_layout, cx, cy, 0f, finalRadius.toFloat())

            anim.duration = 500
            reveal_layout.setVisibility(View.VISIBLE)
            anim.start()
        }
    }


    /**
     * Loads each animation once from resources. The transitions reuse these instances across views
     * and across repeated toggles.
     */
    fun intializeAnimation() {
        fadeOut = AnimationUtils.loadAnimation(applicationContext, R.anim.fadeout)
        fadeIn = AnimationUtils.loadAnimation(applicationContext, R.anim.fadein)
        moonDownAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.moon_down_anim)
        moonUpAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.moon_up_anim)
        sunUpAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.up_anim)
        sunDownAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.sun_down_anim)
        backFadeIn = AnimationUtils.loadAnimation(applicationContext, R.anim.background_fadein)
        backFadeOut = AnimationUtils.loadAnimation(applicationContext, R.anim.background_fade_out)

    }


    private fun sunriseAnimation() {
        this.mountains.startAnimation(fadeOut)
        this.mountains_light.startAnimation(fadeIn)
        this.sun.startAnimation(sunUpAnim)
        // fillAfter keeps the sun at its end position after the animation instead of snapping
        // back.
        sunUpAnim.fillAfter = true
        // Loads a fresh background fade-in each time instead of reusing the instance loaded at
        // start-up.
        backFadeIn = AnimationUtils.loadAnimation(applicationContext, R.anim.background_fadein)
        this.yellow_back.startAnimation(backFadeIn)
        isSun = true


        ReColor(this).setStatusBarColor(null, "ce5c00", 600)
    }

    /**
     * Lowers the moon into view, holds it there through fillAfter, tints the status bar and marks
     * the scene as night.
     */
    private fun MoonAnimation() {
        this.moon.startAnimation(moonDownAnimation)
        moonDownAnimation.fillAfter = true
        ReColor(this).setStatusBarColor(null, "514564", 600)
        isSun = false
    }

    /**
     * The moon rises out of view while the sunrise plays on the other views.
     */
    private fun moonToSun() {
        this.moon.startAnimation(moonUpAnimation)
        sunriseAnimation()


    }

    /**
     * Reverses sunriseAnimation by swapping the mountain fades, lowering the sun, bringing in the
     * moon and fading out the yellow background.
     */
    private fun sunToMoon() {
        this.mountains.startAnimation(fadeIn)
        this.mountains_light.startAnimation(fadeOut)
        this.sun.startAnimation(sunDownAnim)
        sunDownAnim.fillAfter = true
        MoonAnimation()
        this.yellow_back.startAnimation(backFadeOut)
    }

    /**
     * Uses the same 5–17 hour day range as onTimeSet, applied to the launch time.
     */
    private fun firstTimeAnimation() {
        if (chosenHours in 5..17) {
            sunriseAnimation()
        } else {
            MoonAnimation()
        }
    }

}
