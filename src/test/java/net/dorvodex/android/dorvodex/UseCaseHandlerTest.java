package net.dorvodex.android.dorvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Use cases run off the main thread; their results and errors reach the caller on the main thread,
 * and a caller may pass no callback at all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UseCaseHandlerTest {

    static final class Request implements UseCase.RequestValues {
        final boolean fail;

        Request(boolean fail) {
            this.fail = fail;
        }
    }

    static final class Response implements UseCase.ResponseValue {
    }

    /** Answers from its worker thread: an error when asked to fail, else a response. */
    static final class Echo extends UseCase<Request, Response> {
        final Response response = new Response();
        final CountDownLatch done = new CountDownLatch(1);
        volatile Thread workerThread;

        @Override
        protected void executeUseCase(Request request) {
            workerThread = Thread.currentThread();
            if (request.fail) {
                getUseCaseCallBack().onError(7, "bad");
            } else {
                getUseCaseCallBack().onSuccess(response);
            }
            done.countDown();
        }
    }

    static final class Recorder implements UseCase.UseCaseCallBack<Response> {
        final List<Object> events = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Override
        public void onSuccess(Response response) {
            events.add(response);
            threads.add(Thread.currentThread());
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            events.add(errorCode + ":" + errorMsg);
            threads.add(Thread.currentThread());
        }

        @Override
        public void onRidNotMatch() {
            events.add("rid");
        }
    }

    static final class Value implements UseCase.RequestValues, UseCase.ResponseValue {
        final int number;

        Value(int number) {
            this.number = number;
        }
    }

    /** Answers a little later from another thread, as the app's data sources do, with its request. */
    static final class Later extends UseCase<Value, Value> {
        @Override
        protected void executeUseCase(final Value request) {
            new Thread(() -> {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
                getUseCaseCallBack().onSuccess(request);
            }).start();
        }
    }

    @Test
    public void twoRunsOfOneUseCaseCloseTogetherKeepTheirOwnValuesAndCallbacks() throws Exception {
        Later useCase = new Later();
        List<List<Integer>> answers = List.of(new ArrayList<>(), new ArrayList<>());
        for (int run = 0; run < 2; run++) {
            final List<Integer> mine = answers.get(run);
            UseCaseHandler.getInstance().execute(useCase, new Value(run), new UseCase.UseCaseCallBack<Value>() {
                @Override
                public void onSuccess(Value response) {
                    mine.add(response.number);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }

                @Override
                public void onRidNotMatch() {
                }
            });
        }
        for (int i = 0; i < 100 && answers.get(0).size() + answers.get(1).size() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of(List.of(0), List.of(1)), answers);
    }

    @Test
    public void resultAndErrorReachTheMainThreadAndNullCallbackIsDropped() throws Exception {
        UseCaseHandler handler = UseCaseHandler.getInstance();
        Thread main = Looper.getMainLooper().getThread();

        Echo ok = new Echo();
        Recorder okCallBack = new Recorder();
        handler.execute(ok, new Request(false), okCallBack);
        Echo bad = new Echo();
        Recorder badCallBack = new Recorder();
        handler.execute(bad, new Request(true), badCallBack);
        Echo silent = new Echo();
        handler.execute(silent, new Request(false), null);

        assertTrue(ok.done.await(5, TimeUnit.SECONDS));
        assertTrue(bad.done.await(5, TimeUnit.SECONDS));
        assertTrue(silent.done.await(5, TimeUnit.SECONDS));
        assertNotSame(main, ok.workerThread);
        // Nothing is delivered until the main thread runs its queue.
        assertTrue(okCallBack.events.isEmpty());

        // Would throw here if the null callback's result had been posted.
        ShadowLooper.idleMainLooper();

        assertEquals(1, okCallBack.events.size());
        assertSame(ok.response, okCallBack.events.get(0));
        assertSame(main, okCallBack.threads.get(0));
        assertEquals(List.of("7:bad"), badCallBack.events);
        assertSame(main, badCallBack.threads.get(0));
    }
}
