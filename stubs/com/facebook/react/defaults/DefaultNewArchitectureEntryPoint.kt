// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the New Architecture flag, false unless set.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
  /**
   * Publicly settable here, whereas React Native gives it a private setter and sets it through
   * load().
   */
  var fabricEnabled: Boolean = false
}
