/*
 * Shows the stored account and the cached expiry text, read once at creation.
 */
package com.github.kr328.clash

import android.os.Bundle
import android.widget.TextView

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "账号: $account\n" + prefs.getString("expiry_time", "")
        })
    }
}
