/*
 * Compound circular button that inflates a ring (AnimateCircleView), an icon and a label, and
 * forwards colour, fill and style settings to the ring. setState picks a look by code (1 normal, 2
 * selected, 16 focused colour, 4 rotating), and any other code leaves the look as it is. setIcon
 * and setIconActive must be called before the focused or selected looks swap icons.
 */
package cc.calmenix.custom_control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;

/**
 * The button control with circle as its border 
 * (content onDraw is done by its member AnimateCircleView)
 */
public class AnimateCircleButton extends LinearLayout {

	private AnimateCircleView circleView;
	private ImageView iconView;
	private TextView labelView;
	
	/**
	 * Label colour while focused; setFocusedForeground keeps it equal to the ring's focused
	 * colour.
	 */
	private int focusedColor = 0xff66ccff;
	private int color = Color.WHITE;
	private int iconRes, iconActiveRes;
	/**
	 * Last code given to setState; stopAnimation stores 8, which setStyle() ignores.
	 */
	private int state = 0;

	public AnimateCircleButton(Context context) {
		this(context, null);
	}
	
	public AnimateCircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.animate_circle_button, this);
		circleView = (AnimateCircleView) findViewById(R.id.animate_btn_circle_view);
		iconView = (ImageView) findViewById(R.id.animate_btn_image);
		labelView = (TextView) findViewById(R.id.animate_btn_textview);		
	}
	
	public final float getCenterX(){
		// Horizontal midpoint in parent coordinates: with left 100 and right 300, 300 - 200/2 =
		// 200.
		return getRight() - (getRight()-getLeft())/2;
	}

	/**
	 * Set style of the circle and center it on the icon
	 * @param scale style of the circle
	 */
	public final void setStyleAndCenter(int scale) {
		setStyle(scale);

        // Centre of the icon from its bounds, used as the ring centre; before layout every bound
        // is 0.
        float x = iconView.getRight() - (iconView.getRight()-iconView.getLeft())/2;
        float y = iconView.getBottom() - (iconView.getBottom()-iconView.getTop())/2;
        circleView.setCenterPoint(x, y);

		if(circleView.getRadius()<=0){
			//surrounding-square of the button
			float radius = (float)(Math.sqrt(2)*(iconView.getRight()-iconView.getLeft())/2);
            circleView.setRadius(radius);
		}
	}
	
	public final void startRotation(int duration, int repeatTime){ 
		float centerX = circleView.getWidth() / 2.0f; 
		float centerY = circleView.getHeight() / 2.0f; 
		CircleRotateAnimation animation =  new CircleRotateAnimation(0, 
				360, centerX, centerY, 0.0f, false);
		// Fill-after keeps the final frame once it ends; setRepeatCount adds repeatTime runs after
		// the first.
		animation.setDuration(duration); 
		animation.setFillAfter(true);
		animation.setRepeatCount(repeatTime);
		
		circleView.startAnimation(animation); 
	}
	
	public final void stopAnimation(){
		circleView.clearAnimation();
		state = 8;
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
		iconView.invalidate();
		circleView.invalidate();
		labelView.invalidate();
	}
	
	public void setButtonColor() {
		setFocused(true);
		invalidate();
	}
	
	public void setButtonNormal() {
		circleView.clearAnimation();
		setFocusedStyle1(false);
		setFocused(false);
		invalidate();
	}
	
	public void setButtonRotate() {
		startRotation(1200, 100);
	}
	
	public void setButtonSelected() {
		circleView.clearAnimation();
		setFocusedStyle1(true);
		invalidate();
	}
	
	public void setFillBackground(boolean isFill) {
		circleView.setFillCircle(isFill);
	}
	
	/**
	 * (un)set focus-color
	 */
	public void setFocused(boolean isFocused) {
		if(isFocused) {
			labelView.setTextColor(focusedColor);
			circleView.setIsClicked(true);
			iconView.setImageResource(iconActiveRes);
		} else {
			labelView.setTextColor(color);
			circleView.setIsClicked(false);
			iconView.setImageResource(iconRes);
		}
	}
	
	/**
	 * Focused-color of circle
	 */
	public void setFocusedForeground(int color) {
		this.focusedColor = color;
		circleView.setFocusedForeground(color);
	}

	/**
	 * Also resets the focused colour of ring and label to white, so a later setButtonColor shows
	 * white, not an earlier setFocusedForeground colour.
	 */
	public void setFocusedStyle1(boolean isSelectedStyle) {
		setFocusedForeground(Color.WHITE);
		if(isSelectedStyle) {
			setFillBackground(true);
			iconView.setImageResource(iconActiveRes);
		} else {
			setFillBackground(false);
			iconView.setImageResource(iconRes);
		}
	}
	
	/**
	 * Normal-color of circle & label
	 */
	public void setForeground(int color) {
		this.color = color;
		circleView.setForeground(color);
	}
	
	public void setIcon(int icon) {
		iconRes = icon;
		iconView.setImageResource(icon);		
	}
	
	public void setIconActive(int iconActive) {
		iconActiveRes = iconActive;
	}
	
	public void setLabel(String label) {
		labelView.setText(label);
	}
	
	/**
	 * A positive radius here stops setStyleAndCenter from computing one.
	 */
	public void setSize(float size) {
		circleView.setRadius(size);
	}
	
	public void setStyle(){
		switch(state){
		case 1:
			setButtonNormal();
			break;
		case 2:
			setButtonSelected();
			break;
		case 16:
			setButtonColor();
			break;
		case 4:
			setButtonRotate();
			break;
		}
	}
	
	public void setState(int state){
		this.state = state;
		setStyle();
	}

	/**
	 * Set style of the circle
	 * @param style
	 */
	public void setStyle(int style) {
		circleView.setStyle(style);
	}
}
