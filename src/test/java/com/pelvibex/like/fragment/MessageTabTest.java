/*
 * Checks unread notification counts on MainActivity's message tab and on its badge, against one
 * backend server shared by the class. followedBy makes another user follow the signed-in one
 * through the server, which the tab then counts as a new follower; badge reads MainActivity's
 * private badge field by reflection. The first test runs the push service once by hand to fill the
 * badge, and the second pauses and resumes the activity around reading the notifications on the
 * server.
 */
package com.pelvibex.like.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.pelvibex.like.R;
import com.pelvibex.like.activity.ConversationListActivity;
import com.pelvibex.like.activity.MainActivity;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.service.PushMessageService;
import com.pelvibex.like.utils.Backend;
import com.pelvibex.like.utils.Backend.Reply;
import com.pelvibex.like.utils.Screens;
import com.pelvibex.like.utils.ServerFunction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** The message tab: unread counts per category from the server, the tab's badge, the chat row. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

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
     * Logs the other number in on the server and follows me with its session; the follow must
     * return code 1.
     */
    private static void followedBy(LoginResponse me, String mobile) {
        Reply reply = new Reply();
        ServerFunction.userFollow(Backend.login(mobile).session_token, me.user_id, reply);
        assertEquals(1, reply.code());
    }

    private static TextView badge(MainActivity main) {
        // Reads the private field named badge by reflection, so renaming that field breaks this
        // only at run time.
        return ReflectionHelpers.getField(main, "badge");
    }

    @Test
    public void theServicePutsTheUnreadSumOnTheBadgeAndTheTabShowsItsCategoryAndOpensChats() {
        LoginResponse me = Screens.signIn("13800000711");
        MainActivity main = Screens.start(MainActivity.class);
        // new followers while the main screen shows 首页
        followedBy(me, "13800000712");
        followedBy(me, "13800000713");

        // create then startCommand with flags 0 and start id 1 runs the service once; after settle
        // the badge shows the sum of unread counts, 2 for the two follows.
        Robolectric.buildService(PushMessageService.class).create().startCommand(0, 1);
        Backend.settle();
        assertEquals("2", badge(main).getText().toString());

        Screens.click(main.findViewById(R.id.rb_home_tab_message));
        TextView follows = (TextView) main.findViewById(R.id.tv_msg_follow_count);
        assertEquals(View.VISIBLE, follows.getVisibility());
        assertEquals("2", follows.getText().toString());
        // A category with nothing unread stays hidden; no likes were made here.
        assertEquals(View.GONE, main.findViewById(R.id.tv_msg_like_count).getVisibility());

        Screens.click(main.findViewById(R.id.rl_msg_chat));
        Screens.next(main, ConversationListActivity.class);
    }

    /** Notifications read elsewhere: on its return the tab hides the count and the badge. */
    @Test
    public void countsReadMeanwhileAreHiddenOnResume() {
        LoginResponse me = Screens.signIn("13800000714");
        followedBy(me, "13800000715");
        // setup takes the activity through create, start and resume; the controller is kept so the
        // test can pause and resume it later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Screens.click(main.findViewById(R.id.rb_home_tab_message));
        // The push service is not run in this test, yet the badge shows 1 once the message tab is
        // open.
        assertEquals("1", badge(main).getText().toString());

        controller.pause();
        Reply read = new Reply();
        // getNotification is the server call that reads the notifications while the activity is
        // paused, and it must return code 1.
        ServerFunction.getNotification(me.session_token, read);
        assertEquals(1, read.code());
        controller.resume();
        Backend.settle();
        assertEquals(View.GONE, main.findViewById(R.id.tv_msg_follow_count).getVisibility());
        assertEquals(View.GONE, badge(main).getVisibility());
    }
}
