/*
 * Handles the confirm button by taking the proxy name at the index stored in the shared ref and
 * launching its selection on the activity's scope.
 */
package com.github.kr328.clash

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class ProxyConfirmListener(
    private val activity: MainActivity,
    private val list: List<*>,
    private val ref: Ref.IntRef
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // The ref must hold a valid index and the item there must be a String, or the click
        // throws.
        val str = list[ref.element] as String
        activity.launch(block = SelectProxyTask(activity, str))
    }
}
