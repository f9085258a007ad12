/*
 * Runs one-shot alpha animations on views. fadeOut shows the view, fades it from opaque to
 * transparent, and sets it GONE when the animation ends. Every animation started here first makes
 * the view unclickable, so taps during the fade are ignored.
 */
package app.scanner;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ViewAnimations {

  public static void startAlphaAnimation(View view, int durationMillis, float fromAlpha,
                                         float toAlpha, Animation.AnimationListener listener) {

    view.setClickable(false);
    final AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
    animation.setDuration(durationMillis);
    animation.setAnimationListener(listener);
    view.startAnimation(animation);
  }

  public static void fadeOut(final View view, int duration) {
    // Visibility is forced to VISIBLE first, so the fade is drawn even when the view starts out
    // hidden.
    view.setVisibility(View.VISIBLE);
    startAlphaAnimation(view, duration, 1f, 0, new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        view.setClickable(false);
        view.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {}
    });
  }
}
