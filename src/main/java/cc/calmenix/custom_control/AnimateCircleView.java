package cc.calmenix.custom_control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle, outlined or filled, optionally crossed by a diagonal; setters don't
 * invalidate, so callers must redraw.
 */
public class AnimateCircleView extends View {

	private Paint mPaint = null;
	private float centerX = 0.0f;
	private float centerY = 0.0f;
	private float radius = 0.0f;
	private int style = 0;
	private int focusedColor = 0xff66ccff;
	private int color = Color.WHITE;
	private boolean fillCircle = false;
	private boolean clicked = false;

	public AnimateCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One Paint is reused; onDraw sets every attribute it relies on before drawing.
		mPaint = new Paint();
	}

	/**
	 * Get radius of circle
	 * @return radius
	 */
	public final float getRadius() {
		return radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mPaint.setAntiAlias(true);			
		if(clicked)
			mPaint.setColor(focusedColor);
		else
			mPaint.setColor(color);
		if(fillCircle)
			mPaint.setStyle(Style.FILL);
		else
			mPaint.setStyle(Style.STROKE);
				
		// Style 1 adds a diagonal line across the circle
		if(style==1) {
			// Offsets of r·√2/2 put both ends on the circle at 45°: r 100 gives ±70.7.
			float startX = (float) (centerX - radius*Math.sqrt(2)/2);
			float startY = (float) (centerY - radius*Math.sqrt(2)/2);
			float stopX = (float) (centerX + radius*Math.sqrt(2)/2);
			float stopY = (float) (centerY + radius*Math.sqrt(2)/2); 
			mPaint.setStrokeWidth(5);
			canvas.drawLine(startX, startY, stopX, stopY, mPaint);
		}
		// The filled circle grows by half this stroke, so radius 50 reaches 51.5, the outer edge
		// of the outline.
		mPaint.setStrokeWidth(3);
		if(fillCircle)
			canvas.drawCircle(centerX, centerY, radius+1.5F, mPaint);
		else 
			canvas.drawCircle(centerX, centerY, radius, mPaint);	
		mPaint.setShader(null);
	}
	
	/**
	 * Set the coordinates of the circle center
	 * @param x
	 * @param y
	 */
	public void setCenterPoint(float x, float y){
		centerX = x;
		centerY = y;		
	}

	/**
	 * Set to fill the circle or only draw its border
	 * @param isFill
	 */
	public void setFillCircle(boolean isFill) {
		fillCircle = isFill;
	}
	
	/**
	 * Set "clicked-status" of the button
	 * @param clicked 
	 */
	public void setFocused(boolean clicked) {
		// Sets the same flag as setIsClicked.
		this.clicked = clicked;
	}

	/**
	 * Set "focused-color" of the circle
	 * @param color
	 */
	public void setFocusedForeground(int color) {
		this.focusedColor = color;
	}

	/**
	 * Set "normal-color" of circle
	 * @param color
	 */
	public void setForeground(int color) {
		this.color = color;
	}
	
	/**
	 * Set "clicked-status" of the button
	 * @param clicked
	 */
	public void setIsClicked(boolean clicked) {
		this.clicked = clicked;
	}

	/**
	 * Set radius of the circle
	 * @param size
	 */
	public void setRadius(float size) {
		// 0 means unset; AnimateCircleButton then computes a radius from the icon.
		radius = size;
	}

	public void setSize(float size) {
		radius = size;
	}

	/**
	 * Set style of the circle
	 * @param style
	 */
	public void setStyle(int style) {
		this.style = style;
	}
}
