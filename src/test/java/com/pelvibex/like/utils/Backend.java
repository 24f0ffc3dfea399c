package com.pelvibex.like.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.core.LoginResponse;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;

/** Test helper: runs the backend stand-in behind the app's URLs and waits for ServerFunction's answers. */
public final class Backend {

    private Backend() {
    }

    /** Starts a fresh server and points the app's http:// URLs at it through the standard proxy properties. */
    public static BackendServer start() throws IOException {
        BackendServer server = BackendServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** Signs a mobile number in through ServerFunction.login and returns the answer's data. */
    public static LoginResponse login(String mobile) {
        Reply reply = new Reply();
        ServerFunction.login(mobile, "86", "1234", "1.0", reply);
        JsonObject answer = reply.json();
        return (LoginResponse) new LoginResponse().fromJson(answer.get("data").toString());
    }

    /** Publishes a photo post with the tags through ServerFunction.postPublish; returns its id. */
    public static int publish(LoginResponse user, String... tags) {
        Reply reply = new Reply();
        ServerFunction.postPublish("p_w_640_h_480_1.jpg", "PHOTO", user.session_token,
                new ArrayList<String>(Arrays.asList(tags)), null, reply);
        JsonObject answer = reply.json();
        assertEquals(1, answer.get("code").getAsInt());
        return answer.getAsJsonObject("data").get("post_id").getAsInt();
    }

    /**
     * Runs the main looper until the requests sent so far, and up to two rounds of requests that
     * their answers send, are answered: HttpUtils answers in the order asked, so a last request's
     * answer comes after all of theirs.
     */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            Reply last = new Reply();
            ServerFunction.checkToken("", last);
            last.await();
            ShadowLooper.idleMainLooper();
        }
    }

    /** The callback handed to a ServerFunction call; await() runs the main looper until it is answered. */
    public static class Reply extends RequestCallBack<String> {
        private boolean done;
        private String result;
        private String failure;

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            result = responseInfo.result;
            done = true;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            failure = msg;
            done = true;
        }

        public String await() {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertTrue("no answer", done);
            assertNull(failure);
            return result;
        }

        public <T> T as(Class<T> type) {
            return new Gson().fromJson(await(), type);
        }

        public JsonObject json() {
            return JsonParser.parseString(await()).getAsJsonObject();
        }

        public int code() {
            return json().get("code").getAsInt();
        }
    }
}
