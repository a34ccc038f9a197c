// Stand-in for React Native's ReactActivityDelegate: no JavaScript runs here, so where React would
// render the main component it shows a view naming it.
package com.facebook.react

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

open class ReactActivityDelegate(private val activity: Activity, private val mainComponentName: String) {
  open fun onCreate(savedInstanceState: Bundle?) {
    activity.setContentView(TextView(activity).apply { text = mainComponentName })
  }
}
