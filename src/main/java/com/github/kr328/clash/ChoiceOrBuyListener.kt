/*
 * Dialog click handler whose job depends on action. Actions 0 and 1 store the clicked index into a
 * shared Ref.IntRef for the dialog's owner to read later. Any other value creates a purchase order
 * for AboutActivity: it posts the same fields as MainActivity.createPurchaseOrder, builds the
 * request by hand, and passes the answer to LogoutOrOrderCallback action 1.
 */
package com.github.kr328.clash

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import okhttp3.FormBody
import okhttp3.Request

class ChoiceOrBuyListener(
    private val action: Int,
    private val target: Any
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        when (action) {
            // For actions 0 and 1 the target must be an IntRef, or the cast throws; i is the
            // position of the clicked item.
            0 -> (target as Ref.IntRef).element = i
            1 -> (target as Ref.IntRef).element = i
            else -> {
                val activity = target as AboutActivity
                activity.showToast("创建订单中...")
                // Reads the stored account the same way BaseActivity.account does, so it is empty
                // when nobody has signed in, and the order is still sent.
                val token = activity.prefs.getString("account", "") ?: ""
                val formBodyBuilder = FormBody.Builder()
                formBodyBuilder.add("account", token)
                formBodyBuilder.add("amount", "40")
                formBodyBuilder.add("currency", "HKD")
                formBodyBuilder.add("deviceType", "Android")
                formBodyBuilder.add("invitor", "inviter@mail.example")
                formBodyBuilder.add("returnUrl", "app://alipay")
                formBodyBuilder.add("sealSetType", "5")
                val formBody = formBodyBuilder.build()
                val requestBuilder = Request.Builder()
                    .url("http://api.service.example:8080/v3/createOrder")
                    .method("POST", formBody)
                requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded")
                val request = requestBuilder.build()
                // LogoutOrOrderCallback action 1 passes the body to OrderResponseOrEmojiLoad
                // action 2, which opens the payUrl on success.
                activity.client.newCall(request).enqueue(LogoutOrOrderCallback(activity, 1))
            }
        }
    }
}
