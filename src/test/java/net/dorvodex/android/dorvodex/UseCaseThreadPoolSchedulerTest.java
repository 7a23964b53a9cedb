package net.dorvodex.android.dorvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UseCaseThreadPoolSchedulerTest {

    static class Value implements UseCase.ResponseValue {
    }

    @Test
    public void resultAndErrorReachTheMainThread() throws Exception {
        UseCaseThreadPoolScheduler scheduler = new UseCaseThreadPoolScheduler();
        final AtomicReference<Thread> successThread = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();
        final Value value = new Value();
        final AtomicReference<Value> received = new AtomicReference<>();
        final UseCase.UseCaseCallBack<Value> callBack = new UseCase.UseCaseCallBack<Value>() {
            @Override
            public void onSuccess(Value response) {
                successThread.set(Thread.currentThread());
                received.set(response);
            }

            @Override
            public void onError(int code, String msg) {
                error.set(code + ":" + msg);
            }

            @Override
            public void onRidNotMatch() {
            }
        };
        final CountDownLatch done = new CountDownLatch(1);
        scheduler.execute(() -> {
            scheduler.notifyResponse(value, callBack);
            scheduler.onError(7, "bad", callBack);
            done.countDown();
        });
        done.await(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertSame(value, received.get());
        assertSame(Looper.getMainLooper().getThread(), successThread.get());
        assertEquals("7:bad", error.get());
    }
}
