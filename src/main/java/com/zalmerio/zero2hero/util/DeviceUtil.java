package com.zalmerio.zero2hero.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

  /**
   * The MD5 of the device's ANDROID_ID, so every call returns the same 32-character value.
   */
  public static String getUniqueID(Context context) {
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    if (androidId == null) androidId = "";
    return AppUtil.md5(androidId);
  }

}
