/*
 * Dialog click handler that dismisses the dialog for action 0 and does nothing for any other
 * action.
 */
package com.github.kr328.clash

import android.content.DialogInterface

class DismissListener(
    private val action: Int
) : DialogInterface.OnClickListener {
    /**
     * The index i of the clicked button is ignored.
     */
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        when (action) {
            0 -> dialogInterface.dismiss()
            else -> {}
        }
    }

    private fun onClickToast(dialogInterface: DialogInterface, i: Int) {}
}
