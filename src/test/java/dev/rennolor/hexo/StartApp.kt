/*
 * Builds the start intent first, sets up its activity and runs the main looper for two seconds. It
 * then prints the visible view tree and draws the decor view into a bitmap.
 */
package dev.rennolor.hexo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does (HexoApplication, then the manifest's launcher activity, or the
 * activity named by -Dactivity=...), prints what the screen shows and writes a PNG of it. Not part
 * of the test run: README has the command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // A blank -Dactivity value counts as unset and falls back to the launcher intent.
        val intent = System.getProperty("activity")?.takeIf { it.isNotBlank() }
            ?.let { Intent().setClassName(context, it) }
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // Lets posted and delayed main-thread work from the first two seconds run before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val screen = activity.window.decorView
        println("Screen: ${activityClass.name}")
        printViews(screen, "  ")

        // Sized by the decor view after layout; the GraphicsMode annotation makes the drawing
        // real.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/screen.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
        stopKoin()
    }

    private fun printViews(view: View, indent: String) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown) return
        // Ids from resources have a nonzero top byte; ids without one are not looked up and print
        // as "-".
        val id = if (view.id != View.NO_ID && view.id ushr 24 != 0) {
            view.resources.getResourceEntryName(view.id)
        } else {
            null
        }
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        // Only views with an id or text print, one per line as class, id or "-", then quoted text;
        // each level of children indents two more spaces.
        if (id != null || text != null) {
            println("$indent${view.javaClass.simpleName} ${id ?: "-"}${text?.let { " \"$it\"" } ?: ""}")
        }
        if (view is ViewGroup) {
            (0 until view.childCount).forEach { printViews(view.getChildAt(it), "$indent  ") }
        }
    }
}
