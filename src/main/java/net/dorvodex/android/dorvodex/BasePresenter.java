package net.dorvodex.android.dorvodex;

/**
 * Interface for basic presenters.
 * 基础MVP模式：Presenter 用于连接数据层与View呈现的处理层，从数据层获取数据以供View呈现，
 * 或从View接收指令来修改数据层。也可以说 是View的"Update"方法。
 * start()方法用于Activity or Fragment 开始出现在用户面前调用，在onStart()或onCreate()中，用于更新数据View。
 */
public interface BasePresenter {

    /**
     * Called when the owning Activity or Fragment starts, to refresh the view.
     */
    void start();
}
