/*
 * After every global layout, compares the window's visible frame with the root view's height to
 * judge whether the soft keyboard is up. It remembers the last keyboard height and calls the
 * listener only on changes: on a pop or a new height, and once on close with the old height.
 * onCreate must be called for anything to be watched, and the layout listener is never removed.
 */
package evbenor.com.mkslaser.Common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens (with its height) and closes, from the visible part of the
 * page's window.
 */
public class KeyBoardHelper {

    private final Activity activity;
    private OnKeyBoardStatusChangeListener listener;
    /**
     * 0 while the keyboard counts as closed.
     */
    private int keyboardHeight;

    public KeyBoardHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        final View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int screenHeight = content.getRootView().getHeight();
                // Example: a 2000 px root whose visible frame ends at 1200 hides 800 px, which is
                // more than 500, so it counts as an 800 px keyboard.
                int hidden = screenHeight - visible.bottom;
                // More than a quarter of the screen hidden is taken as the keyboard.
                if (hidden > screenHeight / 4) {
                    // The height is recorded even when no listener is set, so a listener set later
                    // hears only later changes.
                    if (keyboardHeight != hidden && listener != null) {
                        listener.OnKeyBoardPop(hidden);
                    }
                    keyboardHeight = hidden;
                } else if (keyboardHeight > 0) {
                    if (listener != null) {
                        listener.OnKeyBoardClose(keyboardHeight);
                    }
                    keyboardHeight = 0;
                }
            }
        });
    }

    public void setOnKeyBoardStatusChangeListener(OnKeyBoardStatusChangeListener listener) {
        this.listener = listener;
    }

    public interface OnKeyBoardStatusChangeListener {
        void OnKeyBoardPop(int height);

        void OnKeyBoardClose(int oldBottom);
    }
}
