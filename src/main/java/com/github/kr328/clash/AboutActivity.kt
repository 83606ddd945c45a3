/*
 * Builds a plain account screen in code: a text field prefilled with the stored account, and one
 * button for each entry of a label-to-action list. Signing in only stores the trimmed text locally
 * under "account". Buying opens a confirm dialog whose positive button hands this activity to
 * ChoiceOrBuyListener. Logout posts to the server, and LogoutOrOrderCallback clears the stored
 * account on any HTTP answer.
 */
package com.github.kr328.clash

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val field = EditText(this).apply {
            hint = "账号"
            setText(account)
        }
        // Buttons appear in the order of this list, and the sign-in lambda reads the field when it
        // is clicked, not when it is built.
        val actions = listOf<Pair<String, () -> Unit>>(
            "登录" to { signIn(field.text.toString().trim()) }, "购买套餐" to ::buy, "退出登录" to ::logout
        )
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(field)
            actions.forEach { (label, action) ->
                addView(Button(context).apply {
                    text = label
                    setOnClickListener { action() }
                })
            }
        })
    }

    private fun signIn(account: String) {
        // Input that is empty or only whitespace stores nothing and shows a toast.
        if (account.isEmpty()) return showToast("请输入账号")
        prefs.edit().putString("account", account).apply()
        showToast("登录成功")
    }

    private fun buy() {
        // Action 2 makes ChoiceOrBuyListener cast its target to AboutActivity and post the order
        // request.
        AlertDialog.Builder(this)
            .setTitle("购买套餐")
            .setMessage("是否跳转购买页面")
            .setPositiveButton("确认", ChoiceOrBuyListener(2, this))
            .setNegativeButton("取消", null)
            .show()
    }

    private fun logout() {
        api("logout", "account" to account).enqueue(LogoutOrOrderCallback(this, 0))
    }
}
