/*
 * A button face that draws an Action's lines in white, scaled to the view. The layout picks the
 * first icon with app:actionType (more or back); setAction swaps it, turning the new icon in by a
 * quarter turn in the given direction (positive clockwise, negative counter-clockwise, 0 none).
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.R;

public class ActionView extends View {
    private Action action;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps and the thick stroke are what turn MoreAction's 0.01-long lines into visible
        // dots.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ActionView);
        // Any value other than 1, including the 0 used when the attribute is absent, gives
        // MoreAction.
        int type = ta.getInt(R.styleable.ActionView_actionType, 0);
        ta.recycle();
        action = type == 1 ? new BackAction() : new MoreAction();
    }

    public void setAction(Action action, int rotation) {
        this.action = action;
        if (rotation != 0) {
            // The turn starts a quarter turn away and ends at rest. A positive rotation starts at
            // -90 degrees, so the icon turns clockwise into place; a negative one starts at +90.
            // It pivots on the view centre and lasts 200 ms.
            RotateAnimation turn = new RotateAnimation(rotation > 0 ? -90f : 90f, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            turn.setDuration(200);
            startAnimation(turn);
        }
        // The new action is drawn at once; the animation only rotates the drawn result.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The icon is a square with the smaller padded side, centred along the other side.
        // Example: 120 x 100 with no padding gives size 100, left 10, top 0 and a stroke width of
        // about 8.3.
        float size = Math.min(w, h);
        // Before layout the size is 0 and nothing is drawn.
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (w - size) / 2;
        float top = getPaddingTop() + (h - size) / 2;
        paint.setStrokeWidth(size / 12f);
        float[] points = action.linePoints;
        // Lines in a segment are joined into one path; the rest are drawn one by one.
        boolean[] joined = new boolean[points.length / 4];
        // Each entry in a segment is an offset into points that marks a line's x1, so it is a
        // multiple of 4. The first line moves to its start; each later one is joined by a lineTo
        // from the previous end to its own start.
        for (LineSegment segment : action.lineSegments) {
            path.reset();
            for (int i = 0; i < segment.starts.length; i++) {
                int k = segment.starts[i];
                if (i == 0) {
                    path.moveTo(left + points[k] * size, top + points[k + 1] * size);
                } else {
                    path.lineTo(left + points[k] * size, top + points[k + 1] * size);
                }
                path.lineTo(left + points[k + 2] * size, top + points[k + 3] * size);
                // Marks the line so the loop below does not draw it a second time.
                joined[k / 4] = true;
            }
            canvas.drawPath(path, paint);
        }
        // Lines that belong to no segment, such as MoreAction's three dots, are drawn one by one
        // with drawLine.
        for (int line = 0; line < joined.length; line++) {
            if (!joined[line]) {
                int k = line * 4;
                canvas.drawLine(left + points[k] * size, top + points[k + 1] * size,
                        left + points[k + 2] * size, top + points[k + 3] * size, paint);
            }
        }
    }
}
