/*
 * Static checks on the app and the device: whether the installer name starts with the Play Store's
 * package, whether system properties look like an emulator, and whether a package is installed; it
 * also turns strings into lowercase hex MD5 digests.
 */
package com.zalmerio.zero2hero.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtil {

  private static final String PLAY_STORE_APP_ID = "com.android.vending";

  public static boolean isVerifiedInstaller(Context context) {
    final PackageManager packageManager = context.getPackageManager();
    String myPackageName = context.getPackageName();
    String installer = packageManager.getInstallerPackageName(myPackageName);
    // A sideloaded install has a null installer name, so the result is false.
    return installer != null && installer.startsWith(PLAY_STORE_APP_ID);
  }

  public static boolean isRunOnEmulator() {
    try {
      // A reflection failure on any property goes to the empty catch below, and the device counts
      // as not an emulator.
      boolean goldfish = getSystemProperty("ro.hardware").contains("goldfish");
      boolean emu = getSystemProperty("ro.kernel.qemu").length() > 0;
      boolean sdk = getSystemProperty("ro.product.model").equals("sdk");
      if (emu || goldfish || sdk) {
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  private static String getSystemProperty(String name) throws Exception {
    Class systemPropertyClazz = Class.forName("android.os.SystemProperties");
    // Calls the hidden SystemProperties.get(String) by reflection; because the method is static,
    // the receiver passed to invoke is ignored.
    return (String) systemPropertyClazz.getMethod("get", new Class[] { String.class }).invoke(systemPropertyClazz,
                                                                                             name);
  }

  public static String md5(String s) {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();

      StringBuilder hexString = new StringBuilder();
      for (byte aMessageDigestByte : messageDigest) {
        // Masking with 0xFF maps negative bytes to 0-255, and padding keeps two digits each, e.g.
        // -1 gives "ff" and 10 gives "0a", so the result is 32 characters.
        StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigestByte));
        while (h.length() < 2) h.insert(0, "0");
        hexString.append(h);
      }
      return hexString.toString();

    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    // Reached only when no MD5 provider exists.
    return "";
  }

  public static boolean isPackageInstalled(Context context, String packagename) {
    PackageManager pm = context.getPackageManager();
    try {
      // Throws NameNotFoundException when the package is not found, which gives false.
      pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return true;
  }

}
