/*
 * Drives the settings screen and the linked-accounts screen against one backend server, started
 * before the first test of the class and stopped after the last. Each test signs in with its own
 * mobile number, so the tests share the server but each works on its own user. Direct
 * ServerFunction calls with a Reply set up state before a screen opens and check afterwards what
 * the screen sent. The logout test installs a SecurityManager for one click so the app's process
 * exit becomes a catchable exception, then restores the previous manager.
 */
package com.pelvibex.like.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvibex.like.R;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.utils.Backend;
import com.pelvibex.like.utils.Backend.Reply;
import com.pelvibex.like.utils.Screens;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import backend.BackendServer;

/** The settings screen from the me tab: profile rows, update check, linked accounts and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * One server serves every test in the class, which is why each test signs in with a different
     * number.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Casts the found view to TextView, so it throws ClassCastException for a view of another type
     * and NullPointerException when the activity has no view with that id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theMeTabOpensSettingsWithTheProfileAndTheUpdateCheckSaysLatest() {
        // The nickname is read straight from the server so the assertion compares against what the
        // server holds rather than a fixed string.
        LoginResponse me = Screens.signIn("13800000701");
        Reply info = new Reply();
        ServerFunction.getUserInfo(me.session_token, me.user_id, info);
        String nickname = info.json().getAsJsonObject("data").get("nickname").getAsString();

        MainActivity main = Screens.start(MainActivity.class);
        // The user tab must be selected before the settings button is clicked; Screens.next then
        // expects SettingActivity to be the activity that main started.
        Screens.click(main.findViewById(R.id.rb_home_tab_user));
        Screens.click(main.findViewById(R.id.ib_setting));
        SettingActivity settings = Screens.next(main, SettingActivity.class);
        assertEquals(nickname, text(settings, R.id.tv_setting_nickname));
        assertEquals("V 1.0", text(settings, R.id.tv_verson));

        Screens.click(settings.findViewById(R.id.rl_praise));
        // Idling the main looper runs posted work, so the update check's toast is shown before the
        // latest toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindListsLinkedAccountsLinksAMobileAndUnlinksWeibo() {
        LoginResponse me = Screens.signIn("13800000702");
        Reply seed = new Reply();
        // Weibo and a second social account are linked on the server first, each returning code 1,
        // so the bind screen has three accounts to list when it opens.
        ServerFunction.linkWeibo("wb-702", "token", me.session_token, seed);
        assertEquals(1, seed.code());
        Reply wechat = new Reply();
        ServerFunction.linkSocialAccount("wx-702", "token", me.session_token, wechat);
        assertEquals(1, wechat.code());

        SettingActivity settings = Screens.start(SettingActivity.class);
        Screens.click(settings.findViewById(R.id.rl_bindid));
        BindActivity bind = Screens.next(settings, BindActivity.class);
        assertEquals("13800000702", text(bind, R.id.tv_bind_mobile));
        assertEquals("wb-702", text(bind, R.id.tv_bind_weibo));
        assertEquals("wx-702", text(bind, R.id.tv_bind_wechat));
        // With Weibo linked, its button reads as the unlink action.
        assertEquals(bind.getString(R.string.bind_unlink), text(bind, R.id.bt_bind_weibo));

        ((TextView) bind.findViewById(R.id.et_bind_mobile)).setText("13800000799");
        ((TextView) bind.findViewById(R.id.et_bind_code)).setText("1234");
        // With both a number and a code entered, the mobile button links the new number and the
        // label shows it.
        Screens.click(bind.findViewById(R.id.bt_bind_mobile));
        assertEquals("13800000799", text(bind, R.id.tv_bind_mobile));

        Screens.click(bind.findViewById(R.id.bt_bind_weibo));
        assertEquals(bind.getString(R.string.bind_none), text(bind, R.id.tv_bind_weibo));
        // The server's account list afterwards has no weibo entry and carries the new mobile, so
        // both changes reached the server and not only the screen.
        Reply list = new Reply();
        ServerFunction.getListAccounts(me.session_token, list);
        JsonObject linked = list.json().getAsJsonObject("data").getAsJsonObject("linked_accounts");
        assertNull(linked.get("weibo"));
        assertEquals("13800000799", linked.get("mobile").getAsString());
    }

    /** An empty code is refused on the screen; a number another account holds, with the server's message. */
    @Test
    public void linkingAMobileNeedsACodeAndAFreeNumber() {
        // Number 705 is registered to another user before 704 signs in, so linking 705 conflicts
        // on the server.
        Backend.login("13800000705");
        Screens.signIn("13800000704");
        BindActivity bind = Screens.start(BindActivity.class);
        ((TextView) bind.findViewById(R.id.et_bind_mobile)).setText("13800000705");

        // No code has been entered yet, so the screen refuses the request itself with the
        // bind_input_mobile text.
        Screens.click(bind.findViewById(R.id.bt_bind_mobile));
        assertEquals(bind.getString(R.string.bind_input_mobile), ShadowToast.getTextOfLatestToast());

        ((TextView) bind.findViewById(R.id.et_bind_code)).setText("1234");
        Screens.click(bind.findViewById(R.id.bt_bind_mobile));
        // With a code the request reaches the server, whose message is shown unchanged, and the
        // bound mobile stays at the signed-in number.
        assertEquals("number linked to another account", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000704", text(bind, R.id.tv_bind_mobile));
    }

    /** exit() calls System.exit: a security manager turns it into an exception. */
    @Test
    public void logoutClearsTheSessionAndOpensTheLogin() {
        Screens.signIn("13800000703");
        // An IM token is stored so the test can check that logout clears it along with the session
        // tokens.
        ShareUtil.saveStringData(RuntimeEnvironment.getApplication(), "IM_TOKEN", "im-703");
        SettingActivity settings = Screens.start(SettingActivity.class);
        Screens.click(settings.findViewById(R.id.bt_set_quit));
        // Clicking quit opens a confirmation dialog; its positive button runs the logout.
        Dialog dialog = ShadowDialog.getLatestDialog();

        SecurityManager previous = System.getSecurityManager();
        // Both checkPermission overrides allow everything so installing the manager and the rest
        // of the click go through; only checkExit throws, with the status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.bt_dialog_positive).performClick();
            // Reaching fail means exit was never called; the finally block keeps the permissive
            // manager from outliving this test.
            fail("exit() not reached");
        } catch (SecurityException expected) {
            // Status 0 shows a normal exit.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }

        // The defaults x and -1 differ from the expected empty string and 0, so a returned default
        // cannot satisfy these asserts.
        assertEquals("", ShareUtil.getStringData(settings, "SESSION_TOKEN", "x"));
        assertEquals("", ShareUtil.getStringData(settings, "REFRESH_TOKEN", "x"));
        assertEquals("", ShareUtil.getStringData(settings, "IM_TOKEN", "x"));
        assertEquals(0, ShareUtil.getIntData(settings, "USER_ID", -1));
        // Logout starts LoginActivity and finishes the settings screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
