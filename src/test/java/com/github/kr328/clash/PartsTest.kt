/*
 * Tests small runnables on their own: an emoji load that reports to its callback and shuts down
 * its executor, a font relay that passes a failure reason through, and a proxy page turner.
 */
package com.github.kr328.clash

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import com.github.kr328.clash.design.ProxyDesign
import java.util.concurrent.*
import org.junit.Assert.*
import org.junit.Test

class PartsTest : AppTest() {
    @Test
    fun emojiLoadingReportsItsResultAndEndsItsExecutor() {
        // The default EmojiCompat load has already failed here; the run below must report its own
        // failure exactly once.
        assertEquals(EmojiCompat.LOAD_STATE_FAILED, EmojiCompat.get().loadState)
        val failures = mutableListOf<Throwable?>()
        // This executor has at most one thread, and the run must shut it down.
        val executor = ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
        OrderResponseOrEmojiLoad(app, object : EmojiCompat.MetadataRepoLoaderCallback() {
            override fun onLoaded(metadataRepo: MetadataRepo) = Unit

            override fun onFailed(throwable: Throwable?) = failures.plusAssign(throwable)
        }, executor, 1).run()
        assertEquals(1, failures.size)
        assertTrue(executor.isShutdown)
    }

    @Test
    fun fontFailureReasonReachesTheCallback() {
        val reasons = mutableListOf<Int>()
        RenewalPromptOrRelay(object : ResourcesCompat.FontCallback() {
            override fun onFontRetrieved(typeface: Typeface) = Unit

            override fun onFontRetrievalFailed(reason: Int) = reasons.plusAssign(reason)
        }, -3, 1).run()
        assertEquals(listOf(-3), reasons)
    }

    @Test
    fun proxyPagesTurnOnlyToPagesAfterTheFirst() {
        val design = ProxyDesign(app, listOf("PROXY", "GLOBAL", "Netflix"))
        // With three groups, a run with 2 moves the pager to page 2, and a later run with 0 leaves
        // it there.
        RenewalPromptOrRelay(2, design).run()
        RenewalPromptOrRelay(0, design).run()
        assertEquals(2, design.binding.pagesView.currentItem)
    }
}
