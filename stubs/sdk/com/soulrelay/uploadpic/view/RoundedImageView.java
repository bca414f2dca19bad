// Stand-in for the com.soulrelay.uploadpic library (RoundedImageView), which no Maven registry
// serves. An ImageView that draws its picture clipped to the oval (a circle for a square view)
// inside its padding. Layout attributes such as corner radius or border are not read.
package com.soulrelay.uploadpic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    private final Path mClip = new Path();
    private final RectF mBounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBounds.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (mBounds.width() <= 0 || mBounds.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        mClip.reset();
        mClip.addOval(mBounds, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
