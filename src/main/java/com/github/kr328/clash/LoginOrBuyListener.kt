/*
 * Button handler for MainActivity's notice dialogs. Action 0 opens AboutActivity, and every other
 * value starts a purchase order through createPurchaseOrder.
 */
package com.github.kr328.clash

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.widget.Toast

class LoginOrBuyListener(
    private val activity: MainActivity,
    private val action: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        when (action) {
            0 -> {
                // If the activity fails to start, the error is logged and shown as a toast with
                // the exception's message, so the click does not crash the app.
                try {
                    activity.startActivity(Intent(activity, AboutActivity::class.java))
                } catch (e: Exception) {
                    Log.e("MainActivity", "跳转到登录页面失败", e)
                    Toast.makeText(activity, "跳转失败: " + e.message, Toast.LENGTH_SHORT).show()
                }
            }
            1 -> activity.createPurchaseOrder()
            else -> activity.createPurchaseOrder()
        }
    }
}
