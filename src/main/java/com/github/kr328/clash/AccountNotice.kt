/*
 * Shows one account notice chosen by action, and must run on the UI thread. Action 0 shows an
 * expiry dialog whose button starts a purchase order, 1 shows a long toast, and any other value
 * shows a login dialog that cannot be cancelled and whose button opens AboutActivity.
 */
package com.github.kr328.clash

import android.app.AlertDialog
import android.widget.Toast

class AccountNotice(
    private val activity: MainActivity,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> AlertDialog.Builder(activity)
                .setTitle("已过期")
                .setMessage("需要购买，跳转购买页面")
                .setPositiveButton("立即购买", LoginOrBuyListener(activity, 1))
                .show()

            1 -> Toast.makeText(activity, "设备异常，请重新下载", Toast.LENGTH_LONG).show()
            else -> AlertDialog.Builder(activity)
                .setTitle("未登录")
                .setMessage("需要登录，请前往登录页面进行登录")
                .setPositiveButton("立即登录", LoginOrBuyListener(activity, 0))
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .show()
        }
    }
}
