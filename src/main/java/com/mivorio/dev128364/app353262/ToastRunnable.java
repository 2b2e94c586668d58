/*
 * Captures a context and a message; run shows a long toast unless the message is null or empty, so
 * it must run on a thread with a Looper.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message in a long toast. Posted to the UI thread; an empty message shows nothing.
 */
final class ToastRunnable implements Runnable {
  private final Context context;
  private final String message;

  ToastRunnable(Context context, String message) {
    this.context = context;
    this.message = message;
  }

  @Override
  public void run() {
    if (message != null && message.length() > 0) {
      Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
  }
}
