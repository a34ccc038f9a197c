/*
 * Writes SDK errors to Android's log at error level, either with the throwable's full stack trace
 * or, by default, folded into one line after the message.
 */
package com.aldabex.mobile.common

import android.util.Log

/**
 * The SDK's error log, written to Android's log.
 */
object SDKLogger {

    /**
     * With [withStackTrace] the throwable is logged with its stack trace; without it, only the
     * message and the throwable's own text.
     */
    @JvmStatic
    @JvmOverloads
    fun e(tag: String, message: String, throwable: Throwable, withStackTrace: Boolean = false) {
        if (withStackTrace) {
            Log.e(tag, message, throwable)
        } else {
            Log.e(tag, "$message: $throwable")
        }
    }
}
