package cc.calmenix.custom_control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draw background of content-view, bounded by edges and optionally
 * with a triangle on one of the four sides.
 */
public class AnimateEdgeView extends View {
	
	private float left, right;	// Value of left / right edge to draw on
	private float top, bottom;
	private float centerX;  	// Value of center to draw the triangle on
	private int fillColor = Color.BLACK; 		// Colors to fill the area inside edges
	private boolean fillBackground = false; 	// Should fill the area inside edges
	private float triangleSize = 25;		// Size of the triangle
	private int paintColor = 0xff66ccff; 	// Color of edges and triangle
	/**
	 * 1-based: onDraw reads Direction.TO[direction-1], so values below 1 fall out of range.
	 */
	private int direction = 2; // Direction of the triangle to point
	private boolean triangle = false; 		// Should draw a triangle pointing to "direction"
	/**
	 * 0 means no height recorded yet.
	 */
	private Integer lastHeight = 0;
	
	public AnimateEdgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Create edge path on the canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Integer nowHeight = canvas.getHeight();
		if (lastHeight == 0) lastHeight = nowHeight;
		// bottom follows canvas height changes: 800 to 600 moves bottom from 750 to 550.
		if (nowHeight != lastHeight) {
			Integer change = nowHeight - lastHeight;
			lastHeight = nowHeight;
			bottom += change;
		}
		Paint paint = new Paint();		
		paint.setAntiAlias(true);
		paint.setColor(paintColor);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(3);
		
		Path path = new Path();
		if(triangle == true){
			// Cases 1 and 2 notch the top or bottom edge at centerX; cases 3 and 4 use the left or
			// right edge.
			switch(Direction.TO[direction-1]){
			case 1:
				// The top edge lies triangleSize above top, with a V reaching down to top at
				// centerX.
				path.moveTo(left, top-triangleSize);
				path.lineTo(centerX-triangleSize, top-triangleSize);
				path.lineTo(centerX, top);
				path.lineTo(centerX+triangleSize, top-triangleSize);
				path.lineTo(right, top-triangleSize);
				path.lineTo(right, bottom);
				path.lineTo(left, bottom);
				path.lineTo(left, top-triangleSize);
				break;
			case 2:
				path.moveTo(left, top);
				path.lineTo(right, top);
				// The bottom edge lies triangleSize above bottom, and the V reaches bottom at
				// centerX.
				path.lineTo(right, bottom-triangleSize);
				path.lineTo(centerX+triangleSize, bottom-triangleSize);
				path.lineTo(centerX, bottom);
				path.lineTo(centerX-triangleSize, bottom-triangleSize);
				path.lineTo(left, bottom-triangleSize);
				path.lineTo(left, top);
				break;
			case 3:
				path.moveTo(left+triangleSize, top);
				path.lineTo(right, top);
				path.lineTo(right, bottom);
				path.lineTo(left+triangleSize, bottom);
				// On the left and right sides, centerX is used as the y position of the triangle.
				path.lineTo(left+triangleSize, centerX+triangleSize);
				path.lineTo(left, centerX);
				path.lineTo(left+triangleSize, centerX-triangleSize);
				path.lineTo(left+triangleSize, top);				
				break;
			case 4:
				path.moveTo(left, top);
				path.lineTo(right-triangleSize, top);
				path.lineTo(right-triangleSize, centerX-triangleSize);
				path.lineTo(right, centerX);
				path.lineTo(right-triangleSize, centerX+triangleSize);
				path.lineTo(right-triangleSize, bottom);
				path.lineTo(left, bottom);
				path.lineTo(left, top);
				break;
			default:
				// Any other value leaves the path empty, so nothing is drawn.
				break;
			}
		} else {
			path.moveTo(left, top);
			path.lineTo(right, top);
			path.lineTo(right, bottom);
			path.lineTo(left, bottom);
		}
		// Closing joins the last point to the first, which draws the fourth side of the plain box.
		path.close();
		canvas.drawPath(path, paint);
		
		if(fillBackground){
			paint.setColor(fillColor);
			paint.setStyle(Style.FILL);
			// Fill is drawn after the stroke and covers its inner 1.5 px.
			canvas.drawPath(path, paint);
		}
	}
	
	/**
	 * Set side of the triangle to point
	 */
	public void setDirection(int direction){
		this.direction = direction;
	}
	
	/**
	 * Order is left, right, centerX, top, bottom; no redraw is requested here.
	 */
	public void setEdgePara(float left, float right, float centerX, float top, float bottom){
		this.left = left;
		this.right = right;
		this.centerX = centerX;
		this.top = top;
		this.bottom = bottom;
	}
	
	public void setFillBackground(boolean fillBackground){
		this.fillBackground = fillBackground;
	}

	public void setFillColor(int fillColor){
		this.fillColor = fillColor;
	}
	
	public void setPaintColor(int paintColorA){
		this.paintColor = paintColorA;
	}

	/**
	 * Set size of the triangle
	 * @param size
	 */
	public void setSizeOfTriangle(float size) {
		triangleSize = size;
	}

	/**
	 * Set whether to draw the triangle
	 * @param keepAlive
	 */
	public void setTriangle(boolean keepAlive){
		triangle = keepAlive;
	}
}
