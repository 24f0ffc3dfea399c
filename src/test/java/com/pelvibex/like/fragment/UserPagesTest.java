/*
 * Drives the me tab, another user's page, the settings editors and the follow and fans lists under
 * Robolectric, with a backend server that is started fresh for each test. Each test first builds
 * its server state with direct ServerFunction calls through Reply callbacks. It then walks the
 * screens with the Screens helpers, which wait for the app's requests through Backend.settle after
 * each start and click. The profile and followCount helpers read the server again, so the
 * assertions check what was stored as well as what the views show.
 */
package com.pelvibex.like.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.FansActivity;
import com.pelvibex.like.activity.FollowersActivity;
import com.pelvibex.like.activity.ImageCropActivity;
import com.pelvibex.like.activity.MainActivity;
import com.pelvibex.like.activity.ModifyIntroActivity;
import com.pelvibex.like.activity.ModifyNicknameActivity;
import com.pelvibex.like.activity.SettingActivity;
import com.pelvibex.like.activity.UserCenterActivity;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.domain.UserFollow;
import com.pelvibex.like.domain.UserInfo;
import com.pelvibex.like.utils.Backend;
import com.pelvibex.like.utils.Backend.Reply;
import com.pelvibex.like.utils.Screens;
import com.pelvibex.like.utils.ServerFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import backend.BackendServer;

/** The "me" tab, other users' pages, and the follow and fans lists. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards; only the avatar
     * test writes into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set in setUp and stopped in tearDown, so no test sees another test's accounts, follows or
     * posts.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Backend.start binds a free port and sets the http proxy properties to it, so this must
        // run before any ServerFunction call or screen start.
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the activity's layout has no such id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The viewer's token is sent along with the user id, so fields such as is_blocked are answered
     * as that viewer sees the user; as() waits up to ten seconds and fails the test on no answer
     * or a failure callback.
     */
    private static UserInfo.DataEntity profile(LoginResponse viewer, int userId) {
        Reply reply = new Reply();
        ServerFunction.getUserInfo(viewer.session_token, userId, reply);
        return reply.as(UserInfo.class).data;
    }

    /**
     * Only the page with index 0 is read, so the result is the number of follows on that first
     * page.
     */
    private static int followCount(LoginResponse user) {
        Reply reply = new Reply();
        ServerFunction.getUserFollow(user.session_token, user.user_id, 0, reply);
        return reply.as(UserFollow.class).data.follows.size();
    }

    /**
     * Screens.start settles MainActivity's first requests, and the click on the user tab radio
     * button then settles the requests that the tab sends.
     */
    private static MainActivity meTab() {
        MainActivity main = Screens.start(MainActivity.class);
        Screens.click(main.findViewById(R.id.rb_home_tab_user));
        return main;
    }

    /**
     * PullToRefreshListView wraps the real ListView, and getRefreshableView returns that inner
     * list, whose adapter also counts header and footer views.
     */
    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /**
     * Takes the list's own header and footer views out of the adapter count. For example, 12
     * adapter items with 1 header and 1 footer give 10 data rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void meTabShowsTheProfileAndItsFansListOpensAFansPage() {
        // The fan is only logged in at the server; signIn comes second so that the session stored
        // for the app is the one for me.
        LoginResponse fan = Backend.login("13900000102");
        LoginResponse me = Screens.signIn("13900000101");
        Reply follow = new Reply();
        // The fan follows me directly before any screen opens, so the me tab's first load already
        // sees one fan and no follows.
        ServerFunction.userFollow(fan.session_token, me.user_id, follow);
        assertEquals(1, follow.code());

        MainActivity main = meTab();
        assertEquals(profile(me, me.user_id).nickname, text(main, R.id.tv_usercneter_nickname));
        assertEquals("1", text(main, R.id.tv_fans_nums));
        assertEquals("0", text(main, R.id.tv_follow_nums));
        // Opens the share popup that shareToWeibo takes as the latest popup window.
        Screens.click(main.findViewById(R.id.ib_share));
        shareToWeibo();

        Screens.click(main.findViewById(R.id.lay_fans));
        FansActivity fans = Screens.next(main, FansActivity.class);
        ListView list = list(fans, R.id.refresh_view_user_fans);
        assertEquals(1, rows(list));
        // Item positions count header views too, so passing the header count as the position
        // clicks the first data row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        UserCenterActivity page = Screens.next(fans, UserCenterActivity.class);
        // The fan's nickname is read from the server as me sees it and compared with the header of
        // the page that was opened.
        assertEquals(profile(me, fan.user_id).nickname, text(page, R.id.tv_usercneter_nickname));
    }

    @Test
    public void otherUsersPageFollowsUnfollowsBlocksAndReports() {
        LoginResponse other = Backend.login("13900000112");
        LoginResponse me = Screens.signIn("13900000111");
        // The page reads the user id as a String extra, so the int is converted before it is put
        // in the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class)
                .putExtra("user_id", String.valueOf(other.user_id));
        UserCenterActivity page = Screens.start(UserCenterActivity.class, intent);

        View follow = page.findViewById(R.id.ib_follow);
        // Each click toggles both the button's selected state and the server's follow record;
        // followCount goes from 1 back to 0.
        Screens.click(follow);
        assertTrue(follow.isSelected());
        assertEquals(1, followCount(me));
        Screens.click(follow);
        assertFalse(follow.isSelected());
        assertEquals(0, followCount(me));

        // Each click on the right button opens a popup, and the test uses the newest one. The
        // first time it holds the share entry; on later opens it holds the block and report
        // entries.
        Screens.click(page.findViewById(R.id.btn_right));
        shareToWeibo();
        Screens.click(page.findViewById(R.id.btn_right));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // bt_collection in this menu blocks the user: the toast is checked, then is_blocked is
        // read back from the server as me sees it.
        Screens.click(menu.getContentView().findViewById(R.id.bt_collection));
        assertEquals("屏蔽用户成功", ShadowToast.getTextOfLatestToast());
        assertTrue(profile(me, other.user_id).is_blocked);

        Screens.click(page.findViewById(R.id.btn_right));
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.click(menu.getContentView().findViewById(R.id.bt_report));
        // Choosing report opens a second popup of reasons, which now becomes the latest popup
        // instead of the menu.
        PopupWindow reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.click(reasons.getContentView().findViewById(R.id.bt_report_Porn));
        assertEquals("感谢您的举报", ShadowToast.getTextOfLatestToast());
    }

    /** The open share menu's 微博 hands the profile card to the Weibo SDK. */
    private static void shareToWeibo() {
        // Logs from earlier in the test are cleared, so only a Weibo SDK log written after this
        // click can satisfy the check below.
        ShadowLog.clear();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.click(menu.getContentView().findViewById(R.id.bt_share_micro_blog));
        // The only proof of the hand-off is at least one log line under the tag WeiboShareSDK.
        assertFalse(ShadowLog.getLogsForTag("WeiboShareSDK").isEmpty());
    }

    @Test
    public void meTabAvatarIsPickedCroppedUploadedAndStored() throws Exception {
        LoginResponse me = Screens.signIn("13900000121");
        // A real 300x200 PNG is written so that the path returned by the picker points at a file
        // that can be decoded.
        File photo = folder.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MainActivity main = meTab();

        Screens.click(main.findViewById(R.id.iv_user_avatar));
        // getNextStartedActivity removes the picker intent from the queue and keeps it as the
        // request that receiveResult answers.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(photo.getAbsolutePath());
        // Delivers the picker's result to MainActivity as onActivityResult, with the chosen path
        // under the selector's EXTRA_RESULT key.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));

        // Runs the main-thread work posted while the result was handled; the crop activity is only
        // started after this.
        ShadowLooper.idleMainLooper();
        // peek leaves the crop intent queued so Screens.next can still consume it, while this
        // reference is kept as the request for the result at the next step.
        Intent cropIntent = shadowOf(main).peekNextStartedActivity();
        ImageCropActivity crop = Screens.next(main, ImageCropActivity.class);
        // A plain performClick is used here; the requests are settled after the crop result
        // reaches MainActivity.
        crop.findViewById(R.id.bt_crop_ok).performClick();
        // The crop activity's result intent is handed back to MainActivity, just as a device
        // returns it after the crop activity finishes.
        shadowOf(main).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        ShadowLooper.idleMainLooper();
        // Waits for the upload and for up to two rounds of requests sent from its answers, so the
        // profile update has finished.
        Backend.settle();

        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        // The stored avatar URL must contain "avatar" followed by the user id, for example
        // "avatar7" for user 7.
        assertTrue(profile(me, me.user_id).avatar.contains("avatar" + me.user_id));
    }

    @Test
    public void settingsChangeNicknameAndIntroAndRefuseATakenNameOrALongIntro() {
        LoginResponse first = Backend.login("13900000132");
        // This nickname belongs to another account, so saving it from me's editor must be refused.
        String taken = profile(first, first.user_id).nickname;
        LoginResponse me = Screens.signIn("13900000131");
        MainActivity main = meTab();
        Screens.click(main.findViewById(R.id.ib_setting));
        SettingActivity setting = Screens.next(main, SettingActivity.class);

        Screens.click(setting.findViewById(R.id.rl_nickname));
        ModifyNicknameActivity nickname = Screens.next(setting, ModifyNicknameActivity.class);
        ((TextView) nickname.findViewById(R.id.et_modify_nickname)).setText(taken);
        // The save is refused with a toast, and the editor stays open for the next attempt.
        Screens.click(nickname.findViewById(R.id.bt_nickname_right));
        assertEquals("这个名字有主人了", ShadowToast.getTextOfLatestToast());
        ((TextView) nickname.findViewById(R.id.et_modify_nickname)).setText(" Blue Heron ");
        Screens.click(nickname.findViewById(R.id.bt_nickname_right));
        // A successful save finishes the editor. The stored name has no surrounding spaces, so the
        // padding is trimmed before it is stored.
        assertTrue(nickname.isFinishing());
        assertEquals("Blue Heron", profile(me, me.user_id).nickname);

        Screens.click(setting.findViewById(R.id.rl_intro));
        ModifyIntroActivity intro = Screens.next(setting, ModifyIntroActivity.class);
        ((TextView) intro.findViewById(R.id.et_modify_intro)).setText("0123456789012345678901234567890");
        // The intro text is 31 characters, one more than the 30-character limit named in the
        // toast; the intro editor reuses the nickname screen's right-button id.
        Screens.click(intro.findViewById(R.id.bt_nickname_right));
        assertEquals("个性签名不能超过30个字符", ShadowToast.getTextOfLatestToast());
        ((TextView) intro.findViewById(R.id.et_modify_intro)).setText("by the river");
        Screens.click(intro.findViewById(R.id.bt_nickname_right));
        assertTrue(intro.isFinishing());
        assertEquals("by the river", profile(me, me.user_id).intro);
    }

    @Test
    public void followListLoadsTheNextPageWhenPulledUp() {
        LoginResponse me = Screens.signIn("13900000141");
        // Creates eleven accounts with the numbers 13900000210 through 13900000220 and has me
        // follow each one directly at the server.
        for (int i = 0; i < 11; i++) {
            LoginResponse other = Backend.login("139000002" + (10 + i));
            Reply reply = new Reply();
            ServerFunction.userFollow(me.session_token, other.user_id, reply);
            assertEquals(1, reply.code());
        }
        MainActivity main = meTab();
        assertEquals("11", text(main, R.id.tv_follow_nums));
        Screens.click(main.findViewById(R.id.lay_follows));
        FollowersActivity follows = Screens.next(main, FollowersActivity.class);
        ListView list = list(follows, R.id.refresh_view_user_follow);
        // Only ten of the eleven follows arrive with the first load of the list.
        assertEquals(10, rows(list));

        // The upward drag starts a load of the next page, and that load brings in the eleventh
        // row.
        pullUp((PullToRefreshListView) follows.findViewById(R.id.refresh_view_user_follow));
        assertEquals(11, rows(list));
    }

    @Test
    public void meTabPagesShowOwnPhotosAndFavorites() {
        LoginResponse author = Backend.login("13900000152");
        LoginResponse me = Screens.signIn("13900000151");
        Reply mine = new Reply();
        // Code 1 means the publish was accepted; this post is me's own photo.
        ServerFunction.postPublish("m1_1_w_300_h_200_1.jpg", "PHOTO", me.session_token,
                new ArrayList<String>(java.util.Arrays.asList("lake")), null, mine);
        assertEquals(1, mine.code());
        Reply theirs = new Reply();
        ServerFunction.postPublish("t2_1_w_300_h_200_2.jpg", "PHOTO", author.session_token,
                new ArrayList<String>(java.util.Arrays.asList("hill")), null, theirs);
        Reply favorite = new Reply();
        ServerFunction.postCollection(me.session_token,
                theirs.json().getAsJsonObject("data").get("post_id").getAsInt(), favorite);
        assertEquals(1, favorite.code());

        MainActivity main = meTab();
        // The count shows only me's own post; the favourite does not add to it.
        assertEquals("1", text(main, R.id.tv_posts_nums));
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager)
                main.findViewById(R.id.id_stickynavlayout_viewpager);
        // Page 0 of the pager holds me's photos, and page 2 holds the favourites.
        assertEquals(1, grid(pages, 0).getCount());
        // Changing the page makes that page load its grid; settle waits for the answer before the
        // count is read.
        pages.setCurrentItem(2);
        Backend.settle();
        assertEquals(1, grid(pages, 2).getCount());
    }

    /** The photo grid on the me tab's page at the index. */
    private static android.widget.GridView grid(android.support.v4.view.ViewPager pages, int index) {
        // The pager's adapter is cast to FragmentStatePagerAdapter, and the fragment it returns
        // must already have a view or this throws.
        android.support.v4.app.Fragment page =
                ((android.support.v4.app.FragmentStatePagerAdapter) pages.getAdapter()).getItem(index);
        return (android.widget.GridView) ((com.jingchen.pulltorefresh.PullToRefreshLayout) page.getView()
                .findViewById(R.id.refresh_view_user_photo)).getPullableView();
    }

    /** Drags the list up from its end as a finger would, and lets the load it starts be answered. */
    private static void pullUp(View pull) {
        // In Screens.drag's 480x20000 layout the finger goes down at 19000, moves to 18900 and
        // 18400 and lifts at 18400, which is a 600-pixel upward drag near the bottom.
        Screens.drag(pull, 19000, 18900, 18400, 18400);
    }
}
