/*
 * Declares the single method, with no arguments or result, that receives a back press passed on to
 * it.
 */
package navigation;

/**
 * A fragment that handles the back press of its activity itself.
 */
public interface BackPressHandler {
    void handleBackPressed();
}
