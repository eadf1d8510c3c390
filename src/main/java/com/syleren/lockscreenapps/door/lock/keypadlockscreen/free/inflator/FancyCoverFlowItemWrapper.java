/*
 * Holds one cover flow item; when reflection is on, it shrinks the item to leave room below it and
 * draws the item's mirror image there, after the gap, fading out over the ratio of its height.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.inflator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

/**
 * Only the child at index 0 is measured, laid out and reflected.
 */
public class FancyCoverFlowItemWrapper extends ViewGroup {
    private boolean reflectionEnabled = false;
    private float reflectionRatio;
    private int reflectionGap;
    private final Paint fadePaint = new Paint();

    public FancyCoverFlowItemWrapper(Context context) {
        super(context);
        // DST_IN keeps what is already in the layer, scaled by the alpha of what is painted over
        // it, so the gradient rectangle fades out the mirrored image.
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setReflectionEnabled(boolean reflectionEnabled) {
        this.reflectionEnabled = reflectionEnabled;
        // Each setter asks for layout because the child's measured height depends on all three
        // values.
        requestLayout();
    }

    public void setReflectionGap(int reflectionGap) {
        this.reflectionGap = reflectionGap;
        requestLayout();
    }

    public void setReflectionRatio(float reflectionRatio) {
        this.reflectionRatio = reflectionRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        if (child == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        int childHeightSpec = heightMeasureSpec;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With UNSPECIFIED the child keeps its own height, and the wrapper grows by the reflection
        // instead.
        if (reflectionEnabled && heightMode != MeasureSpec.UNSPECIFIED) {
            // Solves child + gap + child * ratio = available height. Example: 300 px with gap 20
            // and ratio 0.4 gives (300 - 20) / 1.4 = 200 for the child, and 200 + 20 + 80 = 300 in
            // total. The max below stops a gap larger than the space from giving a negative size.
            int childHeight = (int) ((MeasureSpec.getSize(heightMeasureSpec) - reflectionGap) / (1 + reflectionRatio));
            childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), heightMode);
        }
        child.measure(widthMeasureSpec, childHeightSpec);
        int height = child.getMeasuredHeight();
        if (reflectionEnabled) {
            height += reflectionGap + (int) (child.getMeasuredHeight() * reflectionRatio);
        }
        // resolveSize keeps the result within an EXACTLY or AT_MOST limit.
        setMeasuredDimension(resolveSize(child.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child != null) {
            // The child sits at the top left, and the space below it is left for the reflection.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View child = getChildAt(0);
        if (!reflectionEnabled || child == null) {
            return;
        }
        int top = child.getBottom() + reflectionGap;
        int height = (int) (child.getHeight() * reflectionRatio);
        if (height <= 0) {
            return;
        }
        // The offscreen layer confines the DST_IN fade to the reflection strip; restoreToCount
        // composites it back.
        int layer = canvas.saveLayer(0, top, getWidth(), top + height, null);
        // Mirror the child about the middle of the gap, so its bottom edge meets the reflection top.
        canvas.save();
        // With the child at top 0, a child y maps to top + bottom - y. For a 200 px child with gap
        // 20 and ratio 0.4, y 200 lands at 220 and y 120 at 300, so only the child's bottom 80 px
        // show in the strip.
        canvas.translate(0, top + child.getBottom());
        canvas.scale(1f, -1f);
        drawChild(canvas, child, getDrawingTime());
        canvas.restore();
        // A new gradient is built on each draw. Alpha runs from 0x70 at the top of the strip to 0
        // at its bottom.
        fadePaint.setShader(new LinearGradient(0, top, 0, top + height, 0x70FFFFFF, 0x00FFFFFF,
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, top, getWidth(), top + height, fadePaint);
        canvas.restoreToCount(layer);
    }
}
