package com.zalmerio.zero2hero.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtil {

  /**
   * Mixes a fresh random UUID into the hash, so every call returns a different 32-character value.
   */
  public static String getUniqueID(Context context) {
    String id;
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    if (androidId == null) androidId = "";
    String hash_key = UUID.randomUUID().toString();
    id = androidId + hash_key;
    return AppUtil.md5(id);
  }

}
