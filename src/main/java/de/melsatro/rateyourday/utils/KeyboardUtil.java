package de.melsatro.rateyourday.utils;

import android.app.Activity;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import de.melsatro.rateyourday.interfaces.KeyboardVisibilityListener;

public class KeyboardUtil {
    /**
     * Calls the listener each time the soft keyboard shows or hides on the activity's window, as
     * told by the window's insets. A later call replaces the earlier listener.
     */
    public static void setKeyboardVisibilityListener(Activity activity, final KeyboardVisibilityListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            private boolean shown = false;

            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                boolean visible = insets.isVisible(WindowInsetsCompat.Type.ime());
                if (visible != shown) {
                    shown = visible;
                    listener.onKeyboardVisibilityChanged(visible);
                }
                return ViewCompat.onApplyWindowInsets(view, insets);
            }
        });
    }
}
