/*
 * Drives the launcher screen and the session handling behind it against a backend started before
 * and stopped after every test. Tests type a mobile number and code, click through screens with
 * the Screens helpers, and confirm the outcome on screen, in shared preferences and through direct
 * ServerFunction calls. The last two tests expire a stored session on the server and mark the
 * application as not in the foreground. They then start MainActivity and SettingActivity in turn.
 * The session must be renewed, or cleared with a jump back to login when the refresh token is
 * refused.
 */
package com.pelvibex.like.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvibex.like.R;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.utils.Backend;
import com.pelvibex.like.utils.Backend.Reply;
import com.pelvibex.like.utils.Screens;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;

/** The launcher: mobile login, a stored session, the guest screens, and the session check on return. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Assigned in setUp and stopped in tearDown for every test.
     */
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
     * Falls back to the empty string when the key is absent, so an unset or cleared token compares
     * equal to "".
     */
    private static String pref(String key) {
        return ShareUtil.getStringData(RuntimeEnvironment.getApplication(), key, "");
    }

    /**
     * Sends the token to the backend's check and returns the reply code; the tests treat 1 as a
     * valid session.
     */
    private static int check(String sessionToken) {
        Reply reply = new Reply();
        ServerFunction.checkToken(sessionToken, reply);
        return reply.code();
    }

    /**
     * Returns the login screen itself so the caller can inspect what it started, toasted or
     * finished.
     */
    private static LoginActivity typeAndLogin(String mobile, String code) {
        LoginActivity login = Screens.start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.et_login_mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.et_login_code)).setText(code);
        Screens.click(login.findViewById(R.id.bt_login));
        return login;
    }

    @Test
    public void numberAndCodeOpenTheInterestTagsThenMainWithTheSessionStored() {
        LoginActivity login = typeAndLogin("13800000010", "1234");
        // Screens.next yields the screen the login screen started, here the tag picker, and the
        // login screen must already be finishing.
        ChooseTagsActivity tags = Screens.next(login, ChooseTagsActivity.class);
        assertTrue(login.isFinishing());
        ListView list = (ListView) tags.findViewById(R.id.lv_choose_tags);
        // Exactly one tag is selected, which is why the subscription list read back later must
        // hold exactly one rank.
        Screens.click(list.getChildAt(0).findViewById(R.id.tag_choose_tag));
        Screens.click(tags.findViewById(R.id.bt_choose_tags));
        Screens.next(tags, MainActivity.class);
        assertTrue(tags.isFinishing());
        Reply subscribed = new Reply();
        // The user id is taken from a fresh Backend.login for the same number, so the stored
        // USER_ID can be compared against it.
        ServerFunction.getUserTags(pref("SESSION_TOKEN"), Backend.login("13800000010").user_id, subscribed);
        assertEquals(1, subscribed.json().getAsJsonObject("data").getAsJsonArray("ranks").size());
        assertEquals(1, check(pref("SESSION_TOKEN")));
        assertNotEquals("", pref("REFRESH_TOKEN"));
        assertEquals(Backend.login("13800000010").user_id,
                ShareUtil.getIntData(RuntimeEnvironment.getApplication(), "USER_ID", 0));

        // With the session stored, the launcher goes straight on to MainActivity.
        LoginActivity again = Screens.start(LoginActivity.class);
        // A second launcher instance started while the session is stored must start MainActivity
        // immediately.
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aLoginWithoutCodeStaysWithAToast() {
        LoginActivity login = typeAndLogin("13800000011", "");
        // With the code empty, login shows the expected toast, starts nothing and stores no
        // session token.
        assertEquals("请输入手机号和验证码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", pref("SESSION_TOKEN"));
    }

    @Test
    public void guestScreensLoadWithoutASession() {
        LoginResponse author = Backend.login("13800000012");
        Reply reply = new Reply();
        // The author publishes one photo post with one tag, so the guest feed's adapter must
        // report exactly one item.
        ServerFunction.postPublish("p_w_640_h_480_1.jpg", "PHOTO", author.session_token,
                new ArrayList<String>(Arrays.asList("sky")), null, reply);
        assertEquals(1, reply.code());

        LoginActivity login = Screens.start(LoginActivity.class);
        Screens.click(login.findViewById(R.id.bt_login_look));
        TravalActivity feed = Screens.next(login, TravalActivity.class);
        assertEquals(1, ((RecyclerView) feed.findViewById(R.id.rv_recyclerview)).getAdapter().getItemCount());

        Screens.click(login.findViewById(R.id.bt_login_explore));
        TravalActivityNew discover = Screens.next(login, TravalActivityNew.class);
        TabPageIndicator tabs = (TabPageIndicator) discover.findViewById(R.id.indicator);
        // The recommendation tab and one tab per seeded group.
        assertTrue(((android.view.ViewGroup) tabs.getChildAt(0)).getChildCount() > 1);
    }

    @Test
    public void anExpiredSessionIsRenewedOnReturnToTheForeground() {
        // Each pass signs in afresh, so expiry and renewal are checked once through MainActivity
        // and once through SettingActivity.
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, SettingActivity.class)) {
            LoginResponse login = Screens.signIn("13800000013");
            // Expiring the token on the server and flagging the app as backgrounded sets up the
            // return-to-foreground check that the started screen runs.
            server.expireSession(login.session_token);
            ((ApplicationController) RuntimeEnvironment.getApplication()).setForeground(false);
            Screens.start(screen);
            // Both stored tokens must have been replaced, and the new session token must pass the
            // backend check.
            assertNotEquals(login.session_token, pref("SESSION_TOKEN"));
            assertNotEquals(login.refresh_token, pref("REFRESH_TOKEN"));
            assertEquals(1, check(pref("SESSION_TOKEN")));
        }
    }

    /** Refuses System.exit so that ApplicationController.exit() ends the test, not the JVM. */
    private static class NoExit extends SecurityManager {
        /**
         * Every other permission is allowed, so installing this manager blocks nothing but exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The status goes into the message so the test can assert an exit code of 0.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void aRefusedRefreshTokenClearsTheSessionAndOpensLogin() {
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, SettingActivity.class)) {
            LoginResponse login = Screens.signIn("13800000014");
            // A refresh token the backend will refuse, plus an IM token, so the test can see every
            // stored credential cleared.
            ShareUtil.saveStringData(RuntimeEnvironment.getApplication(), "REFRESH_TOKEN", "spent");
            ShareUtil.saveStringData(RuntimeEnvironment.getApplication(), "IM_TOKEN", "im");
            server.expireSession(login.session_token);
            ((ApplicationController) RuntimeEnvironment.getApplication()).setForeground(false);
            Activity activity = null;
            // The previous manager is restored in finally, so later tests keep normal exit
            // behaviour even when an assertion fails.
            SecurityManager old = System.getSecurityManager();
            System.setSecurityManager(new NoExit());
            try {
                activity = Screens.start(screen);
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            } finally {
                System.setSecurityManager(old);
            }
            // activity stays null only when Screens.start threw, so a non-null value means the
            // refusal path never reached exit.
            assertNull("exit() was not reached", activity);
            assertEquals("", pref("SESSION_TOKEN"));
            assertEquals("", pref("REFRESH_TOKEN"));
            assertEquals("", pref("IM_TOKEN"));
            // USER_ID is read with a default of -1, so the expected 0 shows the id is written back
            // as 0 rather than removed.
            assertEquals(0, ShareUtil.getIntData(RuntimeEnvironment.getApplication(), "USER_ID", -1));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The application may have started other screens too, so the loop drains started
            // intents until it finds the login one.
            while (started != null && !LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
