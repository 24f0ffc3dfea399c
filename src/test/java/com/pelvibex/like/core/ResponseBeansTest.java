/*
 * Plain JUnit checks, with no Android runner, of how the response beans parse JSON with Gson.
 * fromJson on a LoginResponse returns a new object of the receiver's class and leaves the receiver
 * untouched, and fields absent from the JSON keep their defaults. RefreshToken reads its tokens
 * from a nested data object.
 */
package com.pelvibex.like.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.pelvibex.like.domain.RefreshToken;

import org.junit.Test;

public class ResponseBeansTest {

    @Test
    public void fromJsonFillsANewObjectOfTheReceiversClass() {
        LoginResponse empty = new LoginResponse();
        BaseResponse parsed = empty.fromJson(
                "{\"session_token\":\"s1\",\"refresh_token\":\"r1\",\"user_id\":7}");

        LoginResponse login = (LoginResponse) parsed;
        assertNotSame(empty, login);
        assertEquals("s1", login.session_token);
        assertEquals("r1", login.refresh_token);
        assertEquals(7, login.user_id);
        // expires_in is missing from the JSON, so it keeps the int default 0.
        assertEquals(0, login.expires_in);
        // The receiver itself stays empty after parsing.
        assertNull(empty.session_token);
    }

    @Test
    public void refreshTokenReadsItsInnerDataEntity() {
        RefreshToken token = new Gson().fromJson("{\"code\":1,\"message\":\"ok\",\"data\":"
                + "{\"refresh_token\":\"r2\",\"session_token\":\"s2\",\"user_id\":12}}", RefreshToken.class);

        assertEquals(1, token.code);
        assertEquals("s2", token.data.session_token);
        assertEquals("r2", token.data.refresh_token);
        assertEquals(12, token.data.user_id);
    }
}
