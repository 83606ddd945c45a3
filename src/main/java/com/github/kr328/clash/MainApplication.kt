/*
 * Process start-up. It stores the application instance for code that has no Context of its own,
 * and registers the single Broadcasts receiver that tracks whether the core is running. It also
 * sets up EmojiCompat with a loader that fetches the font metadata through
 * OrderResponseOrEmojiLoad action 1.
 */
package com.github.kr328.clash

import android.app.Application
import androidx.emoji2.text.EmojiCompat
import com.github.kr328.clash.remote.Broadcasts
import com.github.kr328.clash.remote.Remote
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        Remote.broadcasts = Broadcasts().apply { register(this@MainApplication) }
        EmojiCompat.init(object : EmojiCompat.Config(EmojiCompat.MetadataRepoLoader { callback ->
            val executor = ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, LinkedBlockingQueue())
            OrderResponseOrEmojiLoad(this, callback, executor, 1).run()
        }) {})
    }

    companion object {
        lateinit var instance: MainApplication
    }
}
