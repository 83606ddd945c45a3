package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.widget.Toast
import com.github.kr328.clash.design.ui.ToastDuration

abstract class Design(val context: Context) {
    abstract val root: View

    fun showToast(message: CharSequence, duration: ToastDuration, configure: Toast.() -> Unit) {
        val length = if (duration == ToastDuration.Short) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
        Toast.makeText(context, message, length).apply(configure).show()
    }
}
