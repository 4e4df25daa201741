/*
 * Page indicator view that draws numPages dots in a centered row, with the current page at full
 * color and the others dimmed. Its size comes from the dot count, dot size and spacing plus
 * padding unless the parent fixes it; setters change a field and redraw, and setNumPages also
 * requests layout.
 */
package com.dalralia.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dalralia.android.common.StyleableRes;

public class PageControl extends View {
	
	private int currentPage;

	private int numPages;

	private int color;

	private int dotSize;

	private int spacing;
	
	public PageControl(Context context) {
		this(context, null, 0);
	}
	
	public PageControl(Context context, AttributeSet attributes) {
		this(context, attributes, 0);
	}
	
	public PageControl(Context context, AttributeSet attributes, int defStyle) {
		super(context, attributes, defStyle);
		
		// Styleable indices 0 to 4 give color, dot size, spacing, page count and current page; the
		// size defaults of 8 and 3 are raw pixels, not dp.
		final TypedArray controlAttributes = context.obtainStyledAttributes(attributes, StyleableRes.PageControl, 0, 0);
        this.color = controlAttributes.getColor(0, Color.WHITE);
        this.dotSize = controlAttributes.getDimensionPixelSize(1, 8);
        this.spacing = controlAttributes.getDimensionPixelSize(2, 3);
        this.numPages = controlAttributes.getInt(3, 0);
        this.currentPage = controlAttributes.getInt(4, 0);
        controlAttributes.recycle();
        
	}
	
	public int getNumPages() {
		return this.numPages;
	}
	
	public void setNumPages(int numPages) {
		// Negative counts clamp to 0; a new count changes the measured width, hence requestLayout
		// as well as invalidate.
		if (numPages < 0) {
			numPages = 0;
		}
		this.numPages = numPages;
		this.requestLayout();
		this.invalidate();
	}
	
	public int getCurrentPage() {
		return this.currentPage;
	}
	
	public void setCurrentPage(int currentPage) {
		// Not range-checked: a page outside 0..numPages-1 leaves every dot dimmed.
		this.currentPage = currentPage;
		this.invalidate();
	}
	
	public int getDotSize() {
		return this.dotSize;
	}
	
	public void setDotSize(int dotSize) {
		this.dotSize = dotSize;
		this.invalidate();
	}
	
	public int getSpacing() {
		return this.spacing;
	}
	
	public void setSpacing(int spacing) {
		this.spacing = spacing;
		this.invalidate();
	}
	
	public int getColor() {
		return this.color;
	}
	
	public void setColor(int color) {
		this.color = color;
		this.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = this.measureWidth(widthMeasureSpec);
		int measuredHeight = this.measureHeight(heightMeasureSpec);
		this.setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float radius = this.dotSize / 2f;
		// With width 100 and 5 dots of 8 px with 3 px spacing, dotsWidth is 52, so the centers
		// fall at 28, 39, 50, 61 and 72 and the row spans 24..76.
		float centerX = (this.getWidth() - this.getDotsWidth()) / 2f + this.dotSize / 2f;
		float centerY = this.getHeight() / 2f;
		float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, this.getResources().getDisplayMetrics());
		
		Paint fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(this.color);
		fillPaint.setStrokeWidth(strokeWidth);
		fillPaint.setStyle(Paint.Style.FILL);
		
		Paint fillPaintDimmed = new Paint(fillPaint);
		// Pages other than the current one are drawn at alpha 96 of 255.
		fillPaintDimmed.setAlpha(96);
		
		for (int i = 0; i < this.numPages; i += 1) {
			canvas.drawCircle(centerX, centerY, radius, (i == this.currentPage) ? fillPaint : fillPaintDimmed);
			centerX += this.dotSize + this.spacing;
		}
		
	}
	
	private int getDotsWidth() {
		// n dots plus n-1 gaps: 5 dots of 8 px with 3 px spacing give 40 + 12 = 52.
		return this.numPages * this.dotSize + (this.numPages - 1) * this.spacing;
	}

	private int getDotsHeight() {
		return this.dotSize;
	}

	private int measureWidth(int measureSpec) {
		int result;

		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		// UNSPECIFIED and AT_MOST use the content width plus horizontal padding, with AT_MOST
		// capped at the offered size; EXACTLY takes the offered size as is.
		if (mode != MeasureSpec.EXACTLY) {
			result = this.getDotsWidth() + this.getPaddingLeft() + this.getPaddingRight();
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		} else {
			result = size;
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result;

		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		// Same rule as measureWidth, with one dot's height plus vertical padding as the content.
		if (mode != MeasureSpec.EXACTLY) {
			result = this.getDotsHeight() + this.getPaddingTop() + this.getPaddingBottom();
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		} else {
			result = size;
		}
		return result;
	}
	
}
