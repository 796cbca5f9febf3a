/*
 * Runs r on v's next animation frame, which needs API 16.
 */
package com.zalravo.component;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
  public static void postOnAnimation(View v, Runnable r){
    v.postOnAnimation(r);
  }
}
