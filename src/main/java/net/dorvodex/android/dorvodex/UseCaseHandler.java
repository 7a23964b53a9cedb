package net.dorvodex.android.dorvodex;

/**
 * Runs use cases on the scheduler's worker threads and hands their results back through the
 * scheduler, which posts them to the thread that built it (the main thread, see
 * UseCaseThreadPoolScheduler). The first getInstance() call therefore has to happen on the main thread.
 */
public final class UseCaseHandler {

    private static UseCaseHandler INSTANCE;

    private final UseCaseScheduler mUseCaseScheduler;

    UseCaseHandler(UseCaseScheduler useCaseScheduler) {
        mUseCaseScheduler = useCaseScheduler;
    }

    public static synchronized UseCaseHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UseCaseHandler(new UseCaseThreadPoolScheduler());
        }
        return INSTANCE;
    }

    /**
     * @param values   may be null (the use case then receives null)
     * @param callBack may be null (results are then dropped)
     */
    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue> void execute(
            UseCase<T, R> useCase, T values, UseCase.UseCaseCallBack<R> callBack) {
        // Each run works on its own copy: two runs close together keep their own values and callback.
        final UseCase<T, R> run = useCase.copyForRun();
        run.setRequestValues(values);
        run.setUseCaseCallBack(new UiCallBackWrapper<R>(callBack, this));
        mUseCaseScheduler.execute(new Runnable() {
            @Override
            public void run() {
                run.run();
            }
        });
    }

    <V extends UseCase.ResponseValue> void notifyResponse(V response, UseCase.UseCaseCallBack<V> callBack) {
        mUseCaseScheduler.notifyResponse(response, callBack);
    }

    <V extends UseCase.ResponseValue> void notifyError(int errorCode, String errorMsg, UseCase.UseCaseCallBack<V> callBack) {
        mUseCaseScheduler.onError(errorCode, errorMsg, callBack);
    }

    <V extends UseCase.ResponseValue> void notifyRidNotMatch(UseCase.UseCaseCallBack<V> callBack) {
        mUseCaseScheduler.onRidNotMatch(callBack);
    }

    /**
     * Given to the use case as its callback: forwards each outcome to the caller's callback on the
     * scheduler's thread, and drops it when the caller passed none.
     */
    private static final class UiCallBackWrapper<V extends UseCase.ResponseValue> implements UseCase.UseCaseCallBack<V> {
        private final UseCase.UseCaseCallBack<V> mCallBack;
        private final UseCaseHandler mUseCaseHandler;

        UiCallBackWrapper(UseCase.UseCaseCallBack<V> callBack, UseCaseHandler useCaseHandler) {
            mCallBack = callBack;
            mUseCaseHandler = useCaseHandler;
        }

        @Override
        public void onSuccess(V response) {
            if (mCallBack != null) {
                mUseCaseHandler.notifyResponse(response, mCallBack);
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            if (mCallBack != null) {
                mUseCaseHandler.notifyError(errorCode, errorMsg, mCallBack);
            }
        }

        @Override
        public void onRidNotMatch() {
            if (mCallBack != null) {
                mUseCaseHandler.notifyRidNotMatch(mCallBack);
            }
        }
    }
}
