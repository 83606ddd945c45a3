/*
 * Runnable with three jobs chosen by action. Action 0 shows MainActivity's renewal prompt for i
 * days left, where buy starts an order and cancel dismisses. Action 1 reports i as the failure
 * reason to a font callback. Any other value moves a ProxyDesign pager to page i.
 */
package com.github.kr328.clash

import android.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.github.kr328.clash.design.ProxyDesign

class RenewalPromptOrRelay(
    private val target: Any,
    private val i: Int,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                val activity = target as MainActivity
                // The title shows the days left, for example "套餐不足2天" when i is 2.
                AlertDialog.Builder(activity)
                    .setTitle("套餐不足" + i + "天")
                    .setMessage("是否跳转购买页面")
                    .setPositiveButton("立即购买", LoginOrBuyListener(activity, 2))
                    .setNegativeButton("取消", DismissListener(0))
                    .show()
            }

            1 -> (target as ResourcesCompat.FontCallback).onFontRetrievalFailed(i)
            else -> if (i > 0) {
                (target as ProxyDesign).binding.pagesView.setCurrentItem(i, false)
            }
        }
    }

    /**
     * Pager case: page 0 or below leaves the pager where it is.
     */
    constructor(i: Int, design: ProxyDesign) : this(design, i, 2)
}
