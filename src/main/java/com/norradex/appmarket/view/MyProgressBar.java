/*
 * A horizontal ProgressBar that, after drawing the bar itself, writes a caller-set text centred
 * over it in white at 16sp.
 */
package com.norradex.appmarket.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Horizontal progress bar with a text written over its middle (the download button of the
 * detail screen: "下载", "45%", "安装"…).
 */
public class MyProgressBar extends android.widget.ProgressBar {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private String text = "";

	public MyProgressBar(Context context) {
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		// Passing the horizontal style attribute as the default makes the bar horizontal even when
		// the layout sets no style.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgressMax(int max) {
		setMax(max);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		// postInvalidate lets setText be called off the UI thread.
		postInvalidate();
	}

	public String getText() {
		return text;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = (getWidth() - textPaint.measureText(text)) / 2;
		// Centres the text vertically: ascent is negative, so subtracting ascent plus descent puts
		// the text's middle at the view's middle.
		float y = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
		canvas.drawText(text, x, y, textPaint);
	}
}
