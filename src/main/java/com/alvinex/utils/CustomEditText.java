/*
 * An edit text that reports each key event to an optional listener before the input method sees
 * it.
 */
package com.alvinex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

    public interface KeyImeListener {
        void onPreImeKey(int keyCode, KeyEvent event);
    }

    private KeyImeListener keyImeListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes key events to the listener before the IME handles them
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeListener != null) {
            keyImeListener.onPreImeKey(keyCode, event);
        }
        // Returning false lets the event continue to the IME and normal handling, so the listener
        // can observe the event but not consume it.
        return false;
    }

    public void setKeyImeChangeListener(KeyImeListener listener) {
        keyImeListener = listener;
    }


}
