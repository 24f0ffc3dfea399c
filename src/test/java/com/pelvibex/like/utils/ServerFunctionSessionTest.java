/*
 * Tests sign-in and session renewal through ServerFunction against a backend server that is
 * started before each test and stopped after it. Each of the two helpers makes a Reply, passes it
 * to one ServerFunction call, and reads back either the answer code or a parsed RefreshToken. The
 * assertions treat code 1 as success and 4016 as an expired session.
 */
package com.pelvibex.like.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.domain.RefreshToken;
import com.pelvibex.like.utils.Backend.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ServerFunctionSessionTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the answer code of a session check for the given token.
     */
    private static int check(String sessionToken) {
        Reply reply = new Reply();
        ServerFunction.checkToken(sessionToken, reply);
        return reply.code();
    }

    private static RefreshToken refresh(String refreshToken, String sessionToken, int uid) {
        Reply reply = new Reply();
        ServerFunction.refreshToken(refreshToken, sessionToken, uid, reply);
        return reply.as(RefreshToken.class);
    }

    @Test
    public void expiredSessionAnswers4016AndIsRenewedByTheRefreshTokenOnce() {
        LoginResponse login = Backend.login("13800000001");
        assertEquals(1, check(login.session_token));

        // Ending the session by force makes the same token answer 4016 straight away, without
        // waiting for it to run out.
        server.expireSession(login.session_token);
        assertEquals(4016, check(login.session_token));

        // Renewal keeps the user id and gives a new session token, which then checks as valid.
        RefreshToken fresh = refresh(login.refresh_token, login.session_token, login.user_id);
        assertEquals(1, fresh.code);
        assertEquals(login.user_id, fresh.data.user_id);
        assertEquals(1, check(fresh.data.session_token));
        // The spent refresh token, like any unknown one, is refused with 4013.
        assertEquals(4013, refresh(login.refresh_token, fresh.data.session_token, login.user_id).code);
    }

    @Test
    public void aNumberSignsInToOneUserAndAnEmptyCodeIsRefused() {
        // A second sign-in with the same number gives the same user but a new session token.
        LoginResponse first = Backend.login("13800000002");
        LoginResponse again = Backend.login("13800000002");
        assertEquals(first.user_id, again.user_id);
        assertNotEquals(first.session_token, again.session_token);
        assertNotEquals(first.user_id, Backend.login("13800000003").user_id);

        // An empty verification code must not succeed; the test accepts any answer code except 1.
        Reply reply = new Reply();
        ServerFunction.login("13800000002", "86", "", "1.0", reply);
        assertNotEquals(1, reply.code());
    }
}
