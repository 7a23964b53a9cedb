/*
 * An ImageView that starts the rotation in R.anim.loading when it is constructed, unless the first
 * attribute in StyleableIds.attrsB is set to false in XML.
 */
package cc.calmenix.custom_control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.android_firewall.StyleableIds;

/**
 * 一个可以用XML属性切换动画显示的旋转图标
 */
public class CustomLoadingView extends ImageView {
	private boolean animatable = true;
	
	public CustomLoadingView(Context paramContext) {
		super(paramContext);
		startLoadingAnimation();
	}

	public CustomLoadingView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		TypedArray localTypedArray = paramContext.getTheme().obtainStyledAttributes(paramAttributeSet, StyleableIds.attrsB, 0, 0);
		try {
			// The attribute defaults to true when it is absent.
			animatable = localTypedArray.getBoolean(0, true);
		}finally {
			// Recycling inside finally returns the TypedArray even if reading the attribute
			// throws.
			localTypedArray.recycle();
		}
		startLoadingAnimation();
	}

	private void startLoadingAnimation() {
		if (animatable) {
			// The cast requires R.anim.loading to load as a single RotateAnimation.
			RotateAnimation loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.loading);
			startAnimation(loadingAnimation);
		}
	}

	/**
	 * Passing true starts a fresh rotation on every call. Passing false starts nothing.
	 */
	public void setAnimatable(boolean animatable) {
		this.animatable = animatable;
		startLoadingAnimation();
	}
}
