/*
 * Reacts to screen on and off broadcasts by recording the state in a static flag and, on screen
 * off, starting an activity named by its package and class.
 */
package com.valdatro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReceiver extends BroadcastReceiver {

  public static boolean wasScreenOn = true;

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
      wasScreenOn = false;
      Log.d("d", "screen off");
      Intent i = new Intent();
      i.setClassName("com.pelravex.digitalgorkha.signwithdg", "com.pelravex.digitalgorkha.sigmwithdg.splash.SplashActivity");
      // This flag is needed because a receiver's context is not an activity.
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(i);
    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
      wasScreenOn = true;
      Log.d("d", "screen on");
    }
  }
}
