/*
 * Runs the real launch path under Robolectric. It checks that the launcher intent points at
 * SplashActivity, builds that screen and checks its name and version texts. It then advances the
 * main looper past the splash delay and checks that MainActivity was started next. MainActivity is
 * built from that very intent, and its window is drawn into a bitmap saved as PNG. The start needs
 * the androidx startup provider installed first, or initializers declared in the manifest would
 * not have run.
 */
package com.sm.maptimeline

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.sm.maptimeline.activities.MainActivity
import com.sm.maptimeline.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start: the launcher intent opens the splash, which opens the main screen. It is also the
 * README's start command: it prints the screen reached and saves a PNG of it in target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun launcherOpensSplashThenMainScreen() {
        // The system runs the manifest's providers at process start; Robolectric leaves it to us.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.sm.maptimeline.androidx-startup")
        val app = RuntimeEnvironment.getApplication()
        // The non-null assertion fails the test at once if the manifest declares no launcher
        // activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertEquals("Map Timeline", splash.findViewById<TextView>(R.id.tvSplashName).text.toString())
        assertEquals("1.0", splash.findViewById<TextView>(R.id.tvAppVersion).text.toString())
        // Two seconds covers the splash's one-second postDelayed, so idleFor runs the runnable
        // that starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        // nextStartedActivity consumes the recorded start, so it must be the first screen the
        // splash opened.
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // Built from the captured intent, so MainActivity receives exactly what the splash sent.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        println("Screen reached: " + main.javaClass.simpleName)
        savePng(main, File("target/start-screen.png"))
    }

    private fun savePng(activity: Activity, file: File) {
        val root: View = activity.window.decorView
        // EXACTLY specs force the decor view to the bitmap's size, so measuring, layout and
        // drawing all match the 1080 by 1920 canvas.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Creates target/ if it is missing; use closes the stream even if compress throws.
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }
}
