/*
 * Draws 27 index labels evenly down the view's height and maps the y of a touch to one of them. On
 * down and move, it acts only when the touched index changes: the label is highlighted, the
 * listener is told and the optional hit view shows the label. Any other action, such as up or
 * cancel, clears the highlight, the background and the hit view. Text size and colors come from
 * XML, with defaults.
 */
package com.drasarel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drasarel.sdk.R;

/**
 * 竖排字母索引条 A~Z、#，触摸时回调当前字母并在提示视图中显示
 */
public class LetterBar extends View {
	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	/**
	 * -1 means no label is being touched.
	 */
	private int mChoose = -1;
	private int mTextColor;
	private int mSelectedColor;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mHitView;
	private OnTouchingLetterChangedListener mListener;

	public LetterBar(Context context) {
		this(context, null);
	}

	public LetterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LetterListView);
		mPaint.setTextSize(a.getDimension(R.styleable.LetterListView_android_textSize,
				12 * getResources().getDisplayMetrics().scaledDensity));
		mTextColor = a.getColor(R.styleable.LetterListView_android_textColor, 0xFF666666);
		mSelectedColor = a.getColor(R.styleable.LetterListView_textSelectedColor, 0xFF3F8FD2);
		a.recycle();
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float unit = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? mSelectedColor : mTextColor);
			// Each label gets a slot of unit height; subtracting half of ascent plus descent
			// centers the text vertically in its slot.
			canvas.drawText(LETTERS[i], getWidth() / 2f, unit * i + unit / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales y to a slot index; for example, with height 540 each slot is 20 pixels, so y 105
		// maps to 5 (F). The index is clamped because a move can go above or below the view.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				setBackgroundResource(R.drawable.drasarel_letter_bar);
				// Further events inside the same slot do not notify again or redraw.
				if (index != mChoose) {
					mChoose = index;
					if (mListener != null) {
						mListener.onTouchingLetterChanged(LETTERS[index]);
					}
					if (mHitView != null) {
						mHitView.setText(LETTERS[index]);
						mHitView.setVisibility(View.VISIBLE);
					}
					invalidate();
				}
				break;
			default:
				setBackgroundDrawable(null);
				mChoose = -1;
				if (mHitView != null) {
					mHitView.setVisibility(View.GONE);
				}
				invalidate();
				break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * 设置显示当前字母的视图
	 */
	public void setHitView(TextView hitView) {
		mHitView = hitView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
