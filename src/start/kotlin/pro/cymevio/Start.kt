package pro.cymevio

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.pchmn.materialchips.ChipView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Starts the app under Robolectric, the host here, as a phone would, prints what its screen
 * shows and writes a picture of it to target/screen.png. Not a test: the README's start command
 * runs it through main.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        // Robolectric starts the animations before the first layout, where a device does after
        // it: reset them, so that the sun's and moon's moves are measured on the next frame.
        for (id in listOf(R.id.sun, R.id.moon)) activity.findViewById<View>(id)!!.animation?.reset()
        // A second of frames, as a device draws them; Robolectric leaves the drawing time at 0.
        val attachInfo = ReflectionHelpers.getField<Any>(screen, "mAttachInfo")
        repeat(20) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis())
            screen.draw(Canvas(picture))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }

        fun text(id: Int) = activity.findViewById<TextView>(id)!!.text
        println("Time: ${text(R.id.main_time_button)} ${text(R.id.am_pm_Button)}")
        println("Alarms: ${text(R.id.number_of_alarms_textView)}, ${text(R.id.time_between_of_alarms_textView)} apart")
        val chips = listOf(R.id.chip1, R.id.chip2, R.id.chip3, R.id.chip4, R.id.chip5)
            .map { activity.findViewById<ChipView>(it)!! }.filter { it.visibility == View.VISIBLE }
        println("Chips: ${chips.joinToString { it.label }}")
        println("Picture: ${File("target/screen.png").absolutePath}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
