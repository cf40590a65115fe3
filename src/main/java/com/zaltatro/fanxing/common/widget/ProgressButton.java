/*
 * Draws a progress bar that also acts as a button. It paints a full-size rounded background, then
 * a rounded foreground whose width follows progress over max, then optional centred text on top.
 * Colours, range, text and size come from the ProgressButton styled attributes and can be changed
 * by setters. Only setProgress redraws by itself; the other setters take effect at the next draw.
 * A finger lift on the view is reported to the click listener.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.shortvideoapp.R;

public class ProgressButton extends View{
	private int backgroundColor;
	private int foregroundColor;
	private int textColor = -1;
	private float textSize = 10f;
	private int max = 100;
	private int progress = 0;
	/**
	 * Corner radius in pixels, used for both rectangles.
	 */
	private int cornerRadius = 5;
	
	private OnProgressButtonClickListener clickListener;

    private String text;

	private Paint paint;
	private Paint.FontMetrics fontMetrics;
	
	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttributes(context, attrs);
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
		
		// Colours are read as plain integers; a missing attribute falls back to the default shown.
		backgroundColor = typedArray.getInteger(R.styleable.ProgressButton_backgroundcolor, 0XFFBBDDAA);
		foregroundColor = typedArray.getInteger(R.styleable.ProgressButton_foreground, Color.rgb(20, 131, 214));
		textColor = typedArray.getInteger(R.styleable.ProgressButton_textcolor, Color.WHITE);
		max = typedArray.getInteger(R.styleable.ProgressButton_max, 100);
		progress = typedArray.getInteger(R.styleable.ProgressButton_progress, 0);
        text = typedArray.getString(R.styleable.ProgressButton_text);
		// getDimension returns pixels; without the attribute the text is 32 pixels.
		textSize = typedArray.getDimension(R.styleable.ProgressButton_textSize, 32);
		
		typedArray.recycle();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
       
        RectF background = new RectF(0, 0, getWidth(),getHeight());
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(background, cornerRadius, cornerRadius, paint);
        
        paint.setColor(foregroundColor);
        // Uses integer math: a width of 200, progress 30 and max 100 give 200*30/100 = 60 pixels
        // filled.
        RectF foreground = new RectF(0, 0, getWidth() * progress / max, getHeight());
        canvas.drawRoundRect(foreground, cornerRadius, cornerRadius, paint);

        // Null or empty text skips the label, but both bars are still drawn.
        if (("").equals(text) || null == text) {
            return;
        }
        paint.setTextSize(textSize);
        fontMetrics = paint.getFontMetrics();
        paint.setColor(textColor);
        // Puts the text's vertical centre on the view's centre. With height 100, ascent -30 and
        // descent 8, baseline = 50 - 8 + 19 = 61, and 61 + (-30 + 8)/2 = 50.
        float baseline = getHeight() / 2 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;//文字在垂直方向居中时的基线
        float textCenterVerticalBaselineY = baseline;
        // Centres the text horizontally by splitting the width that is left after measuring it.
        canvas.drawText(text,(getMeasuredWidth() - paint.measureText(text)) / 2, textCenterVerticalBaselineY, paint);
	}

    public void setMax(int max) {
        this.max = max;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setForeground(int color) {
        this.foregroundColor = color;
    }


    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	public void setTextColor(int color) {
		this.textColor = color;
	}
	
	/**
	 * Values above max are ignored and the old progress stays. postInvalidate lets this be called
	 * from outside the UI thread.
	 */
	public void setProgress(int progress) {
		if (progress > this.max) {
			return;
		}
		this.progress = progress;
		postInvalidate();
	}
	
	public int getMax() {
		return max;
	}
	
	public int getProgress() {
		return progress;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (clickListener != null) {
				clickListener.onClick();
			}
		}
		return true;
	}
	
	public void setOnProgressButtonClickListener(OnProgressButtonClickListener l) {
		this.clickListener = l;
	}

	public static interface OnProgressButtonClickListener {
		public void onClick();
	}
	
}
