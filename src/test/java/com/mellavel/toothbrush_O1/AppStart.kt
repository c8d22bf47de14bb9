/*
 * Walks a fresh install from the launcher to the login screen and saves a numbered PNG of each
 * screen it reaches. First it restarts the backend replacement on the port that the app's bundled
 * code.dat asset names. LaunchActivity then starts the splash, whose dialog is confirmed. Next
 * come region selection and the region list, each child's result handed back to the screen that
 * started it. The shared `shot` counter numbers the files in the order that `show` is called.
 */
package com.mellavel.toothbrush_O1

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.mellavel.backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command: runs the backend replacement on the port that assets/code.dat names
 * and launches the app from the manifest's launcher, as Android would on a first run. It prints each
 * screen it reaches and writes a PNG of it to app/target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTestBase() {
    /**
     * True makes the base setup skip storing a region and the first-login flag, so the app shows
     * the splash dialog and region screens.
     */
    override val freshInstall = true
    private val out = File("target/start").apply { mkdirs() }
    private var shot = 0

    private fun show(activity: Activity, dialog: Dialog? = null) {
        val name = activity.javaClass.simpleName + if (dialog != null) " + " + dialog.javaClass.simpleName else ""
        val root = activity.window.decorView
        // A window not laid out yet can report 0 width or height, and Bitmap.createBitmap rejects
        // sizes below 1, so each side is kept at 1 or more.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.let { d: View ->
            canvas.drawColor(Color.argb(96, 0, 0, 0))
            canvas.save()
            // Centres the dialog: with a screen 1080 wide and a dialog 800 wide, it is drawn from
            // x = 140.
            canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
            d.draw(canvas)
            canvas.restore()
        }
        // The file name carries only the activity, so a screen shown with and without its dialog
        // differs only by its number prefix.
        val file = File(out, "${++shot}-${activity.javaClass.simpleName}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen $shot: $name -> ${file.absolutePath}")
    }

    @Test
    fun start() {
        // The base setup started a backend on a free port; it is stopped so that the port the app
        // reads from its asset can be bound instead.
        backend.stop()
        // Takes the digits after the first "localhost:" in the asset's text; the `!!` fails the
        // test if there is none.
        val port = Regex("localhost:(\\d+)").find(app.assets.open("code.dat").reader().readText())!!.groupValues[1]
        backend = Backend.start(port.toInt())
        println("Backend replacement on port $port")

        val launch = launch(LaunchActivity::class.java)
        val splash = follow(SplashActivity::class.java)
        waitUntil { ShadowDialog.getLatestDialog() != null }
        show(splash, ShadowDialog.getLatestDialog())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
        // The splash was started for a result by LaunchActivity, which acts on it only once this
        // result is handed back.
        returnResult(splash, launch)

        val region = follow(RegionSelectedActivity::class.java)
        show(region)
        click(region, R.id.choose_region)
        val list = follow(RegionListActivity::class.java)
        show(list)
        click(list, R.id.next)
        // The list's choice goes back to the region screen before its own next button is tapped,
        // and that screen's result then goes to the launcher.
        returnResult(list, region)
        click(region, R.id.next)
        returnResult(region, launch)

        show(follow(LoginActivity::class.java))
    }
}
