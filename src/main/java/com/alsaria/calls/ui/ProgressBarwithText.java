/*
 * Draws one line of text centred on top of a ProgressBar's own drawing. setText stores the string
 * and asks for a redraw, and onDraw paints the bar first, then the text over it, black at 12sp.
 */
package com.alsaria.calls.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A ProgressBar (horizontal by its style in the layout) with a line of text drawn centred over
 * the bar.
 */
public class ProgressBarwithText extends ProgressBar {

	private String text = "";
	private Paint textPaint;
	private Rect bounds = new Rect();

	public ProgressBarwithText(Context context) {
		super(context);
		init();
	}

	public ProgressBarwithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressBarwithText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		// 12sp is converted to pixels for the current display density and font scale.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	public void setText(String text) {
		// Null is stored as the empty string, so onDraw can always measure and draw it.
		this.text = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getTextBounds gives the ink box relative to the baseline origin, and subtracting its
		// centre from the view centre puts the box's middle on the view's middle: a box with
		// centerY -5 in a 40px-high view gives a baseline y of 20 + 5 = 25.
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		float x = getWidth() / 2f - bounds.centerX();
		float y = getHeight() / 2f - bounds.centerY();
		canvas.drawText(text, x, y, textPaint);
	}
}
