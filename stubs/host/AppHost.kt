// Stand-in for the Android device: Robolectric hosts the app. The start: runs the account server
// stand-in, launches MainActivity by its launcher intent and prints the main screen.
package stubs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.kr328.clash.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        System.setProperty("api.host", "127.0.0.1")
        val server = AccountServer()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Unlike a device, whose main looper runs posted work continuously, Robolectric's main
        // looper runs queued work only when idled, so this loop flushes it every 100 ms for about
        // two seconds.
        repeat(20) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("== main screen ==\n" + texts(activity.window.decorView).joinToString("\n"))
        ShadowAlertDialog.getLatestAlertDialog()?.let { println("== dialog ==\n" + texts(it.window!!.decorView).joinToString("\n")) }
        ShadowToast.getTextOfLatestToast()?.let { println("== toast: $it") }
        server.stop()
    }
}

fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
