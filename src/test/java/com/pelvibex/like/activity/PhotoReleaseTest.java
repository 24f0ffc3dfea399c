package com.pelvibex.like.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvibex.like.R;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.utils.Backend;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import backend.BackendServer;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoReleaseTest {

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
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Backend.Reply reply = new Backend.Reply();
            ServerFunction.getUserPosts(me.session_token, me.user_id, 0, reply);
            JsonArray posts = reply.json().getAsJsonObject("data").getAsJsonArray("posts");
            if (posts.size() > 0) {
                return posts.get(0).getAsJsonObject();
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        throw new AssertionError("no post published");
    }

    /** Robolectric keeps no task list; a device has MainActivity on top once the release screen opens it. */
    private static void onTop(Activity activity) {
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
        int shown = feed.getAdapter().getItemCount();
        Screens.click(main.findViewById(R.id.rb_home_tab_camera));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(photo());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));

        GPUImageFilterActivity filter = Screens.next(main, GPUImageFilterActivity.class);
        filter.selectFilter(16);
        Screens.click(filter.findViewById(R.id.bt_gpu_next));

        ReleaseActivity release = Screens.next(filter, ReleaseActivity.class);
        ((EditText) release.findViewById(R.id.et_release)).setText("sunset");
        Screens.click(release.findViewById(R.id.bt_release_add));
        release.findViewById(R.id.bt_right).performClick();
        onTop(main);

        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_pb).getVisibility());
        JsonObject post = firstPost(me);
        Backend.settle();
        assertEquals(View.GONE, main.findViewById(R.id.ll_home_pb).getVisibility());
        assertEquals(shown + 1, feed.getAdapter().getItemCount());
        assertTrue(post.toString(), post.toString().contains("sunset"));
        String content = post.get("content").getAsString();
        HttpURLConnection image = (HttpURLConnection) new URL(content).openConnection();
        assertEquals(200, image.getResponseCode());
        InputStream in = image.getInputStream();
        assertTrue(in.readAllBytes().length > 0);
        in.close();
    }

    /** Hands the finished child's result back to the screen that started it. */
    private static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    @Test
    public void topicScreenPublishesAFilteredPhotoWithTheTopicAndChosenTags() throws Exception {
        LoginResponse me = Screens.signIn("13800000062");
        Bundle bundle = new Bundle();
        bundle.putString("tag", "beach");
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
        returnResult(topic, filter);

        ReleaseActivity release = Screens.next(topic, ReleaseActivity.class);
        ((EditText) release.findViewById(R.id.et_release)).setText("waves");
        Screens.click(release.findViewById(R.id.bt_release_add));
        Screens.click(release.findViewById(R.id.bt_right));
        returnResult(topic, release);

        ((EditText) topic.findViewById(R.id.et_add_text)).setText("low tide");
        Screens.click(topic.findViewById(R.id.tv_send));
        JsonObject post = firstPost(me);
        Backend.settle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("low tide", post.get("description").getAsString());
        JsonArray marks = post.getAsJsonArray("marks");
        assertEquals(2, marks.size());
        assertEquals("beach", marks.get(0).getAsJsonObject().get("tag").getAsString());
        assertEquals("waves", marks.get(1).getAsJsonObject().get("tag").getAsString());
    }
}
