package com.jalvenex.king;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalvenex.king.entity.User;
import com.jalvenex.king.utils.SharedPreferencesUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

import kingserver.KingServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stub server of stubs/ with the seed data on the port of the app's server setting for
 * one test, and waits for the app's requests.
 */
public class KingServerRule extends ExternalResource {

    private KingServer server;

    @Override
    protected void before() throws Throwable {
        start();
    }

    public void start() throws Exception {
        // The app's own server address supplies the port, so its requests reach the stub. The
        // address needs an explicit port, because getPort() returns -1 without one.
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.king_server_url)).getPort();
        server = KingServer.start(port, new File("stubs/seed.json"));
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        // Tests stop and restart the server mid-test, so a stop before after() must leave nothing
        // to stop twice.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Logs in as the app does after a successful login, with the user given as the server's JSON.
     */
    public static void logIn(String userJson) {
        Context context = RuntimeEnvironment.getApplication();
        User user = new Gson().fromJson(userJson, User.class);
        // The raw JSON is stored as the login does. The id comes from the parsed user.
        SharedPreferencesUtil.setString(context, "USER", userJson);
        SharedPreferencesUtil.setInt(context, "USER_ID", user.getUserId());
        SharedPreferencesUtil.setBoolean(context, "LOGIN_STATUS", true);
    }

    /**
     * Runs the main looper until the condition holds, as the io thread answers.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The loop polls every 20 ms for up to 10 s. Each pass runs the main looper's posted work,
        // and the real sleep lets the io thread get on with its work.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
        }
        fail("condition not met in 10 s");
    }
}
