/*
 * A custom view that paints a ring in onDraw from attributes read once in the constructor, with an
 * arc or sector sweeping clockwise from twelve o'clock in proportion to progress over max.
 * setProgress clamps and stores the value and requests a redraw, and may be called from any
 * thread; the percentage text is drawn only in stroke style.
 */
package com.norradex.appmarket.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norradex.appmarket.R;

/**
 * Round button (its background) with a progress ring on its edge: a full ring in roundColor and,
 * over it, an arc from the top, clockwise, for progress/max. With style FILL the progress is a
 * filled sector instead; with textIsDisplayable the percentage is written in the middle.
 */
public class RoundProgressBar extends View {

	/**
	 * Values of the style attribute; any value other than FILL is drawn as the stroke style, since
	 * onDraw checks only for FILL.
	 */
	private static final int STROKE = 0;

	private static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF oval = new RectF();

	private int roundColor;

	private int roundProgressColor;

	private float roundWidth;

	private int textColor;

	private float textSize;

	private int max;

	private boolean textIsDisplayable;

	private int style;

	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.rgb(0x2E, 0x9B, 0x3B));
		// Defaults are in dp, e.g. 3 * density gives a 6px ring on a density-2 screen.
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.DKGRAY);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 12 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		// Subtracts half the stroke so the ring's outer edge touches the view's shorter side; e.g.
		// 100x80 with a 6px stroke gives centre (50, 40) and radius 40 - 3 = 37.
		float radius = Math.min(centreX, centreY) - roundWidth / 2;
		oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);

		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(centreX, centreY, radius, paint);

		// Zero progress skips the arc; -90 degrees is the top and 360 * progress / max is the
		// sweep, e.g. 25 of 100 gives 90 degrees.
		if (progress > 0) {
			paint.setColor(roundProgressColor);
			if (style == FILL) {
				// FILL_AND_STROKE with useCenter true draws a filled wedge back to the centre.
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawArc(oval, -90, 360f * progress / max, true, paint);
			} else {
				canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
			}
		}

		if (textIsDisplayable && style == STROKE) {
			// Resets the stroke width and style left over from the ring before the text is
			// measured and drawn.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// The cast truncates toward zero, e.g. 2 of 3 shows 66%.
			String percent = (int) (100f * progress / max) + "%";
			canvas.drawText(percent, centreX - paint.measureText(percent) / 2,
					centreY - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	/** Any thread may call it; the value is kept within 0..max. */
	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	public void setCricleProgressColor(int color) {
		roundProgressColor = color;
		postInvalidate();
	}
}
