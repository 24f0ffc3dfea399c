/*
 * Exercises the post details screen as the home feed opens it. The tests cover liking and unliking
 * a mark, adding marks, and the menu's favourite, report, delete and share actions. Each test
 * publishes a post through Backend, signs in as a viewer or the owner, and opens the details by
 * clicking the first feed picture. It then acts on the screen's views and on the latest popup
 * window. Results are checked on screen, in toasts and log output, and by reading the post back
 * through ServerFunction. layout, openFromHome, markRow and tag are package-visible static helpers
 * so other tests in this package can reach the same views.
 */
package com.pelvibex.like.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvibex.like.R;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.utils.ConstantsLike;
import com.pelvibex.like.domain.PostDetails;
import com.pelvibex.like.ui.TagView;
import com.google.gson.JsonObject;
import com.pelvibex.like.utils.Backend;
import com.pelvibex.like.utils.Backend.Reply;
import com.pelvibex.like.utils.Screens;
import com.pelvibex.like.utils.ServerFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoDetailsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        ConstantsLike.IS_FIRST = true; // a fresh process: the home page loads its feed once
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /**
     * Measures and lays the view out at exactly 480 by 800 so a RecyclerView creates its child
     * rows; otherwise getChildAt(0) would have nothing to return.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Reads the post with the viewer's own session, so is_liked reflects that viewer's like.
     */
    private static PostDetails.DataEntity details(LoginResponse viewer, int postId) {
        Reply reply = new Reply();
        ServerFunction.getPostDetails(viewer.session_token, postId, 0, reply);
        return reply.as(PostDetails.class).data;
    }

    /** The details as the home feed's picture opens them. */
    static PhotoDetailsActivity openFromHome() {
        MainActivity main = Screens.start(MainActivity.class);
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.rv_recyclerview);
        layout(feed);
        // Clicks the picture in the first feed row; these tests publish a single post first so
        // that row is the one to open.
        Screens.click(feed.getChildAt(0).findViewById(R.id.iv_home_content));
        return Screens.next(main, PhotoDetailsActivity.class);
    }

    /** The list row of the first mark (header and author row come before it). */
    static View markRow(PhotoDetailsActivity details) {
        ListView list = (ListView) details.findViewById(R.id.lv_photodetails);
        // The row is built straight from the adapter at position 2, so it does not need to be on
        // screen.
        return list.getAdapter().getView(2, null, list);
    }

    static TagView tag(View row) {
        // The first child of the row's tag container is taken as the TagView that carries the
        // mark's data.
        return (TagView) ((ViewGroup) row.findViewById(R.id.ll_item_photodatils_tag)).getChildAt(0);
    }

    private static View popup(int id) {
        // Menu buttons live in the popup's content view, not the activity's hierarchy, so they are
        // found through the most recent popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The home feed's picture opens the details; they list the marks, and a tap on a mark likes it, a second unlikes it. */
    @Test
    public void homeFeedOpensDetailsWhereAMarkIsLikedAndUnliked() {
        LoginResponse author = Backend.login("13900000021");
        int postId = Backend.publish(author, "sea");
        LoginResponse viewer = Screens.signIn("13900000022");
        PhotoDetailsActivity details = openFromHome();
        TagView tag = tag(markRow(details));
        assertEquals("sea", tag.getDetailsData().tag);
        // The viewer's click likes the mark, and the expected count of 2 is this like plus one
        // already on the mark.
        Screens.click(tag);
        PostDetails.DataEntity.DetailsMarksEntity mark = details(viewer, postId).marks.get(0);
        assertTrue(mark.is_liked);
        assertEquals(2, mark.likes);
        // A second click on the mark must undo the like for this viewer.
        Screens.click(tag(markRow(details)));
        assertFalse(details(viewer, postId).marks.get(0).is_liked);
    }

    /** A new mark is sent and shown on top; one already there (any case) is refused with a notice. */
    @Test
    public void addsAMarkButNotOneAlreadyThere() {
        LoginResponse author = Backend.login("13900000023");
        int postId = Backend.publish(author, "sea");
        LoginResponse viewer = Screens.signIn("13900000024");
        PhotoDetailsActivity details = openFromHome();
        EditText input = (EditText) details.findViewById(R.id.et_photodetails);
        // Upper-case input matching the existing mark is refused with the duplicate notice, so the
        // check ignores case and nothing is sent.
        input.setText("SEA");
        Screens.click(details.findViewById(R.id.bt_photodetails_add));
        assertEquals(details.getString(R.string.tag_exist), ShadowToast.getTextOfLatestToast());
        input.setText("sky");
        Screens.click(details.findViewById(R.id.bt_photodetails_add));
        // Only the new mark is added, making two, and it shows at position 2, the first mark row,
        // so new marks go on top.
        assertEquals(2, details(viewer, postId).marks.size());
        assertEquals("sky", tag(markRow(details)).getDetailsData().tag);
    }

    /** The menu favorites the post, reports it with the chosen reason; a second open unfavorites and closes. */
    @Test
    public void menuFavoritesReportsAndUnfavorites() {
        LoginResponse author = Backend.login("13900000025");
        int postId = Backend.publish(author, "sea");
        LoginResponse viewer = Screens.signIn("13900000026");
        PhotoDetailsActivity details = openFromHome();
        Screens.click(details.findViewById(R.id.bt_popwindow));
        // The first menu button is labelled for favouriting before the post is favourited and for
        // cancelling after it.
        assertEquals(details.getString(R.string.share_collection), ((TextView) popup(R.id.bt_collection)).getText().toString());
        Screens.click(popup(R.id.bt_collection));
        assertTrue(postInfo(viewer, postId).get("favorited").getAsBoolean());

        Screens.click(details.findViewById(R.id.bt_popwindow));
        Screens.click(popup(R.id.bt_report));
        // A report reason is picked from the view that the report button opens, found again
        // through the latest popup.
        Screens.click(popup(R.id.bt_report_Porn));
        assertEquals("感谢您的举报", ShadowToast.getTextOfLatestToast());

        Screens.click(details.findViewById(R.id.bt_popwindow));
        assertEquals(details.getString(R.string.share_collection_cancle), ((TextView) popup(R.id.bt_collection)).getText().toString());
        Screens.click(popup(R.id.bt_collection));
        assertFalse(postInfo(viewer, postId).get("favorited").getAsBoolean());
        // Unfavouriting from the menu also finishes the details screen.
        assertTrue(details.isFinishing());
    }

    /** For the owner the menu's first button deletes the post. */
    @Test
    public void ownerDeletesThePostFromTheMenu() {
        LoginResponse author = Screens.signIn("13900000027");
        int postId = Backend.publish(author, "sea");
        PhotoDetailsActivity details = openFromHome();
        Screens.click(details.findViewById(R.id.bt_popwindow));
        // For the post's owner the same first menu button is labelled delete.
        assertEquals(details.getString(R.string.share_delete), ((TextView) popup(R.id.bt_collection)).getText().toString());
        Screens.click(popup(R.id.bt_collection));
        assertTrue(details.isFinishing());
        Reply reply = new Reply();
        ServerFunction.getPostInfo(author.session_token, postId, reply);
        // After deletion the backend no longer answers the post lookup with code 1.
        assertTrue(reply.code() != 1);
    }

    /** The menu's 微信, 朋友圈, QQ and 微博 each hand the share card, once its images are in, to that client's SDK. */
    @Test
    public void menuSharesTheCardToEachClient() throws Exception {
        Backend.publish(Backend.login("13900000028"), "sea");
        Screens.signIn("13900000029");
        PhotoDetailsActivity details = openFromHome();
        // Each button is paired by index with the log tag that its client SDK is expected to
        // write.
        int[] buttons = {R.id.bt_share_weixin_friend, R.id.bt_share_weixin_friends, R.id.bt_share_qq_friend,
                R.id.bt_share_micro_blog};
        String[] sdks = {"WXAPI", "WXAPI", "Tencent", "WeiboShareSDK"};
        for (int i = 0; i < buttons.length; i++) {
            // Logs are cleared before each button so an earlier share's log line cannot satisfy
            // the next check.
            ShadowLog.clear();
            Screens.click(details.findViewById(R.id.bt_popwindow));
            Screens.click(popup(buttons[i]));
            // Each share gets up to ten seconds of wall time; each pass drains 50 ms of looper
            // time and sleeps 5 ms, until a line with the SDK's tag appears.
            long end = System.currentTimeMillis() + 10000;
            while (ShadowLog.getLogsForTag(sdks[i]).isEmpty() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // checkImage polls every 50 ms
                Thread.sleep(5); // the card's images load off the main thread
            }
            assertFalse(sdks[i], ShadowLog.getLogsForTag(sdks[i]).isEmpty());
        }
    }

    private static JsonObject postInfo(LoginResponse viewer, int postId) {
        Reply reply = new Reply();
        ServerFunction.getPostInfo(viewer.session_token, postId, reply);
        return reply.json().getAsJsonObject("data");
    }
}
