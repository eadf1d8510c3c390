/*
 * Listener of the forgot-password pop animations: type 0 shows the view as it pops in, type 1 hides
 * it once it has popped out.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword;

import android.view.View;
import android.view.animation.Animation;

public class PopListener implements Animation.AnimationListener {
    private final View view;
    private final int type;

    public PopListener(View view, int type) {
        this.view = view;
        this.type = type;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (type == 0) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (type == 1) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
