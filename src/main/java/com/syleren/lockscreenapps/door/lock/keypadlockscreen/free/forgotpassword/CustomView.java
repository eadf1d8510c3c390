/*
 * A RelativeLayout that redraws continuously while a view animation runs. On setEnabled it
 * switches its background between enabledColor and a fixed light grey.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomView extends RelativeLayout {
	
	public boolean isLastTouch;
	final int disabledColor;
	/**
	 * Defaults to 0, a fully transparent colour, until something assigns it. setEnabled(true)
	 * paints whatever value it holds.
	 */
	int enabledColor;
	boolean animating;
	
	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		disabledColor = Color.parseColor("#E2E2E2");
		isLastTouch = false;
		animating = false;
		
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		animating = false;
	}
	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		animating = true;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Calling invalidate inside onDraw schedules another frame, so the view keeps redrawing
        // until onAnimationEnd clears the flag.
        if(animating)
            invalidate();
    }

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(enabled)
			setBackgroundColor(enabledColor);
		else
			setBackgroundColor(disabledColor);
        invalidate();
	}	
}
