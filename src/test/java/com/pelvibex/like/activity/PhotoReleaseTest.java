/*
 * Follows a photo from choice to publication and the home screen's reaction. Either the camera tab
 * or a topic screen picks an image, the filter screen edits it, and the release screen collects
 * tags. The post is then expected in the user's post list on the backend. Image picking is
 * simulated by feeding a result intent that carries a small JPEG's path to the screen that started
 * the picker. Results of finished children are handed back explicitly with receiveResult.
 * Publication runs off the main thread, so helpers poll the backend while draining the main
 * looper. Further tests cover tag input rules, the follower-count dialog after posting, a refused
 * upload, and rotation from the filter's settings strip.
 */
package com.pelvibex.like.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvibex.like.R;
import com.pelvibex.like.bean.ReleaseEvent;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.utils.Backend;
import com.pelvibex.like.utils.Screens;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.zenveno.tagcloud.library.TagCloudLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import backend.BackendServer;
import de.greenrobot.event.EventBus;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoReleaseTest {

    /**
     * A new folder per test holds the picked photo, so the fixed file name does not collide
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
     * Writes a solid-colour 64 by 48 JPEG, wider than tall; the rotation test relies on these
     * edges swapping to 48 by 64.
     */
    private String photo() throws Exception {
        File file = folder.newFile("pick.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** Runs the looper until the user's posts hold one post, or ten seconds pass. */
    private static JsonObject firstPost(LoginResponse me) throws Exception {
        return posts(me, 1).get(0).getAsJsonObject();
    }

    /** Runs the looper until the user's posts hold at least n posts, or ten seconds pass. */
    private static JsonArray posts(LoginResponse me, int n) throws Exception {
        // Each pass queries the user's posts and returns as soon as at least n are listed.
        // Otherwise it drains the main looper and sleeps 20 ms so the background publish can
        // progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Backend.Reply reply = new Backend.Reply();
            ServerFunction.getUserPosts(me.session_token, me.user_id, 0, reply);
            JsonArray posts = reply.json().getAsJsonObject("data").getAsJsonArray("posts");
            if (posts.size() >= n) {
                return posts;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Running out the ten seconds fails the test instead of returning a short list.
        throw new AssertionError("no post published");
    }

    /** Robolectric keeps no task list; a device has MainActivity on top once the release screen opens it. */
    private static void onTop(Activity activity) {
        // Builds a one-entry task list whose top activity is the given screen, so code that reads
        // the running tasks finds that screen on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Test
    public void cameraTabPicksFiltersTagsAndPublishesThePhoto() throws Exception {
        LoginResponse me = Screens.signIn("13800000061");
        MainActivity main = Screens.start(MainActivity.class);

        RecyclerView feed = (RecyclerView) main.findViewById(R.id.rv_recyclerview);
        // The item count before publishing, so the feed can later be checked to grow by exactly
        // one.
        int shown = feed.getAdapter().getItemCount();
        Screens.click(main.findViewById(R.id.rb_home_tab_camera));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(photo());
        // Delivers the picker's result by hand: one path in the multi-image selector's result
        // list, as if this photo had been chosen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));

        GPUImageFilterActivity filter = Screens.next(main, GPUImageFilterActivity.class);
        filter.selectFilter(16);
        Screens.click(filter.findViewById(R.id.bt_gpu_next));

        ReleaseActivity release = Screens.next(filter, ReleaseActivity.class);
        ((EditText) release.findViewById(R.id.et_release)).setText("sunset");
        Screens.click(release.findViewById(R.id.bt_release_add));
        release.findViewById(R.id.bt_right).performClick();
        // The main screen is made the top task right after the release tap, before the progress
        // row is checked.
        onTop(main);

        // The progress row shows while publishing runs and must be gone once the post is listed
        // and queued work has settled.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_pb).getVisibility());
        JsonObject post = firstPost(me);
        Backend.settle();
        assertEquals(View.GONE, main.findViewById(R.id.ll_home_pb).getVisibility());
        assertEquals(shown + 1, feed.getAdapter().getItemCount());
        assertTrue(post.toString(), post.toString().contains("sunset"));
        String content = post.get("content").getAsString();
        // The post's content field is a URL; fetching it must answer 200 with a non-empty body,
        // which shows the image itself was uploaded.
        HttpURLConnection image = (HttpURLConnection) new URL(content).openConnection();
        assertEquals(200, image.getResponseCode());
        InputStream in = image.getInputStream();
        assertTrue(in.readAllBytes().length > 0);
        in.close();

        // the release screen's intent reaches a main screen as the manifest's launch mode says; a
        // second release's one tap then publishes one post
        Screens.next(release, main);
        // A second release screen is started directly with the already-picked path under paths.
        release = Screens.start(ReleaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReleaseActivity.class).putExtra("paths", chosen.get(0)));
        ((EditText) release.findViewById(R.id.et_release)).setText("dusk");
        Screens.click(release.findViewById(R.id.bt_release_add));
        Screens.click(release.findViewById(R.id.bt_right));
        // The test waits for the second post, lets work settle, then reads again, so a duplicate
        // from the single tap would show as a count of 3.
        posts(me, 2);
        Backend.settle();
        assertEquals(2, posts(me, 2).size());
    }

    /** Hands the finished child's result back to the screen that started it. */
    private static void returnResult(Activity parent, Activity child) {
        // The child must already be finishing; its recorded result code and intent are then
        // delivered to the parent under the child's own start intent.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    @Test
    public void topicScreenPublishesAFilteredPhotoWithTheTopicAndChosenTags() throws Exception {
        LoginResponse me = Screens.signIn("13800000062");
        Bundle bundle = new Bundle();
        bundle.putString("tag", "beach");
        // The topic screen gets its tag inside a bundle under the tag extra; this topic tag is
        // expected as the post's first mark.
        SearchResultActivity2 topic = Screens.start(SearchResultActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity2.class).putExtra("tag", bundle));

        Screens.click(topic.findViewById(R.id.iv_choose_photo));
        Intent pick = shadowOf(topic).getNextStartedActivity();
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(photo());
        shadowOf(topic).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));

        GPUImageFilterActivity filter = Screens.next(topic, GPUImageFilterActivity.class);
        Screens.click(filter.findViewById(R.id.bt_gpu_next));
        // The filter's result goes back to the topic screen, which then starts the release screen.
        returnResult(topic, filter);

        ReleaseActivity release = Screens.next(topic, ReleaseActivity.class);
        ((EditText) release.findViewById(R.id.et_release)).setText("waves");
        Screens.click(release.findViewById(R.id.bt_release_add));
        Screens.click(release.findViewById(R.id.bt_right));
        // The release screen's result carries the chosen tag back to the topic screen, where the
        // description is typed and the post sent.
        returnResult(topic, release);

        ((EditText) topic.findViewById(R.id.et_add_text)).setText("low tide");
        Screens.click(topic.findViewById(R.id.tv_send));
        JsonObject post = firstPost(me);
        Backend.settle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("low tide", post.get("description").getAsString());
        JsonArray marks = post.getAsJsonArray("marks");
        // Two marks, in order: the topic tag first, then the tag chosen on the release screen.
        assertEquals(2, marks.size());
        assertEquals("beach", marks.get(0).getAsJsonObject().get("tag").getAsString());
        assertEquals("waves", marks.get(1).getAsJsonObject().get("tag").getAsString());
    }

    private ReleaseActivity releaseScreen() throws Exception {
        return Screens.start(ReleaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReleaseActivity.class).putExtra("paths", photo()));
    }

    @Test
    public void tagInputRulesAndSuggestions() throws Exception {
        LoginResponse me = Screens.signIn("13800000063");
        ArrayList<String> earlier = new ArrayList<String>();
        earlier.add("river");
        Backend.Reply published = new Backend.Reply();
        // An earlier post tagged river gives this user a published post before the release screen
        // opens.
        ServerFunction.postPublish("old_1_w_64_h_48_1.jpg", "PHOTO", me.session_token, earlier, null, published);
        assertEquals(1, published.code());
        ReleaseActivity release = releaseScreen();
        EditText input = (EditText) release.findViewById(R.id.et_release);
        TagCloudLayout chosen = (TagCloudLayout) release.findViewById(R.id.ll_release_tag);
        TagCloudLayout suggested = (TagCloudLayout) release.findViewById(R.id.ll_release_deftag);

        // Publishing with no tags chosen is refused with a toast.
        Screens.click(release.findViewById(R.id.bt_right));
        assertEquals("请添加标签", ShadowToast.getTextOfLatestToast());
        // Thirteen characters are refused as too long, while twelve surrounded by spaces, fourteen
        // in all, are accepted. The limit therefore applies after trimming, and the input is
        // cleared on success.
        input.setText("abcdefghijklm");
        Screens.click(release.findViewById(R.id.bt_release_add));
        assertEquals("标签好像太长了，QAQ", ShadowToast.getTextOfLatestToast());
        input.setText(" abcdefghijkl ");
        Screens.click(release.findViewById(R.id.bt_release_add));
        assertEquals("", input.getText().toString());
        assertEquals(1, chosen.getChildCount());

        // The same suggestion is tapped twice: the first tap adds it, the second is refused as a
        // duplicate, leaving two chosen tags.
        Screens.click(suggested.getChildAt(0));
        Screens.click(suggested.getChildAt(0));
        assertEquals("标签已经存在", ShadowToast.getTextOfLatestToast());
        assertEquals(2, chosen.getChildCount());
        // Tapping a chosen tag removes it; once both are removed the chosen cloud is hidden.
        Screens.click(chosen.getChildAt(0));
        Screens.click(chosen.getChildAt(0));
        assertEquals(View.GONE, chosen.getVisibility());
    }

    @Test
    public void wideReachDialogNamesTheFirstThreeTags() throws Exception {
        LoginResponse author = Backend.login("13800000064");
        // Fifty-one distinct users follow the author, and each follow must be accepted, so the
        // dialog is expected to report 51.
        for (int i = 0; i < 51; i++) {
            Backend.Reply follow = new Backend.Reply();
            ServerFunction.userFollow(Backend.login("1390000" + (1000 + i)).session_token, author.user_id, follow);
            assertEquals(1, follow.code());
        }
        LoginResponse me = Screens.signIn("13800000064");
        MainActivity main = Screens.start(MainActivity.class);
        onTop(main);
        ArrayList<String> tags = new ArrayList<String>();
        tags.add("a");
        tags.add("b");
        tags.add("c");
        // Posts a release event straight onto the default EventBus with three tags, skipping the
        // release screen, then waits for the post to be listed.
        EventBus.getDefault().post(new ReleaseEvent("wide_1_w_64_h_48_1.jpg", photo(), tags, false, false, false, false));
        firstPost(me);
        Backend.settle();

        // The dialog's count slot shows the follower total, and its third tag slot shows the third
        // tag in brackets.
        View third = ShadowDialog.getLatestDialog().findViewById(R.id.tv_builder_tag3);
        assertEquals("51个", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_builder_num_pub)).getText().toString());
        assertEquals("「c」", ((TextView) third).getText().toString());
    }

    @Test
    public void refusedUploadShowsTheRetryRow() throws Exception {
        Screens.signIn("13800000065");
        MainActivity main = Screens.start(MainActivity.class);
        // The stored session token is overwritten after sign-in, so the upload is made with a
        // token the backend refuses.
        ShareUtil.saveStringData(main, "SESSION_TOKEN", "expired");
        ArrayList<String> tags = new ArrayList<String>();
        tags.add("a");
        EventBus.getDefault().post(new ReleaseEvent("no_1_w_64_h_48_1.jpg", photo(), tags, false, false, false, false));
        Backend.settle();

        // A refused upload toasts, shows the retry row and hides the progress row.
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_home_pb_retry).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_home_pb).getVisibility());
    }

    /** The setting strip's row with the given label. */
    private static View settingRow(GPUImageFilterActivity filter, String label) {
        // The strip is laid out 4000 pixels wide so all setting rows are created at once; rows are
        // matched by their view tag, not their text.
        RecyclerView strip = (RecyclerView) filter.findViewById(R.id.rv_pic_setting);
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 200);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (label.equals(strip.getChildAt(i).getTag())) {
                return strip.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void settingStripRotatesTheSavedPhoto() throws Exception {
        GPUImageFilterActivity filter = Screens.start(GPUImageFilterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GPUImageFilterActivity.class).putExtra("ImagePath", photo()));
        Screens.click(filter.findViewById(R.id.tab_setting));

        // The rotate row opens a panel popup where a 90-degree turn is chosen and confirmed before
        // moving on to release.
        Screens.click(settingRow(filter, "旋转"));
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.click(panel.getContentView().findViewById(R.id.btn_rotation_90));
        Screens.click(panel.getContentView().findViewById(R.id.bt_makesure));
        Screens.click(filter.findViewById(R.id.bt_gpu_next));

        // The release intent's paths extra names the saved file; after a quarter turn, the 64 by
        // 48 source must come back as 48 by 64.
        Intent release = shadowOf(filter).getNextStartedActivity();
        Bitmap saved = BitmapFactory.decodeFile(release.getStringExtra("paths"));
        assertEquals(48, saved.getWidth());
        assertEquals(64, saved.getHeight());
    }
}
