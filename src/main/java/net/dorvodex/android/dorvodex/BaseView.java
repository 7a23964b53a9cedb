package net.dorvodex.android.dorvodex;

/**
 * Base interface that all the Views should implement.
 *
 * @param <T> Presenter类型
 */
public interface BaseView<T extends BasePresenter> {

    /**
     * 设置用于通信的Presenter: Base View导入（具体三层功能）Presenter实例
     *
     * @param presenter
     */
    void setPresenter(T presenter);
}
