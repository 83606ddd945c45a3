package com.github.kr328.clash

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class MainActivityLambda8(
    private val ref: Ref.IntRef,
    private val activity: MainActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        val selected = ref.element
        if (selected != 0) {
            if (selected == 1) {
                activity.launch(block = MainActivitySwitchToRuleMode1(activity))
            }
        } else {
            activity.launch(block = MainActivitySwitchToGlobalMode1(activity))
        }
    }
}
