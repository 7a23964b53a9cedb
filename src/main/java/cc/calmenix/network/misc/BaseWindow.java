package cc.calmenix.network.misc;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import cc.calmenix.util.DebugLog;

/**
 * 悬浮窗口基类
 */
public abstract class BaseWindow extends FrameLayout {
	/**
	 * 当配置改变时, 子类通过检测布尔值{@link #configChanged}来实现<br>
	 */
	protected boolean configChanged = false;
	
	/**
	 * 窗口的Title, 也是窗口的标签
	 */
	private String title;
	
	/**
	 * 绑定的数据
	 */
	protected Object data;
	
	/**
	 * 窗口的layoutParams, 为null时窗口不会显示
	 */
	private WindowManager.LayoutParams layoutParams;
	
	/**
	 * 布局容器, 使用FrameLayout作为容器
	 */
	private FrameLayout container = null;
	
	/**
	 * 初始化一个没有标题的BaseWindow
	 */
	public BaseWindow(Context context) {
		super(context);
	}
	
	/**
	 * 使用指定的标题初始化一个BaseWindow
	 */
	public BaseWindow(Context context, String title) {
		super(context);
		
		this.title = title;
	}
	
	/**
	 * 获得窗口的标题
	 * @return	标题的字符串
	 */
	public final String getTitle() {
		return title;
	}
	
	/**
	 * 重写该方法来向container里加入Views
	 * @param inflater	填充器
	 * @param container	容器
	 */
	protected void onInflateContent(LayoutInflater inflater, FrameLayout container) {
		
	}
	
	/**
	 * 在内容加入后, 进行数据设置
	 * @param container	容器
	 */
	protected void onContentReady(FrameLayout container) {
		
	}
	
	/**
	 * 创建默认LayoutParams
	 * @return	窗口的LayoutParams, 默认为null
	 */
	protected WindowManager.LayoutParams createLayoutParams() {
		// A null here makes show() return without adding the window.
		return null;
	}
	
	// Show this window
	public final void show(FloatWindowManager callback) {
		// Create layout params
		layoutParams = createLayoutParams();
		
		// If didn't create the layout params, then exit
		if (layoutParams == null) {
			DebugLog.info();
			return;
		}
		
		// Create a FrameLayout as layout
		container = new FrameLayout(getContext());
		// The container is attached before inflation so subclasses fill it. It is recreated on
		// every show().
		this.addView(container);
		
		// Call the onInflateContent to initiate user content
		onInflateContent(callback.getInflater(), container);
		
		// Try to use the content
		if (container.getChildCount() > 0) {
			
			// 背景点击事件
			container.setOnClickListener(new WindowClickListener(this));
			
			// Call the callback to show this window up
			onWindowShown();
			// onWindowShown runs before addView, and onContentReady runs after it. If
			// onInflateContent added no child, the window is never added.
			callback.addView(this, layoutParams);
			
			// Call the callback
			onContentReady(container);
		}
	}
	
	/**
	 * <p>某些窗口可以复用, 只需要更换数据即可</p>
	 * @param data	窗口的数据
	 */
	public final void bindData(Object data) {
		// This is the reuse path and needs a prior show() that built the container; otherwise
		// onContentReady receives null. The hooks run again without re-adding the view.
		this.data = data;
		
		onWindowShown();
		
		onContentReady(container);
	}
	
	/**
	 * 重写该函数进行窗口激活相关的行为设置<br>
	 */
	protected void onWindowShown() {
		
	}
	
	/**
	 * 隐藏该窗口
	 */
	public final void hide(FloatWindowManager daemon) {
		// 动画类
		Animation animateOut = createAnimation();

		// With no animation the view is removed at once. Otherwise removal waits for the animation
		// end. The animation runs on the container, so show() must have built it.
		if (animateOut == null) {
			daemon.removeView(this);
		} else {
			// 设置动画执行完毕后操作
			animateOut.setAnimationListener(new WindowAnimationListener(this, daemon));

			// 启动动画
			container.startAnimation(animateOut);
		}
	}
	
	/**
	 * 重写实现背景点击行为
	 */
	protected void onBackgroundClick() {
		
	}
	
	/**
	 * 返回窗口关闭的动画, 如果返回null, 立刻删除该view<br>
	 * @return	窗口关闭的动画
	 */
	protected Animation createAnimation() {
		return null;
	}
	
	/**
	 * 当配置发生变化时, 调用该函数
	 */
	protected void onConfigChanged() {
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// The flag is set before the hook so onConfigChanged can see it. BaseWindow itself never
		// resets it.
		configChanged = true;
		onConfigChanged();
	}

	/**
	 * 只设置数据, 不刷新窗口
	 * @param data	窗口的数据
	 */
	public void setData(Object data) {
		// Unlike bindData, no hooks run and the content is not refreshed.
		this.data = data;
	}
	
}
