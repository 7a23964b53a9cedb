package net.dorvodex.android.dorvodex;

/**
 * Can be used to schedule use case on different threads
 * 1. UseCaseThreadPoolScheduler
 */

interface UseCaseScheduler {

    /**
     * Runs work off the caller's thread; the three notify methods then hand results back through
     * the callback.
     */
    void execute(Runnable runnable);

    <V extends UseCase.ResponseValue> void notifyResponse(final V response, final UseCase.UseCaseCallBack<V> useCaseCallBack);

    <V extends UseCase.ResponseValue> void onError(final int errorCode, String errorMsg, final UseCase.UseCaseCallBack<V> useCaseCallBack);

    <V extends UseCase.ResponseValue> void onRidNotMatch(final UseCase.UseCaseCallBack<V> useCaseCallBack);
}
