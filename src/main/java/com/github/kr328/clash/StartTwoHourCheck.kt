/*
 * Runs fetchUserExpiredTime at once and then every two hours (7,200,000 ms), each run started as a
 * coroutine on the activity.
 */
package com.github.kr328.clash

import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

/**
 * 启动2小时循环检查
 */
fun MainActivity.startTwoHourCheck() {
    // 定时任务在计时线程上运行，到期时间检查放回 Activity 的协程中执行
    Timer().scheduleAtFixedRate(object : TimerTask() {
        override fun run() {
            launch {
                fetchUserExpiredTime()
            }
        }
    }, 0, 2 * 60 * 60 * 1000L)
}
