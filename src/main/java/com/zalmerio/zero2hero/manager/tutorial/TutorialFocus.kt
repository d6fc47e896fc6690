/*
 * Holds the two views of one tutorial focus, a border view and an action view.
 */
package com.zalmerio.zero2hero.manager.tutorial

import android.view.View

class TutorialFocus(val borderView: View, val actionView: View)
