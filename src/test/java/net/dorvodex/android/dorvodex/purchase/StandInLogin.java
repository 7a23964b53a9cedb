package net.dorvodex.android.dorvodex.purchase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.Callable;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.constant.IpMap;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.login.domain.usecase.GetVerificationCode;
import net.dorvodex.android.dorvodex.util.SharePreFile;
import net.dorvodex.android.dorvodex.verifycode.domain.usecase.LoginAccount;

import org.robolectric.shadows.ShadowLooper;

import standin.ApiServer;

/**
 * Test helper: logs a phone user in against the stand-in API through the app's own use cases
 * (sendsms.htm with GetVerificationCode, login.htm with LoginAccount, the code read from the
 * stand-in) and sets the flags the code-entry screen sets, so BaseActivity screens open.
 */
public final class StandInLogin {

    private StandInLogin() {
    }

    /** Logs in (unless the app already holds a phone account) and returns the stand-in device of this app (gid from the app's saved account). */
    public static ApiServer.Device logIn(ApiServer api, Context context, String phone) throws Exception {
        AccountRepository repo = AccountRepository.getInstance(AccountRemoteDataSource.getInstance(context),
                AccountLocalDataSource.getInstance(context));
        // the app's start-up host refresh has put the stand-in's address first (no fixed address is asked)
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "127.0.0.1".equals(IpMap.get(Constant.HOST_API).get(0));
            }
        });
        final Object[] result = new Object[1];
        UseCaseHandler.getInstance().execute(new GetVerificationCode(repo, context),
                new GetVerificationCode.RequestValue("86", phone), new Callback<GetVerificationCode.ResponseValues>(result));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        String code = api.lastSmsCode("86", phone);
        assertNotNull("no code: " + result[0], code);
        result[0] = null;
        UseCaseHandler.getInstance().execute(new LoginAccount(repo, context),
                new LoginAccount.RequestValues("86", phone, code, "standin-android-id"),
                new Callback<LoginAccount.ResponseValue>(result));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertTrue("login failed: " + result[0], result[0] instanceof LoginAccount.ResponseValue);
        SharePreFile.putBoolean(context, "from_login_in", true);
        SharePreFile.putBoolean(context, "account_had_remove", false);
        final net.dorvodex.android.dorvodex.data.Account[] account = new net.dorvodex.android.dorvodex.data.Account[1];
        repo.loadAccount(false, new net.dorvodex.android.dorvodex.data.source.AccountDataSource.LoadAccountCallback() {
            public void onAccountLoaded(net.dorvodex.android.dorvodex.data.Account a, net.dorvodex.android.dorvodex.data.DialogInfo d) {
                account[0] = a;
            }

            public void onLoadFailed(int statusCode, String errMsg, org.json.JSONObject json) {
            }

            public void onRidNotMatch() {
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return account[0] != null;
            }
        });
        ApiServer.Device device = api.device(Long.parseLong(account[0].getGearId()));
        assertNotNull(device);
        // an earlier test in this JVM may have logged in already: the app keeps that phone account
        assertTrue(device.account.hasPhone());
        return device;
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    private static final class Callback<R extends UseCase.ResponseValue> implements UseCase.UseCaseCallBack<R> {
        private final Object[] mResult;

        Callback(Object[] result) {
            mResult = result;
        }

        @Override
        public void onSuccess(R response) {
            mResult[0] = response;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            mResult[0] = "error " + errorCode + " " + errorMsg;
        }

        @Override
        public void onRidNotMatch() {
            mResult[0] = "rid not match";
        }
    }
}
