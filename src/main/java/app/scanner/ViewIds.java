/*
 * Hands out view IDs: the platform generator on API 17 and later, and otherwise a shared atomic
 * counter that wraps from 0x00FFFFFF back to 1.
 */
package app.scanner;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIds {

    private final static AtomicInteger idCounter = new AtomicInteger(1);

    public static int generateId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            int result;
            // Retries when another thread changed the counter between get and compareAndSet. It
            // returns the value from before the increment, e.g. a counter at 0x00FFFFFF returns
            // that value and resets to 1.
            do {
                result = idCounter.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF)
                    newValue = 1;
                if (idCounter.compareAndSet(result, newValue))
                    break;
            } while (true);
            return result;
        }
    }
}
