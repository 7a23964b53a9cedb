package cc.calmenix.ui.help;

import android.graphics.Rect;

/**
 * Equality is by id only. addStep relies on this to drop duplicates.
 */
public final class HelpStep {

	// 箭头位置标识，如果不设置，默认居左
	// 0x0000 0001 - left
	// 0x0000 0002 - right
	// 0x0000 0004 - top
	// 0x0000 0008 - bottom
	// 0x0000 0010 - center_vertical
	public int arrowGravity;

	/**
	 * 此步骤所对应的控件区域
	 */
	public Rect bounds;

	/**
	 * 标识 id
	 */
	public int id;

	/**
	 * 相对区域调整百分比 负值表示向左、向上
	 */
	public float arrowOffsetY = 0f;
	/**
	 * Offsets are fractions of the bounds width or height. Of the arrow offsets, only arrowOffsetX
	 * is applied by HelpFrameBuilder.
	 */
	public float arrowOffsetX = 0f;

	/**
	 * 箭头资源
	 */
	public int arrowResId;

	public float tipArrowOffset = 0f;

	/**
	 * 提示框位置标识，如果不设置，默认居左
	 * 0x0000 0001 - left
	 * 0x0000 0002 - right
	 * 0x0000 0004 - top
	 * 0x0000 0008 - bottom
	 */
	public int tipGravity;

	/**
	 * 提示框和控件区域之间的补充调整百分比 出于方便 上下居中不支持 负值方向同上
	 */
	public float tipOffsetY = 0f;
	public float tipOffsetX = 0f;

	/**
	 * 提示文字资源
	 */
	public int textResId;

	@Override
	public final boolean equals(Object step) {
		return step instanceof HelpStep && this.id == ((HelpStep) step).id;
	}

	// 自定义步骤回调
	public HelpStepCallback callback = null;
}
