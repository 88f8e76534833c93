package com.zenlato;

import android.os.Looper;

import com.zenlato.login.LoggedAccount;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.User;

import java.util.concurrent.Callable;

import api.ApiServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the API stand-in started on this machine, the seed account, and a wait
 * that runs the main looper while Retrofit's answers come in from its own threads.
 */
public final class TestSupport {

    /** The seed account of stubs/api/seed.json. */
    public static final String EMAIL = "maria@zenlato.com.br";
    public static final String PASSWORD = "senha123";
    /** A position in the seed city, where the stores are. */
    public static final double LAT = -23.5505, LNG = -46.6333;

    private TestSupport() {
    }

    public static void startApi() {
        ApiServer.start();
        LoggedAccount.getInstance().saveLocation(LAT, LNG);
    }

    /** Runs the main looper until the condition holds, or fails after about ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Logs the seed account in through the API, as LoginActivity does, and returns it. */
    public static User loginSeedUser() throws Exception {
        User user = ApiService.build().login(EMAIL, PASSWORD).execute().body();
        assertNotNull(user);
        user.setListFavorites(null);
        LoggedAccount.getInstance().login(user);
        return user;
    }
}
