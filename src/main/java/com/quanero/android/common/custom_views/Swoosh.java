/*
 * A decorative band filled with one colour whose top edge dips in a curve. The colour and an
 * optional fixed height come from XML; onMeasure takes the width from the parent and derives a
 * height when none was given, and onDraw fills the resulting shape.
 */
package com.quanero.android.common.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import se.quanero.android.R;

public class Swoosh extends View {

    private Paint paint;
    private float width, height;
    private Path path;

    private int color;

    public Swoosh(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public Swoosh(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);
    }

    private void initFromAttributes(AttributeSet attrs) {

        if (attrs != null) {
            TypedArray heightAttrs = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height});
            TypedArray colorAttrs = getContext().obtainStyledAttributes(attrs, new int[]{R.attr.swoosh_color});

            try {
                height = (float) heightAttrs.getDimensionPixelSize(0, 0);
            } catch (UnsupportedOperationException e) {
                // A layout_height of match_parent or wrap_content is not a dimension, so
                // TypedArray throws; 0 makes onMeasure derive the height.
                height = 0.0f;
            }

            try {
                color = colorAttrs.getColor(0, ContextCompat.getColor(getContext(), R.color.white));
            } catch (UnsupportedOperationException e) {
                color = ContextCompat.getColor(getContext(), R.color.white);
            }

            heightAttrs.recycle();
            colorAttrs.recycle();
        }

        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        if (height <= 0) {
            // The height follows the width: 1440 px gives 84.99999744, which the cast below
            // truncates to 84. Once set it stays, so a later width change keeps the first height.
            height = width * 0.059027776f;
        }

        setMeasuredDimension((int) width, (int) height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(Color.TRANSPARENT);

        paint.setShader(null);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(0, height);
        path.lineTo(width, height);
        path.lineTo(width, 0);
        // Both control points sit at 1.2 times the height, so the curve from the top-right corner
        // back to the top-left sinks to 0.9 of the height at mid-width, leaving a strip only a
        // tenth as thick there.
        path.cubicTo(width * 4.0f / 6.0f, height * 1.2f, width * 2.0f / 6.0f, height * 1.2f, 0, 0);

        canvas.drawPath(path, paint);
    }
}
