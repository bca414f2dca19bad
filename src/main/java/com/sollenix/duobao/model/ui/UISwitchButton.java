/*
 * Draws a CheckBox as a slide switch: setChecked moves fThumbPos toward 0 or 1, animated when the
 * view is attached and laid out, and onDraw paints the track colour and thumb place from
 * fThumbPos. onMeasure asks for the bmWidth by bmHeight size plus padding.
 */
package com.sollenix.duobao.model.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.sollenix.duobao.R;

/**
 * On/off slide switch. It is a CheckBox, so checked state and OnCheckedChangeListener work as
 * usual; it only draws itself as a rounded track (green when on) with a round thumb that slides
 * to the right when on. Its size comes from the bmWidth/bmHeight attributes.
 */
public class UISwitchButton extends CheckBox {

	private static final int nColorOn = 0xFF4CD964;
	private static final int nColorOff = 0xFFFFFFFF;
	private static final int nColorBorder = 0xFFDDDDDD;
	private static final int nColorThumb = 0xFFFFFFFF;
	private static final int nColorThumbPressed = 0xFFEEEEEE;
	private static final int nAnimDuration = 200;

	private Paint mPaint;
	private RectF mRect = new RectF();
	private int nWidth;
	private int nHeight;
	private float fBorder;
	/** Thumb place, 0 = off (left) to 1 = on (right). */
	private float fThumbPos;
	private ValueAnimator mAnimator;

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
		nWidth = a.getDimensionPixelSize(R.styleable.SwitchButton_bmWidth, (int) (51 * density));
		nHeight = a.getDimensionPixelSize(R.styleable.SwitchButton_bmHeight, (int) (31 * density));
		a.recycle();

		// Border is one dp but never under one pixel.
		fBorder = Math.max(1f, density);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setButtonDrawable(null);
		setBackgroundDrawable(null);
		setClickable(true);
		// Thumb starts at rest on the current state, with no animation.
		fThumbPos = isChecked() ? 1f : 0f;
	}

	@Override
	public void setChecked(boolean checked) {
		// Read before super.setChecked changes the state, so setting the same value again does not
		// restart the animation.
		boolean bChanged = checked != isChecked();
		super.setChecked(checked);
		// Called from the super constructor before the fields exist.
		if (mPaint == null || !bChanged) {
			return;
		}
		float target = checked ? 1f : 0f;
		if (mAnimator != null) {
			// Cancelling first means a quick second toggle starts from wherever the thumb is now.
			mAnimator.cancel();
		}
		// Not attached or not laid out yet: jump straight to the end place.
		if (getWindowToken() == null || getWidth() == 0) {
			fThumbPos = target;
			invalidate();
			return;
		}
		mAnimator = ValueAnimator.ofFloat(fThumbPos, target);
		mAnimator.setDuration(nAnimDuration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fThumbPos = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		// Rest place for the checked state, so a view reattached after an interrupted animation is
		// drawn correctly.
		fThumbPos = isChecked() ? 1f : 0f;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = nWidth + getPaddingLeft() + getPaddingRight();
		int h = nHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		// Clipped to the space inside the padding when that is smaller than the wanted size.
		float w = Math.min(nWidth, getWidth() - getPaddingLeft() - getPaddingRight());
		float h = Math.min(nHeight, getHeight() - getPaddingTop() - getPaddingBottom());
		if (w <= 0 || h <= 0) {
			return;
		}
		// Centre the switch in the space it was given.
		left += (getWidth() - getPaddingLeft() - getPaddingRight() - w) / 2;
		top += (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
		// Thumb travels w minus h: for 51 by 31 px the radius is 15.5 and the thumb centre runs
		// from left+15.5 when off to left+35.5 when on.
		float radius = h / 2;

		// Track: border, then the fill blended from off to on.
		mPaint.setStyle(Paint.Style.FILL);
		// Outer border fades from nColorBorder to nColorOn as the thumb moves, so half way it is
		// an even mix of both.
		mPaint.setColor(blend(nColorBorder, nColorOn, fThumbPos));
		mRect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setColor(blend(nColorOff, nColorOn, fThumbPos));
		mRect.set(left + fBorder, top + fBorder, left + w - fBorder, top + h - fBorder);
		canvas.drawRoundRect(mRect, radius - fBorder, radius - fBorder, mPaint);

		// Thumb.
		float cx = left + radius + (w - 2 * radius) * fThumbPos;
		float cy = top + radius;
		mPaint.setColor(nColorBorder);
		// Thumb is a border-coloured disc with a slightly smaller fill disc on top, giving it an
		// outline.
		canvas.drawCircle(cx, cy, radius - fBorder, mPaint);
		mPaint.setColor(isPressed() ? nColorThumbPressed : nColorThumb);
		canvas.drawCircle(cx, cy, radius - 2 * fBorder, mPaint);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// The pressed state changes the thumb colour, so redraw whenever the drawable state
		// changes.
		invalidate();
	}

	private static int blend(int from, int to, float f) {
		// Linear mix per channel: f 0.5 between red 221 and 76 gives (int) 148.5 = 148.
		float g = 1f - f;
		return Color.argb((int) (Color.alpha(from) * g + Color.alpha(to) * f),
				(int) (Color.red(from) * g + Color.red(to) * f),
				(int) (Color.green(from) * g + Color.green(to) * f),
				(int) (Color.blue(from) * g + Color.blue(to) * f));
	}
}
