/*
 * Polls a visibility check every 32 ms on a Handler bound to the calling thread, and once the
 * check returns true it runs the callback 16 ms later. The caller's thread needs a Looper for the
 * Handler. Polling has no time limit and cannot be cancelled.
 */
package app.scanner;

import android.os.Handler;

public class VisibilityPoller {

  public interface Callback {
    public void onVisible();
  }

  public interface Visibility {
    public boolean isVisible();
  }

  public static void runWhenVisible(final Visibility visibility, final Callback callback) {

    final Handler handler = new Handler();

    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (visibility.isVisible()) {
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              callback.onVisible();
            }
          }, 16);
        } else {
          handler.postDelayed(this, 32);
        }
      }
    }, 32);

  }

}
