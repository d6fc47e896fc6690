/*
 * Static helpers that show or hide the soft keyboard and that compare view positions in window or
 * parent coordinates.
 */
package com.zalmerio.zero2hero.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewHelper {

  public static void showKeyboard(@NonNull Context context) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // SHOW_FORCED toggles the keyboard, so if it is already showing this call may hide it.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
  }

  public static void hideKeyboard(@NonNull Fragment fragment, @Nullable View view) {
    InputMethodManager inputManager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputManager != null && view != null) {
      inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    } else {
      inputManager.hideSoftInputFromWindow(null, 0);
    }
  }

  public static void hideKeyboard(Activity activity) {
    // Nothing happens without an activity or a focused view, since the window token comes from the
    // focused view.
    if (activity == null) return;
    View f = activity.getCurrentFocus();
    if (f != null) {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(f.getWindowToken(), 0);
    }
  }

  public static android.graphics.Point convertPoint(final Point point, final View fromView, final View toView) {
    final int[] fromCoer = new int[2];
    final int[] toCoer = new int[2];
    fromView.getLocationInWindow(fromCoer);
    toView.getLocationInWindow(toCoer);
    // Shifts the point by the difference of the two views' window positions, e.g. from at
    // (100,200), to at (40,50), point (5,5) gives (65,155).
    return new android.graphics.Point(fromCoer[0] - toCoer[0] + point.x, fromCoer[1] - toCoer[1] + point.y);
  }

  public static boolean viewContains(final View view, final int x, final int y) {
    // getX and getY include translation within the parent and the edges are inclusive, so x and y
    // must be in the parent's coordinates.
    return view.getX() <= x && view.getX() + view.getWidth() >= x && view.getY() <= y && view.getY() + view.getHeight() >= y;
  }

}
