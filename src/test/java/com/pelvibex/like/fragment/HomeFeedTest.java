/*
 * Drives the home tab's feed list against a new backend server started before and stopped after
 * each test. openHome signs in a fixed reader, opens MainActivity on the home tab and keeps the
 * RecyclerView; every test publishes its posts before calling it, so the first load already
 * contains them. row lays the list out in a tall fixed area so rows exist for findViewByPosition,
 * and tag reads the TagView children of a row. feed asks the server directly so asserts can
 * compare the screen's actions with stored data.
 */
package com.pelvibex.like.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvibex.like.R;
import com.pelvibex.like.activity.MainActivity;
import com.pelvibex.like.activity.PhotoDetailsActivity;
import com.pelvibex.like.activity.UserCenterActivity;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.domain.HomeFeeds;
import com.pelvibex.like.ui.TagView;
import com.pelvibex.like.utils.Backend;
import com.pelvibex.like.utils.Backend.Reply;
import com.pelvibex.like.utils.ConstantsLike;
import com.pelvibex.like.utils.Screens;
import com.pelvibex.like.utils.ServerFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import backend.BackendServer;

/** The home feed in MainActivity's first tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * These fields are set by setUp and openHome; JUnit makes a new instance for each test, so
     * nothing carries over.
     */
    private BackendServer server;
    private LoginResponse me;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // A fresh process loads the feed on the fragment's first start.
        ConstantsLike.IS_FIRST = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /**
     * Reads the feed as the given user sees it, straight from the server, bypassing the screen.
     */
    private static HomeFeeds.DataEntity feed(LoginResponse user) {
        Reply reply = new Reply();
        ServerFunction.getHomeFeeds(user.session_token, reply);
        return reply.as(HomeFeeds.class).getData();
    }

    /** Signs in and opens the home tab. */
    private void openHome() {
        // All tests sign in the same number; the new server for each test keeps their data apart.
        me = Screens.signIn("13800000020");
        main = Screens.start(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.rg_home_tab)).check(R.id.rb_home_tab_home);
        Backend.settle();
        list = (RecyclerView) main.findViewById(R.id.rv_recyclerview);
    }

    /**
     * Measures and lays out the list at 480 by 8000 pixels before each lookup, because rows exist
     * as child views only after layout; the tall height lets many rows be placed at once. Fails if
     * the position was not laid out.
     */
    private View row(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull(row);
        return row;
    }

    /**
     * Index 0 is the first tag view shown for the post; the cast fails if that child is not a
     * TagView.
     */
    private static TagView tag(View row, int index) {
        return (TagView) ((ViewGroup) row.findViewById(R.id.ll_item_home_tag)).getChildAt(index);
    }

    @Test
    public void feedLoadsRefreshesAndPagesOn() {
        LoginResponse author = Backend.login("13800000021");
        for (int i = 0; i < 12; i++) {
            Backend.publish(author, "t" + i);
        }
        openHome();
        // Of the twelve posts t0 to t11, the first load shows ten, with the newest, t11, on top.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("t11", tag(row(0), 0).getData().getTag());

        Backend.publish(author, "new");
        HomeFragment home = null;
        // The last HomeFragment in the manager's list is kept; if none is found, home stays null
        // and onRefresh throws NullPointerException.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = (HomeFragment) f;
            }
        }
        home.onRefresh();
        // the list is scrolled while the refresh is under way
        list.scrollBy(0, 300);
        Backend.settle();
        // After the refresh the list still holds ten items, with the post published after the
        // first load now on top.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("new", tag(row(0), 0).getData().getTag());

        home.loadMore();
        Backend.settle();
        // loadMore appends the remaining posts, 13 in all.
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void aTagIsLikedUnlikedAndAdded() {
        LoginResponse author = Backend.login("13800000022");
        Backend.publish(author, "sky");
        openHome();
        TagView sky = tag(row(0), 0);
        int mark = sky.getData().getMark_id();

        // A click raises the mark's likes to 2 and a second click, on a tag view taken from a
        // fresh layout, returns them to 1, so the first click likes and the second unlikes the
        // same mark.
        Screens.click(sky);
        assertEquals(2, feed(author).getPosts().get(0).getMarks().get(0).getLikes());
        Screens.click(tag(row(0), 0));
        assertEquals(1, feed(author).getPosts().get(0).getMarks().get(0).getLikes());
        assertEquals(mark, feed(author).getPosts().get(0).getMarks().get(0).getMark_id());

        // The add-tag button shows the ll_home input panel; adding hides it again, the new tag
        // appears first in the row and the server holds two marks for the post.
        Screens.click(row(0).findViewById(R.id.bt_item_home_addtag));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home).getVisibility());
        ((EditText) main.findViewById(R.id.et_home)).setText("sea");
        Screens.click(main.findViewById(R.id.bt_home_add));
        assertEquals(View.GONE, main.findViewById(R.id.ll_home).getVisibility());
        assertEquals("sea", tag(row(0), 0).getData().getTag());
        assertEquals(2, feed(author).getPosts().get(0).getMarks().size());
    }

    @Test
    public void notInterestedHidesThePostAndFollowingFillsTheFollowedFeed() {
        LoginResponse followed = Backend.login("13800000023");
        LoginResponse other = Backend.login("13800000024");
        Backend.publish(followed, "mine");
        Backend.publish(other, "theirs");
        openHome();

        // "Not interested" on the newest post (other's).
        Screens.click(row(0).findViewById(R.id.iv_homr_item_cmd_down));
        // The post's menu opens as a PopupWindow, taken from the application's shadow.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.click(popup.getContentView().findViewById(R.id.bt_unlike));
        assertEquals("这张图不会再出现在您的首页", ShadowToast.getTextOfLatestToast());
        // The server feed for the reader now holds one post.
        assertEquals(1, feed(me).getPosts().size());

        // Follow the author of the other post, then switch to the followed users' feed.
        Screens.click(row(1).findViewById(R.id.item_home_attention));
        assertEquals(main.getString(R.string.attention_success), ShadowToast.getTextOfLatestToast());
        Screens.click(main.findViewById(R.id.home_bt_left));
        // After switching to the followed feed the list holds one row, whose author is read from
        // the id its avatar click puts on the intent.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(followed.user_id, feedRowUser(row(0)));
        Screens.click(main.findViewById(R.id.rb_home_tab_user));
        // The user tab's follow count shows the single follow.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_follow_nums)).getText().toString());
    }

    /**
     * getNextStartedActivity removes the intent from the queue; the user_id extra is a string and
     * is parsed back to int.
     */
    private int feedRowUser(View row) {
        row.findViewById(R.id.iv_home_avatar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Integer.parseInt(intent.getStringExtra("user_id"));
    }

    @Test
    public void aPhotoAndItsAuthorOpenTheirScreens() {
        LoginResponse author = Backend.login("13800000025");
        Backend.publish(author, "sky");
        openHome();
        View row = row(0);
        HomeFeeds.DataEntity.PostsEntity post = feed(me).getPosts().get(0);

        row.findViewById(R.id.iv_home_content).performClick();
        // peekNextStartedActivity leaves the intent queued so Screens.next can take it afterwards;
        // the post bundle carries the ids as strings and the creation time as an int.
        Intent photo = shadowOf(main).peekNextStartedActivity();
        Bundle extras = photo.getBundleExtra("post");
        assertEquals(String.valueOf(post.getPost_id()), extras.getString("postid"));
        assertEquals(post.getContent(), extras.getString("post"));
        assertEquals(String.valueOf(author.user_id), extras.getString("postuserid"));
        assertEquals(post.getCreated(), extras.getInt("created"));
        Screens.next(main, PhotoDetailsActivity.class);

        row.findViewById(R.id.rl_item_user_info).performClick();
        // The user-info area starts the user center with the author's id as a string extra.
        assertEquals(String.valueOf(author.user_id),
                shadowOf(main).peekNextStartedActivity().getStringExtra("user_id"));
        Screens.next(main, UserCenterActivity.class);
    }
}
