/*
 * Callback told whether the soft keyboard has just become shown or hidden.
 */
package de.melsatro.rateyourday.interfaces;

public interface KeyboardVisibilityListener {
    void onKeyboardVisibilityChanged(boolean isVisible);
}
