/*
 * Handles the confirm button of a mode choice by reading the index stored in the shared ref. It
 * launches the switch to global mode for 0 and to rule mode for 1, on the activity's scope.
 */
package com.github.kr328.clash

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class ModeConfirmListener(
    private val ref: Ref.IntRef,
    private val activity: MainActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        val selected = ref.element
        // Any index other than 0 or 1 launches nothing.
        if (selected != 0) {
            if (selected == 1) {
                activity.launch(block = SwitchToRuleModeTask(activity))
            }
        } else {
            activity.launch(block = SwitchToGlobalModeTask(activity))
        }
    }
}
