/*
 * Runs use case work on a bounded thread pool and hands results back by posting each callback
 * through a Handler, so onSuccess, onError and onRidNotMatch run on the Handler's thread instead
 * of the worker thread that produced the result.
 */
package net.dorvodex.android.dorvodex;

import android.os.Handler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class UseCaseThreadPoolScheduler implements UseCaseScheduler {

    private static final int POOL_SIZE = 20; //核心线程数
    private static final int MAX_POOL_SIZE = 200; //最大线程数
    private static final int TIMEOUT = 25; //超时时间

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the scheduler, so it
     * must be built on a thread that has a Looper; that thread is where all callbacks run.
     */
    private Handler mHandler = new Handler();
    private ThreadPoolExecutor mThreadPoolExecutor;

    /**
     * 线程池处理 池大小有限 有长连接请酌情修改
     */
    public UseCaseThreadPoolScheduler() {
        // With 20 core threads and a 200-slot queue, threads beyond 20 start only once the queue
        // is full, and those extra threads stop after 25 idle seconds.
        mThreadPoolExecutor = new ThreadPoolExecutor(
                POOL_SIZE,
                MAX_POOL_SIZE,
                TIMEOUT,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(MAX_POOL_SIZE)
        );
    }

    @Override
    public void execute(Runnable runnable) {
        // Once 200 threads are busy and 200 tasks wait, the executor's default policy rejects the
        // task by throwing RejectedExecutionException to the caller.
        mThreadPoolExecutor.execute(runnable);
    }

    /**
     * 该方法提交到主线程中进行
     *
     * @param response
     * @param useCaseCallBack 对应用例回调
     * @param <V>
     */
    @Override
    public <V extends UseCase.ResponseValue> void notifyResponse(final V response, final UseCase.UseCaseCallBack<V> useCaseCallBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                useCaseCallBack.onSuccess(response); //对应不同用例返回值
            }
        });
    }

    @Override
    public <V extends UseCase.ResponseValue> void onError(final int code, final String errorMsg, final UseCase.UseCaseCallBack<V> useCaseCallBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                useCaseCallBack.onError(code, errorMsg);
            }
        });
    }

    @Override
    public <V extends UseCase.ResponseValue> void onRidNotMatch(final UseCase.UseCaseCallBack<V> useCaseCallBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                useCaseCallBack.onRidNotMatch();
            }
        });
    }
}
