package com.pelvibex.like.activity;

import static org.junit.Assert.assertEquals;

import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.domain.IMToken;
import com.pelvibex.like.utils.Backend;
import com.pelvibex.like.utils.Backend.Reply;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

/**
 * The Application's start: its IM token comes from the stored copy or, with a session, from the
 * server, and IM connects with it. The server runs before Robolectric starts the Application of
 * each test, which signs in with nobody (no session stored).
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationControllerTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static ApplicationController app() {
        return (ApplicationController) RuntimeEnvironment.getApplication();
    }

    private static String storedImToken() {
        return ShareUtil.getStringData(app(), "IM_TOKEN", "");
    }

    private static ConnectionStatus imStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    /** HttpUtils answers in the order asked, so this returns after every earlier request's callback. */
    private static IMToken fetchImToken(String sessionToken) {
        Reply reply = new Reply();
        ServerFunction.getIMToken(sessionToken, reply);
        return reply.as(IMToken.class);
    }

    @Test
    public void aStartWithoutSessionStoresNoTokenAndStaysOffline() {
        assertEquals(4010, fetchImToken("").code);

        assertEquals("", storedImToken());
        assertEquals(ConnectionStatus.DISCONNECTED, imStatus());
    }

    @Test
    public void aStartWithSessionFetchesStoresAndConnects() {
        LoginResponse login = Backend.login("13900000001");
        ShareUtil.saveStringData(app(), "SESSION_TOKEN", login.session_token);

        app().onCreate();
        IMToken expected = fetchImToken(login.session_token);

        assertEquals(expected.data.imtoken, storedImToken());
        assertEquals(ConnectionStatus.CONNECTED, imStatus());
    }

    @Test
    public void aStartWithAStoredTokenConnectsWithoutAskingTheServer() {
        ShareUtil.saveStringData(app(), "IM_TOKEN", "stored-im-token");

        app().onCreate();

        // Connected before any answer could have come back: no fetch was needed.
        assertEquals(ConnectionStatus.CONNECTED, imStatus());
        assertEquals("stored-im-token", storedImToken());
    }
}
