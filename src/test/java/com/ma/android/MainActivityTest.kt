/*
 * Launches MainActivity through Robolectric and checks what onCreate leaves behind: a
 * high-importance notification channel with its own sound and vibration, the boot theme, and the
 * main component's view. Here that view is a TextView carrying the component name.
 */
package com.ma.android

import android.app.NotificationManager
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launchCreatesChannelAppliesBootThemeAndStartsShop() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val channel = activity.getSystemService(NotificationManager::class.java).getNotificationChannel("ka_ching")
        assertEquals("storefront.example", channel.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        // The sound is addressed by package and resource name, so the next check confirms that a
        // raw resource of that name resolves to R.raw.ka_ching.
        assertEquals(Uri.parse("android.resource://com.ma.android/raw/ka_ching"), channel.sound)
        assertEquals(R.raw.ka_ching, activity.resources.getIdentifier("ka_ching", "raw", activity.packageName))
        // The pattern alternates off and on durations in milliseconds, starting with a pause: wait
        // 400 ms, then vibrate for 400 ms.
        assertArrayEquals(longArrayOf(400, 400), channel.vibrationPattern)
        assertEquals(R.style.BootTheme, activity.themeResId)
        // The first child of the content root is the view that setContentView installed.
        val shown = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals("Shop", shown.text)
    }
}
