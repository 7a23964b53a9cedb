package net.dorvodex.android.dorvodex;

/**
 * 用例抽象类
 *
 * @param <Q>
 * @param <P>
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> implements Cloneable {

    private Q mRequestValues; //请求的数据值
    private UseCaseCallBack<P> mUseCaseCallBack; //请求的返回时回调

    //Input Values
    public void setRequestValues(Q requestValues) {
        mRequestValues = requestValues;
    }

    public Q getRequestValues() {
        return mRequestValues;
    }

    //Output Values
    public UseCaseCallBack<P> getUseCaseCallBack() {
        return mUseCaseCallBack;
    }

    /**
     * Package-private: only this package attaches the callback, and subclasses reach it through
     * getUseCaseCallBack().
     */
    void setUseCaseCallBack(UseCaseCallBack<P> useCaseCallBack) {
        mUseCaseCallBack = useCaseCallBack;
    }

    /**
     * A copy of this use case for one run, so that the run keeps its own request values and
     * callback while other runs of the same use case are set up.
     */
    @SuppressWarnings("unchecked")
    UseCase<Q, P> copyForRun() {
        try {
            return (UseCase<Q, P>) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * 用例执行
     */
    void run() {
        // Passes whatever was set last, so request values must be set before run(); if none were
        // set, subclasses receive null.
        executeUseCase(mRequestValues);
    }

    /**
     * 抽象执行用例方法
     *
     * @param requestValues
     */
    protected abstract void executeUseCase(Q requestValues);

    /**
     * RequestValues & ResponseValue 为空实现接口
     * 用户可以自定义，根据请求需要和回调的数据不同
     * 用户可以自定义其中的参数与构造函数
     */
    public interface RequestValues {
    }

    public interface ResponseValue {
    }


    /**
     * 回调接口 定义各个类型的回调方法
     *
     * @param <R>
     */
    public interface UseCaseCallBack<R> {

        void onSuccess(R response);

        void onError(int errorCode, String errorMsg);

        void onRidNotMatch();
    }

}
