/*
 * Robolectric tests drive MainActivity as a user would: they pick times through the time picker,
 * move the seek bars, press chip delete icons and buttons. They then read back the labels, the
 * visible chips, the status bar colour and the SET_ALARM intents the activity starts. The helpers
 * wrap view lookup and main looper idling. Delayed work, such as the spaced alarm intents and the
 * colour animations, runs only when idle advances the looper's clock.
 */
package pro.cymevio

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.provider.AlarmClock
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.pchmn.materialchips.ChipView
import com.xw.repo.BubbleSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity, already
     * created, started and resumed by setup().
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun <T : View> view(id: Int) = activity.findViewById<T>(id)!!
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun shown() = text(R.id.main_time_button) + " " + text(R.id.am_pm_Button)
    /**
     * n counts from 1: chip(1) is R.id.chip1, and an n outside 1..5 throws.
     */
    private fun chip(n: Int) = view<ChipView>(listOf(R.id.chip1, R.id.chip2, R.id.chip3, R.id.chip4, R.id.chip5)[n - 1])
    /**
     * Hidden chips are skipped, so this lists the labels on screen in chip order.
     */
    private fun visibleChips() = (1..5).map(::chip).filter { it.visibility == View.VISIBLE }.map { it.label }
    private fun seek(id: Int, progress: Int) = view<BubbleSeekBar>(id).setProgress(progress)
    private fun click(id: Int) = view<View>(id).performClick()
    /**
     * idleFor moves the paused main looper's clock forward by ms and runs every task due by then.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Sets the time through the time button's picker, as a user does. */
    private fun pick(hour: Int, minute: Int) {
        click(R.id.main_time_button)
        // The time button must open a TimePickerDialog, or this cast throws.
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Presses Done and returns the alarms that its SET_ALARM intents set, as h:mm, in the order
     *  sent (Robolectric hands the intents back newest first). */
    private fun done(): List<String> {
        click(R.id.done_Button)
        // Two seconds covers the half-second spacing between alarms: three alarms go out at 0, 500
        // and 1000 ms.
        idle(2000)
        // generateSequence stops at the first null, so this drains every queued intent, and a
        // later call sees only newer ones.
        return generateSequence { shadowOf(activity).nextStartedActivity }.map {
            "%d:%02d".format(it.getIntExtra(AlarmClock.EXTRA_HOUR, -1), it.getIntExtra(AlarmClock.EXTRA_MINUTES, -1))
        }.toList().reversed()
    }

    @Test
    fun opensOnTheCurrentTime() {
        val now = System.currentTimeMillis()
        val format = SimpleDateFormat("h:mm a", Locale.US)
        // The clock may pass a minute boundary between launch and this read, so the previous
        // minute is accepted too.
        assertTrue(shown() in listOf(now - 60_000, now).map { format.format(Date(it)) })
        assertEquals(listOf(text(R.id.main_time_button)), visibleChips())
    }

    @Test
    fun pickingATimeShowsItAndItsScene() {
        pick(7, 50)
        // Lets the scene and status bar colour animations finish before the colour is read.
        idle(1000)
        assertEquals("7:50 AM", shown())
        assertEquals(listOf("7:50"), visibleChips())
        assertTrue(activity.isSun)
        assertEquals(Color.parseColor("#ce5c00"), activity.window.statusBarColor)

        pick(22, 5)
        idle(1000)
        assertEquals("10:05 PM", shown())
        assertFalse(activity.isSun)
        assertEquals(Color.parseColor("#514564"), activity.window.statusBarColor)
    }

    @Test
    fun countSeekBarSetsHowManyAlarms() {
        pick(7, 50)
        seek(R.id.repeating_time_seekBar, 3)
        assertEquals("3 alarms", text(R.id.number_of_alarms_textView))
        // The gap here is five minutes: 7:50, 7:55, 8:00.
        assertEquals(listOf("7:50", "7:55", "8:00"), visibleChips())
        seek(R.id.repeating_time_seekBar, 1)
        assertEquals("1 alarm", text(R.id.number_of_alarms_textView))
        assertEquals(listOf("7:50"), visibleChips())
    }

    @Test
    fun gapSeekBarSetsTheMinutesBetweenAlarms() {
        pick(7, 50)
        seek(R.id.repeating_time_seekBar, 3)
        seek(R.id.time_between_seekBar, 10)
        assertEquals("10 mins", text(R.id.time_between_of_alarms_textView))
        assertEquals(listOf("7:50", "8:00", "8:10"), visibleChips())
        seek(R.id.time_between_seekBar, 1)
        assertEquals("1 min", text(R.id.time_between_of_alarms_textView))
        seek(R.id.time_between_seekBar, 60)
        // One minute is singular, and 60 minutes shows as "1 hour".
        assertEquals("1 hour", text(R.id.time_between_of_alarms_textView))
    }

    @Test
    fun amPmMovesEveryAlarmByTwelveHoursAndLaterChangesKeepIt() {
        pick(7, 50)
        // The toggle moves 7:50 to 19:50, and the count change made afterwards keeps PM: 19:50,
        // 19:55, 20:00.
        click(R.id.am_pm_Button)
        assertEquals("PM", text(R.id.am_pm_Button))
        assertFalse(activity.isSun)
        seek(R.id.repeating_time_seekBar, 3)
        // done() drains the intents, so the second call sees only the second press's alarms.
        assertEquals(listOf("19:50", "19:55", "20:00"), done())
        click(R.id.am_pm_Button)
        assertEquals("AM", text(R.id.am_pm_Button))
        assertTrue(activity.isSun)
        assertEquals(listOf("7:50", "7:55", "8:00"), done())
    }

    @Test
    fun deleteIconRemovesAnAlarmButNotTheLast() {
        pick(7, 50)
        seek(R.id.repeating_time_seekBar, 3)
        // Child 1 of a ChipView is its delete icon; child 0 is the label.
        chip(2).getChildAt(1).performClick()
        assertEquals(listOf("7:50", "8:00"), visibleChips())
        assertEquals(listOf("7:50", "8:00"), done())

        // With 7:50 gone only 8:00 is left, so deleting the remaining chip is refused and a toast
        // is shown.
        chip(1).getChildAt(1).performClick()
        chip(3).getChildAt(1).performClick()
        assertEquals(listOf("8:00"), visibleChips())
        assertEquals("You need at least one alarm", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun doneSetsTheAlarmsHalfASecondApartThenShowsTheInterstitial() {
        pick(7, 50)
        seek(R.id.repeating_time_seekBar, 3)
        // The interstitial sits in a private field, read here by reflection.
        val ad = MainActivity::class.java.getDeclaredField("mInterstitialAd")
            .apply { isAccessible = true }.get(activity) as InterstitialAd
        val appListener = ad.adListener!!
        var opened = 0
        // Counts opens and forwards only onAdClosed to the app's listener, so the app still reacts
        // when the ad closes.
        ad.adListener = object : AdListener() {
            override fun onAdOpened() { opened++ }
            override fun onAdClosed() = appListener.onAdClosed()
        }
        // Runs work already posted to the main looper without moving the clock.
        idle(0)

        click(R.id.done_Button)
        // The first alarm goes out on the click itself; the null below shows the next one waits.
        val first = shadowOf(activity).nextStartedActivity
        assertEquals(AlarmClock.ACTION_SET_ALARM, first.action)
        assertEquals(7, first.getIntExtra(AlarmClock.EXTRA_HOUR, -1))
        assertEquals(50, first.getIntExtra(AlarmClock.EXTRA_MINUTES, -1))
        assertTrue(first.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, false))
        assertNull(shadowOf(activity).nextStartedActivity)
        idle(500)
        assertEquals(55, shadowOf(activity).nextStartedActivity.getIntExtra(AlarmClock.EXTRA_MINUTES, -1))
        assertEquals(0, opened)
        idle(500)
        // 7:50 plus two five-minute steps is 8:00. After the last alarm the snackbar appears and
        // the ad opens exactly once. isLoaded is true again, so a load finished after show cleared
        // it.
        assertEquals(8, shadowOf(activity).nextStartedActivity.getIntExtra(AlarmClock.EXTRA_HOUR, -1))
        assertEquals("Done setting alarms", text(android.support.design.R.id.snackbar_text))
        assertEquals(1, opened)
        assertTrue(ad.isLoaded)
    }

    @Test
    fun menuHoldsSettings() {
        val menu = RoboMenu(activity)
        // RoboMenu gives a menu the activity can inflate into, so its items can be looked up.
        activity.onCreateOptionsMenu(menu)
        val settings = menu.findItem(R.id.action_settings)
        assertEquals("Settings", settings.title)
        // True means the activity handled the Settings item.
        assertTrue(activity.onOptionsItemSelected(settings))
    }

    @Test
    fun aRunPastMidnightWraps() {
        pick(23, 55)
        seek(R.id.repeating_time_seekBar, 3)
        // The run crosses midnight: chips use 12-hour labels, and the intents carry hour 0.
        assertEquals(listOf("11:55", "12:00", "12:05"), visibleChips())
        assertEquals(listOf("23:55", "0:00", "0:05"), done())
    }

    @Test
    fun noonIsPmAndMidnightIsAm() {
        // pick takes 24-hour hours: 12 shows as 12 PM, and 0 shows as 12 AM.
        pick(12, 30)
        assertEquals("12:30 PM", shown())
        pick(0, 7)
        assertEquals("12:07 AM", shown())
    }
}
