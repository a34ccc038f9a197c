package com.ma.android

import android.app.NotificationChannel
import android.app.NotificationManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.zoontek.rnbootsplash.RNBootSplash

class MainActivity : ReactActivity() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "Shop"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)
  override fun onCreate(savedInstanceState: Bundle?) {
    // Notification channels exist only from API 26; older versions need none.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Android keeps the sound, vibration and importance of an existing channel id, so changes
      // below reach only fresh installs or a new id.
      val channel = NotificationChannel("ka_ching", "storefront.example", NotificationManager.IMPORTANCE_HIGH)
      channel.setShowBadge(true)
      channel.description = ""
      val audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
      // Plays the raw resource ka_ching from this app's own package.
      channel.setSound(Uri.parse("android.resource://" + packageName + "/raw/ka_ching"), audioAttributes)
      channel.enableVibration(true)
      // The first value is the delay, so this waits 400 ms, then vibrates for 400 ms.
      channel.vibrationPattern = longArrayOf(400, 400)
      channel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
      getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }
    RNBootSplash.init(this, R.style.BootTheme) // initialize the splash

    // The saved instance state is deliberately not restored
    super.onCreate(null)
  }
}
