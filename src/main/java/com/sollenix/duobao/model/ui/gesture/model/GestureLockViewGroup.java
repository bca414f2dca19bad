package com.sollenix.duobao.model.ui.gesture.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.sollenix.duobao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture (pattern) lock: a square grid of count x count circles. The finger joins circles by
 * passing over them; when it lifts, the listener gets the ids of the joined circles in order.
 * Ids run 1..count*count row by row (1 2 3 / 4 5 6 / 7 8 9 for the usual 3x3), so the same
 * drawing always gives the same list. The group draws every circle and line itself.
 */
public class GestureLockViewGroup extends RelativeLayout {

	/** Circle states: nobody touching, joined while the finger is down, joined after the lift. */
	private static final int STATE_NO_FINGER = 0;
	private static final int STATE_FINGER_ON = 1;
	private static final int STATE_FINGER_UP = 2;

	private int mNoFingerInnerCircleColor;
	private int mNoFingerOuterCircleColor;
	private int mFingerOnColor;
	private int mFingerUpColor;
	/** Circles per side. */
	private int mCount;

	/** Ids (1-based) of the joined circles, in the order joined. */
	private final List<Integer> mChoose = new ArrayList<Integer>();
	private int mState = STATE_NO_FINGER;
	/** Last finger position, for the line from the last circle to the finger. */
	private float mFingerX;
	private float mFingerY;

	/** Circle centres and radius, laid out in onSizeChanged. */
	private float[] mCenterX;
	private float[] mCenterY;
	private float mRadius;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mStrokeWidth;

	private OnGestureLockViewListener mOnGestureLockViewListener;

	public interface OnGestureLockViewListener {
		/** The finger lifted; arr holds the ids of the joined circles in order. */
		void onGestureCode(List<Integer> arr);

		/** Part of the listener the screens implement; the view itself is never told the answer, so it does not call it. */
		void onUnmatchedExceedBoundary();
	}

	public GestureLockViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GestureLockViewGroup);
		mNoFingerInnerCircleColor = a.getColor(
				R.styleable.GestureLockViewGroup_color_no_finger_inner_circle, 0xFF939090);
		mNoFingerOuterCircleColor = a.getColor(
				R.styleable.GestureLockViewGroup_color_no_finger_outer_circle, 0xFFE0DBDB);
		mFingerOnColor = a.getColor(R.styleable.GestureLockViewGroup_color_finger_on, 0xFF378FC9);
		mFingerUpColor = a.getColor(R.styleable.GestureLockViewGroup_color_finger_up, 0xFFFF0000);
		mCount = a.getInt(R.styleable.GestureLockViewGroup_count, 3);
		a.recycle();

		if (mCount < 1) {
			mCount = 3;
		}
		mStrokeWidth = Math.max(1f, 2 * context.getResources().getDisplayMetrics().density);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		// The group draws its own content.
		setWillNotDraw(false);
	}

	public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
		mOnGestureLockViewListener = listener;
	}

	/** Clears the joined circles and lines; every circle is idle again. */
	public void reset() {
		mChoose.clear();
		mState = STATE_NO_FINGER;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Square: the smaller of the sizes given (the other one when only one is known).
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			w = h;
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || h == 0) {
			h = w;
		}
		int size = Math.min(w, h);
		int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		super.onMeasure(spec, spec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = w - getPaddingLeft() - getPaddingRight();
		float height = h - getPaddingTop() - getPaddingBottom();
		float cell = Math.min(width, height) / mCount;
		left += (width - cell * mCount) / 2;
		top += (height - cell * mCount) / 2;
		// Circles fill most of their cell, leaving a gap between neighbours.
		mRadius = cell * 0.3f;

		int n = mCount * mCount;
		mCenterX = new float[n];
		mCenterY = new float[n];
		for (int i = 0; i < n; i++) {
			mCenterX[i] = left + cell * (i % mCount + 0.5f);
			mCenterY[i] = top + cell * (i / mCount + 0.5f);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mCenterX == null) {
			return;
		}
		int n = mCount * mCount;
		int pathColor = mState == STATE_FINGER_UP ? mFingerUpColor : mFingerOnColor;

		// Outer rings.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		for (int i = 0; i < n; i++) {
			mPaint.setColor(mChoose.contains(i + 1) ? pathColor : mNoFingerOuterCircleColor);
			canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius, mPaint);
		}

		// Lines between joined circles, then on to the finger while it is down.
		if (!mChoose.isEmpty()) {
			mPaint.setColor(pathColor);
			mPaint.setStrokeWidth(mRadius / 6);
			mPaint.setAlpha(160);
			for (int i = 1; i < mChoose.size(); i++) {
				int from = mChoose.get(i - 1) - 1;
				int to = mChoose.get(i) - 1;
				canvas.drawLine(mCenterX[from], mCenterY[from], mCenterX[to], mCenterY[to], mPaint);
			}
			if (mState == STATE_FINGER_ON) {
				int last = mChoose.get(mChoose.size() - 1) - 1;
				canvas.drawLine(mCenterX[last], mCenterY[last], mFingerX, mFingerY, mPaint);
			}
			mPaint.setAlpha(255);
		}

		// Inner dots.
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < n; i++) {
			boolean chosen = mChoose.contains(i + 1);
			mPaint.setColor(chosen ? pathColor : mNoFingerInnerCircleColor);
			canvas.drawCircle(mCenterX[i], mCenterY[i], chosen ? mRadius / 3 : mRadius / 4, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCenterX == null) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new drawing replaces whatever is still shown.
			mChoose.clear();
			mState = STATE_FINGER_ON;
			getParent().requestDisallowInterceptTouchEvent(true);
			mFingerX = x;
			mFingerY = y;
			choose(x, y);
			invalidate();
			return true;

		case MotionEvent.ACTION_MOVE:
			if (mState != STATE_FINGER_ON) {
				return true;
			}
			mFingerX = x;
			mFingerY = y;
			choose(x, y);
			invalidate();
			return true;

		case MotionEvent.ACTION_UP:
			if (mState != STATE_FINGER_ON) {
				return true;
			}
			getParent().requestDisallowInterceptTouchEvent(false);
			if (mChoose.isEmpty()) {
				// Nothing joined: not a gesture.
				reset();
				return true;
			}
			mState = STATE_FINGER_UP;
			invalidate();
			// The listener may call reset() at once; it gets a copy of the list.
			if (mOnGestureLockViewListener != null) {
				mOnGestureLockViewListener.onGestureCode(new ArrayList<Integer>(mChoose));
			}
			return true;

		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			reset();
			return true;

		default:
			return true;
		}
	}

	/**
	 * Joins the circle under (x, y), if any and not joined yet. Circles lying exactly on the
	 * straight line from the last joined circle (1 to 3 passes 2) are joined first.
	 */
	private void choose(float x, float y) {
		int index = findCircle(x, y);
		if (index < 0 || mChoose.contains(index + 1)) {
			return;
		}
		if (!mChoose.isEmpty()) {
			int last = mChoose.get(mChoose.size() - 1) - 1;
			int dRow = index / mCount - last / mCount;
			int dCol = index % mCount - last % mCount;
			int steps = gcd(Math.abs(dRow), Math.abs(dCol));
			for (int s = 1; s < steps; s++) {
				int row = last / mCount + dRow / steps * s;
				int col = last % mCount + dCol / steps * s;
				int between = row * mCount + col + 1;
				if (!mChoose.contains(between)) {
					mChoose.add(between);
				}
			}
		}
		mChoose.add(index + 1);
	}

	/** Index (0-based) of the circle containing (x, y), or -1. */
	private int findCircle(float x, float y) {
		for (int i = 0; i < mCenterX.length; i++) {
			float dx = x - mCenterX[i];
			float dy = y - mCenterY[i];
			if (dx * dx + dy * dy <= mRadius * mRadius) {
				return i;
			}
		}
		return -1;
	}

	private static int gcd(int a, int b) {
		while (b != 0) {
			int t = a % b;
			a = b;
			b = t;
		}
		return a;
	}
}
