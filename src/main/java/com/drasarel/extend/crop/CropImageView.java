/*
 * Draws the bitmap fitted and centred in the view, fills everything outside the crop box and lets
 * touch edit the box. The box is kept in bitmap pixels. onDraw derives the scale and offsets on
 * every draw, and onTouchEvent uses them to map touches back into bitmap pixels, so touches before
 * the first draw are ignored. CropImageActivity reads the final box through getCropRect.
 */
package com.drasarel.extend.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drasarel.sdk.R;

/**
 * 显示图片和裁剪框：拖动框内移动裁剪框，拖动右下角改变大小（有宽高比时保持比例）
 */
public class CropImageView extends View {
	private Bitmap mBitmap;
	private int mAspectX;
	private int mAspectY;
	/** 裁剪框，图片坐标 */
	private RectF mCrop = new RectF();
	/**
	 * mScale, mLeft and mTop map bitmap pixels to view pixels; they are set in onDraw and read in
	 * onTouchEvent.
	 */
	private float mScale;
	private float mLeft;
	private float mTop;
	private float mLastX;
	private float mLastY;
	private boolean mResizing;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mHighlightColor;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
		mHighlightColor = a.getColor(R.styleable.CropImageView_highlightColor, 0xFF33B5E5);
		a.recycle();
	}

	/**
	 * 设置图片和宽高比（&lt;= 0 为不限），裁剪框取居中的最大框
	 */
	public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
		mBitmap = bitmap;
		mAspectX = aspectX;
		mAspectY = aspectY;
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			// Takes the widest box of the given ratio that fits. Example: a 4000x3000 image at 1:1
			// gives cw = min(4000, 3000) = 3000 and ch = 3000, so the box is (500, 0, 3500, 3000).
			float cw = Math.min(w, h * aspectX / aspectY);
			float ch = cw * aspectY / aspectX;
			mCrop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
		} else {
			mCrop.set(0, 0, w, h);
		}
		invalidate();
	}

	/**
	 * 裁剪框在图片中的范围
	 */
	public Rect getCropRect() {
		Rect r = new Rect();
		mCrop.round(r);
		// Rounding can push an edge past the bitmap, so the rect is clipped to the bitmap bounds.
		r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		return r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		// The smaller of the two ratios keeps the whole bitmap visible, and the spare space is
		// split evenly into mLeft and mTop.
		mScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		mLeft = (getWidth() - mBitmap.getWidth() * mScale) / 2;
		mTop = (getHeight() - mBitmap.getHeight() * mScale) / 2;
		RectF image = new RectF(mLeft, mTop, mLeft + mBitmap.getWidth() * mScale, mTop + mBitmap.getHeight() * mScale);
		canvas.drawBitmap(mBitmap, null, image, null);
		RectF crop = new RectF(mLeft + mCrop.left * mScale, mTop + mCrop.top * mScale,
				mLeft + mCrop.right * mScale, mTop + mCrop.bottom * mScale);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x99000000);
		// Four bands: full-width strips above and below the box, then left and right strips
		// between its top and bottom, so no area is filled twice.
		canvas.drawRect(image.left, image.top, image.right, crop.top, mPaint);
		canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, mPaint);
		canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, mPaint);
		canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		// An outline width of 2 dp, converted to pixels with the display density.
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mPaint.setColor(mHighlightColor);
		canvas.drawRect(crop, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null || mScale <= 0) {
			return false;
		}
		float x = (event.getX() - mLeft) / mScale;
		float y = (event.getY() - mTop) / mScale;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A touch zone of 24 dp around the bottom-right corner, expressed in bitmap
				// pixels; a press inside it starts a resize, and anywhere else starts a drag.
				float corner = 24 * getResources().getDisplayMetrics().density / mScale;
				mResizing = Math.abs(x - mCrop.right) < corner && Math.abs(y - mCrop.bottom) < corner;
				mLastX = x;
				mLastY = y;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mResizing) {
					// The finger's offset from the box's top-left corner becomes the new size.
					resize(x - mCrop.left, y - mCrop.top);
				} else {
					// The step is clamped so the box stops at the bitmap edges. Example: with left
					// at 10, a step of -30 moves the box by only -10.
					float dx = Math.max(-mCrop.left, Math.min(mBitmap.getWidth() - mCrop.right, x - mLastX));
					float dy = Math.max(-mCrop.top, Math.min(mBitmap.getHeight() - mCrop.bottom, y - mLastY));
					mCrop.offset(dx, dy);
				}
				mLastX = x;
				mLastY = y;
				invalidate();
				return true;
		}
		// Other actions are still consumed, so the rest of the gesture keeps arriving here.
		return true;
	}

	private void resize(float width, float height) {
		// The smallest allowed side is 32 view pixels, expressed in bitmap pixels.
		float min = 32 / mScale;
		width = Math.max(min, Math.min(mBitmap.getWidth() - mCrop.left, width));
		height = Math.max(min, Math.min(mBitmap.getHeight() - mCrop.top, height));
		if (mAspectX > 0 && mAspectY > 0) {
			// The width is cut to fit the ratio and the height is derived from it. Example: at
			// 4:3, width 800 and height 300 give width min(800, 400) = 400 and height 300.
			width = Math.min(width, height * mAspectX / mAspectY);
			height = width * mAspectY / mAspectX;
		}
		mCrop.right = mCrop.left + width;
		mCrop.bottom = mCrop.top + height;
	}
}
