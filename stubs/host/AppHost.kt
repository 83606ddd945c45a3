// Stand-in for the Android device: Robolectric hosts the app. This is the start (see README): it starts
// the account server stand-in on this machine, launches MainActivity through its launcher intent, and
// prints what the main screen shows.
package stubs

import android.app.AlertDialog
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
        repeat(20) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("== main screen ==")
        texts(activity.window.decorView).forEach(::println)
        (ShadowAlertDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let {
            println("== dialog: ${shadowOf(it).title} ==")
            texts(it.window!!.decorView).forEach(::println)
        }
        ShadowToast.getTextOfLatestToast()?.let { println("== toast: $it ==") }
        server.stop()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
