/*
 * Selects a member of a selector group by the name before "·"; for example "HK01 · fast" becomes
 * "HK01".
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

// 只取名称中“·”之前的部分作为节点名
internal suspend fun IClashManager.patchProxySelector(
    selectorName: String,
    name: String,
) {
    patchSelector(selectorName, name.split("·")[0].trim())
}
