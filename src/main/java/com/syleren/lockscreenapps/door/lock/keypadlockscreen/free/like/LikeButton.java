/*
 * The gift button of the settings and lock screens: an image whose static myAnimation() plays a
 * short pulse on every gift button currently shown.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class LikeButton extends ImageView {
    /**
     * Holds the buttons currently attached to a window; each is removed on detach, so the list
     * never includes a detached button.
     */
    private static final List<LikeButton> attached = new ArrayList<LikeButton>();

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Attached buttons that are not shown, for example under a hidden parent, are skipped. The
     * list is filled from view callbacks, so this is called from the main thread.
     */
    public static void myAnimation() {
        for (LikeButton button : attached) {
            if (button.isShown()) {
                ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                pulse.setDuration(250);
                // One reversed repeat brings the scale back from 1.2 to 1, so one pulse lasts 500
                // ms.
                pulse.setRepeatCount(1);
                pulse.setRepeatMode(Animation.REVERSE);
                button.startAnimation(pulse);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Joining on attach lets every window that shows a gift button take part, without callers
        // holding references.
        attached.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        attached.remove(this);
        super.onDetachedFromWindow();
    }
}
