/*
 * Drives the app's rank, topic, banner, subscription, feedback and like-recommend screens under
 * Robolectric, against a backend started before each test and stopped after it. Each test seeds
 * data with Backend and ServerFunction calls, signs a user in through Screens, and reaches a
 * screen by clicking as a user would. It then checks what the screen lists, which activity it
 * starts with which extras, or what the server reports afterwards. The private helpers walk view
 * trees depth first, either to find the first view of a type or to join every TextView's text.
 * They also unwrap header adapters so that row positions index the list's own data.
 */
package com.pelvibex.like.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvibex.like.R;
import cn.androiddevelop.cycleviewpager.lib.CycleViewPager;
import com.google.gson.JsonObject;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.fragment.DiscoverTest;
import com.pelvibex.like.fragment.RankTagFragment;
import com.pelvibex.like.fragment.RankUserFragment;
import com.pelvibex.like.fragment.SearchRecommendFragment2;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.utils.Backend;
import com.pelvibex.like.utils.ConstantsLike;
import com.pelvibex.like.utils.Backend.Reply;
import com.pelvibex.like.utils.Screens;
import com.pelvibex.like.utils.ServerFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;

/** Ranks, topics, banners and subscriptions, reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RanksTopicsTest {

    /**
     * Set in setUp and stopped in tearDown; JUnit builds a new instance for each test, so each
     * test holds its own server.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Must run before any login, publish or screen start in a test body, since all of them
        // talk to this server.
        server = Backend.start();
        // a static of the app's process, which tests share: the home feed loads at its first start
        ConstantsLike.IS_FIRST = true;
    }

    @After
    public void tearDown() {
        // Runs even when the test fails, so a failing test still stops the server that setUp
        // started.
        server.stop();
    }


    /** Tags the post with a tag it has, which likes that tag. */
    private static void like(LoginResponse user, int postId, String tag) {
        // Reply collects the server's answer; code 1 is taken as success, so a rejected mark fails
        // the test while seeding rather than later in a screen check.
        Reply reply = new Reply();
        ServerFunction.postAddMark(user.session_token, postId, tag, reply);
        assertEquals(1, reply.code());
    }

    /** The first view of the type under the given one, depth first. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Tested before descending, so a container that itself matches is returned instead of a
        // child; asking for a ListView returns the list, not a view inside one of its rows.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Children are tried in index order and the first non-null result is returned, which
            // makes the match the first one in a pre-order walk.
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when neither this view nor any descendant matches; callers dereference the result,
        // so a missing view surfaces as a NullPointerException.
        return null;
    }

    /**
     * Appends each TextView's text plus "|" in the same pre-order as find; TextViews reading "",
     * "2", "user7" and "2" give "|2|user7|2|", which is the shape the rank row assertion expects.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            // An EditText is a TextView, so typed text is included along with labels.
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The list's own adapter, without the rows a pull-to-refresh wrapper adds. */
    private static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added;
        // unwrapping makes position 0 the first data item instead of a header row.
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so it
        // works even when the list has never been laid out.
        return texts(adapter(list).getView(position, null, list));
    }

    /** Signs in, starts the main screen and opens the discover tab. */
    private static MainActivity discover(String mobile) {
        // Signs in before the start, so the main screen is created for that user.
        Screens.signIn(mobile);
        MainActivity main = Screens.start(MainActivity.class);
        Screens.click(main.findViewById(R.id.rb_home_tab_search));
        return main;
    }

    private static JsonObject data(Reply reply) {
        return reply.json().getAsJsonObject("data");
    }

    @Test
    public void rankFromHomeListsUsersAndTagsByLikes() {
        LoginResponse author = Backend.login("13800000001");
        like(Backend.login("13800000002"), Backend.publish(author, "sea"), "sea");
        Screens.signIn("13800000003");
        MainActivity main = Screens.start(MainActivity.class);
        Screens.click(main.findViewById(R.id.bt_rank));
        RankActivity2 rank = Screens.next(main, RankActivity2.class);
        ListView today = find(DiscoverTest.fragment(rank, RankUserFragment.class).getView(), ListView.class);
        // the author's two likes: the own tag and the reader's
        assertEquals("|2|user" + author.user_id + "|2|", row(today, 0));
        // The click on row 0 should start the user center; getNextStartedActivity removes the
        // intent it returns, so each started activity is read once.
        today.performItemClick(today.getChildAt(0), 0, 0);
        Intent user = shadowOf(rank).getNextStartedActivity();
        assertEquals(String.valueOf(author.user_id), user.getStringExtra("user_id"));

        ((ViewPager) rank.findViewById(R.id.pager_rank)).setCurrentItem(2);
        // Page index 2 of pager_rank holds the tag ranking; the backend is settled before its list
        // is read, so the list has the server's answer.
        Backend.settle();
        ListView tags = find(DiscoverTest.fragment(rank, RankTagFragment.class).getView(), ListView.class);
        // The row is built straight from the adapter, and the nickname's visibility is checked as
        // well as its text.
        View tag = adapter(tags).getView(0, null, tags).findViewById(R.id.tv_rank_tag_nickname);
        assertEquals("sea", ((TextView) tag).getText().toString());
        assertEquals(View.VISIBLE, tag.getVisibility());
    }

    @Test
    public void discoverBannerOpensTheTopicPageAndItsShareMenu() throws Exception {
        MainActivity main = discover("13800000001");
        CycleViewPager banners = (CycleViewPager) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        // The banner ring is a CycleViewPager fragment, so its ViewPager is looked up inside that
        // fragment's view.
        ViewPager pager = find(banners.getView(), ViewPager.class);
        // the page shown: the first banner (a topic), after the ring's padding page
        Screens.click((View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()));
        TopicActivity topic = Screens.next(main, TopicActivity.class);
        WebView web = (WebView) topic.findViewById(R.id.webview);
        // The first banner's topic is loaded as a URL ending in "/topic/1".
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/topic/1"));
        // The page request must carry the stored session token in the LIKE-SESSION-TOKEN header;
        // the "-" default is used only when no token is stored.
        assertEquals(ShareUtil.getStringData(topic, "SESSION_TOKEN", "-"),
                shadowOf(web).getLastAdditionalHttpHeaders().get("LIKE-SESSION-TOKEN"));

        Screens.click(topic.findViewById(R.id.topic_bt_right));
        // The right title button should open a popup; the application shadow returns the most
        // recent popup shown.
        PopupWindow share = shadowOf(topic.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        // Tapping the menu's bt_report item is expected to close the popup.
        share.getContentView().findViewById(R.id.bt_report).performClick();
        assertFalse(share.isShowing());

        // the page's script asks for the menu from the WebView's bridge thread
        final TopicActivity.JavaScriptObject script =
                (TopicActivity.JavaScriptObject) shadowOf(web).getJavascriptInterface("JavaScriptObject");
        // fun() runs on a thread other than the main one, as a bridge call would; join waits for
        // it, and idleMainLooper then runs whatever it posted to the main thread.
        Thread bridge = new Thread(new Runnable() {
            public void run() {
                script.fun();
            }
        });
        bridge.start();
        bridge.join();
        ShadowLooper.idleMainLooper();
        // The new popup's content being attached to a window shows that the menu is really on
        // screen.
        assertTrue(shadowOf(topic.getApplication()).getLatestPopupWindow().getContentView().isAttachedToWindow());
    }

    @Test
    public void hotTopicsListTheTagBannersAndOpenATopic() {
        LoginResponse author = Backend.login("13800000002");
        // The post id is kept so the topic page's script can open this post later.
        int postId = Backend.publish(author, "sea");
        MainActivity main = discover("13800000001");
        SearchRecommendFragment2 recommend = DiscoverTest.fragment(main, SearchRecommendFragment2.class);
        Screens.click(recommend.getView().getRootView().findViewById(R.id.rl_hot_topic));
        HotTopicActivity hot = Screens.next(main, HotTopicActivity.class);
        ListView list = (ListView) hot.findViewById(R.id.lv_hot_topic);
        // Two hot topics are expected; the row text is passed as the message, so a failure shows
        // what row 0 held.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 0), row(list, 0).contains("Cats at home"));
        // A null view is passed; the list's click handling uses the position only.
        list.performItemClick(null, 0, 0);
        TopicActivity topic = Screens.next(hot, TopicActivity.class);
        WebView web = (WebView) topic.findViewById(R.id.webview);
        // The first hot topic row opens topic 2.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/topic/2"));
        // the page's script opens a post; the details' author row opens its author
        ((TopicActivity.JavaScriptObject) shadowOf(web).getJavascriptInterface("JavaScriptObject")).openPost("" + postId);
        Backend.settle();
        PhotoDetailsActivity details = Screens.next(topic, PhotoDetailsActivity.class);
        ((ListView) details.findViewById(R.id.lv_photodetails)).performItemClick(null, 1, 0);
        assertEquals("" + author.user_id, shadowOf(details).getNextStartedActivity().getStringExtra("user_id"));
    }

    @Test
    public void aWebPageBannerOpensInTheBannerScreen() {
        MainActivity main = discover("13800000001");
        CycleViewPager banners = (CycleViewPager) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        ViewPager pager = find(banners.getView(), ViewPager.class);
        // the third banner (after the ring's padding page) is a web page
        Screens.click((View) pager.getAdapter().instantiateItem(pager, 3));
        BannerActivity page = Screens.next(main, BannerActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://api.pelvibex.com/files/seed_page.html", shadowOf(web).getLastLoadedUrl());
        // Loading a blank page changes the last loaded URL, so the check after the menu tap proves
        // that the menu reloaded the banner page rather than seeing the first load again.
        web.loadUrl("about:blank");
        Screens.click(page.findViewById(R.id.topic_bt_right));
        PopupWindow menu = shadowOf(page.getApplication()).getLatestPopupWindow();
        // the menu's first item reloads the banner's page
        menu.getContentView().findViewById(R.id.bt_report).performClick();
        assertEquals("http://api.pelvibex.com/files/seed_page.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void topUsersFollowFromTheList() {
        LoginResponse author = Backend.login("13800000001");
        // One liked post on "sea" plus five more on "sky" gives the author six posts to be ranked
        // by.
        like(Backend.login("13800000002"), Backend.publish(author, "sea"), "sea");
        for (int i = 0; i < 5; i++) {
            Backend.publish(author, "sky");
        }
        MainActivity main = discover("13800000003");
        SearchRecommendFragment2 recommend = DiscoverTest.fragment(main, SearchRecommendFragment2.class);
        Screens.click(recommend.getView().getRootView().findViewById(R.id.rl_hot_users));
        TopUserActivity top = Screens.next(main, TopUserActivity.class);
        ListView list = find(top.getWindow().getDecorView(), ListView.class);
        // a finger pulls the list down: the refresh brings the same user, who is not added again
        Screens.drag(top.findViewById(R.id.pullToRefreshView), 100, 400, 700, 700);
        assertEquals(1, adapter(list).getCount());
        // The row comes from the unwrapped adapter, so index 0 is the first user and not a header.
        View row = adapter(list).getView(0, null, list);
        assertTrue(texts(row), texts(row).contains("user" + author.user_id));
        // The follow button in the row should make the signed-in viewer follow the author.
        Screens.click(row.findViewById(R.id.attention_ivbt_topuser));

        Reply reply = new Reply();
        // The follow state is read back with the session token the app stored, so is_following is
        // seen from the viewer's side.
        ServerFunction.getUserInfo(ShareUtil.getStringData(top, "SESSION_TOKEN", ""), author.user_id, reply);
        assertEquals(1, data(reply).get("is_following").getAsInt());
    }

    @Test
    public void mySubscriptionsListAndUnsubscribe() {
        LoginResponse me = Screens.signIn("13800000001");
        // The published post gives the tag "sea" something to show; subscribe then looks the tag
        // up by name.
        Backend.publish(me, "sea");
        subscribe(me, "sea");

        MySubscribeActivity subscribe = Screens.start(MySubscribeActivity.class);
        ListView list = (ListView) subscribe.findViewById(R.id.lv_my_subscribe);
        View row = adapter(list).getView(0, null, list);
        assertTrue(texts(row).contains("sea"));
        // In a subscription row, ib_mytopic_right should unsubscribe; the server's "ranks" list
        // must then be empty and the empty-state background visible.
        Screens.click(row.findViewById(R.id.ib_mytopic_right));
        Reply after = new Reply();
        ServerFunction.getUserTags(me.session_token, me.user_id, after);
        assertEquals(0, data(after).getAsJsonArray("ranks").size());
        assertEquals(View.VISIBLE, subscribe.findViewById(R.id.iv_mysubscribe_bg).getVisibility());

        subscribe(me, "cat"); // a seed tag with no post yet
        // A new screen is started, so the "cat" subscription is read on a fresh load.
        subscribe = Screens.start(MySubscribeActivity.class);
        assertTrue(row((ListView) subscribe.findViewById(R.id.lv_my_subscribe), 0).contains("cat"));

        // back from another screen, its row is tapped before the reload's answer comes
        ActivityController<MySubscribeActivity> again = Robolectric.buildActivity(MySubscribeActivity.class).setup();
        // The first load is settled before pause and resume, so the tap lands on rows from that
        // load while the reload started on resume has not been answered.
        Backend.settle();
        again.pause().resume();
        list = (ListView) again.get().findViewById(R.id.lv_my_subscribe);
        list.performItemClick(null, 0, 0);
        // The started search result screen receives the tag name inside the "tag" bundle extra.
        Bundle tag = Screens.next(again.get(), SearchResultActivity2.class).getIntent().getBundleExtra("tag");
        assertEquals("cat", tag.getString("tag"));
    }

    private static void subscribe(LoginResponse me, String name) {
        Reply tag = new Reply();
        // markWhetherShow looks the tag up by name; markSubscribe takes its numeric id from the
        // reply's data.tag object.
        ServerFunction.markWhetherShow(me.session_token, name, tag);
        Reply reply = new Reply();
        ServerFunction.markSubscribe(me.session_token, data(tag).getAsJsonObject("tag").get("id").getAsInt(), reply);
        assertEquals(1, reply.code());
    }

    @Test
    public void likeRecommendFromHomeShowsWellLikedPosts() {
        LoginResponse author = Backend.login("13800000001");
        like(Backend.login("13800000002"), Backend.publish(author, "sea"), "sea");
        Screens.signIn("13800000003");
        MainActivity main = Screens.start(MainActivity.class);
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.rv_recyclerview);
        // Item views are created only when the RecyclerView is measured and laid out, so without
        // an explicit size and layout findViewByPosition(0) would return null.
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 480, 8000);
        View post = feed.getLayoutManager().findViewByPosition(0);
        // ll_home_item_like_rec on the first post should open the like-recommend screen.
        Screens.click(post.findViewById(R.id.ll_home_item_like_rec));
        LikeRecommendActivity like = Screens.next(main, LikeRecommendActivity.class);
        AbsListView grid = find(like.getWindow().getDecorView(), AbsListView.class);
        // Only the one liked post is expected in the recommended grid.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void myTopicsListTextPostsAndDeleteOne() {
        LoginResponse me = Screens.signIn("13800000001");
        Reply reply = new Reply();
        // A "TEXT" post tagged "sea", published directly to the server.
        ServerFunction.postPublish("Morning by the sea", "TEXT", me.session_token,
                new ArrayList<String>(Arrays.asList("sea")), null, reply);
        assertEquals(1, reply.code());

        MyTopicActivity topics = Screens.start(MyTopicActivity.class);
        ListView list = find(topics.getWindow().getDecorView(), ListView.class);
        View row = adapter(list).getView(0, null, list);
        assertTrue(texts(row), texts(row).contains("Morning by the sea"));
        // The row's right button should open a menu whose bt_report item deletes the post; the
        // server's "posts" list must then be empty.
        Screens.click(row.findViewById(R.id.ib_mytopic_right));
        PopupWindow menu = shadowOf(topics.getApplication()).getLatestPopupWindow();
        Screens.click(menu.getContentView().findViewById(R.id.bt_report));
        Reply after = new Reply();
        ServerFunction.getUserTopics(me.session_token, me.user_id, after);
        assertEquals(0, data(after).getAsJsonArray("posts").size());
    }

    /** RankActivity and CeoActivity are started by no screen: their rules, started directly. */
    @Test
    public void unlinkedRankSkipsItsHeaderRowAndFeedbackRefusesBlankText() {
        LoginResponse author = Backend.login("13800000001");
        like(Backend.login("13800000002"), Backend.publish(author, "sea"), "sea");
        Screens.signIn("13800000003");
        RankActivity rank = Screens.start(RankActivity.class);
        ListView list = find(rank.getWindow().getDecorView(), ListView.class);
        // Position 0 is the list's header row, so tapping it must start nothing; position 1 is the
        // first ranked user.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(rank).getNextStartedActivity());
        list.performItemClick(null, 1, 0);
        assertEquals(String.valueOf(author.user_id),
                shadowOf(rank).getNextStartedActivity().getStringExtra("user_id"));

        CeoActivity ceo = Screens.start(CeoActivity.class);
        ((TextView) ceo.findViewById(R.id.et_ceo)).setText("   ");
        Screens.click(ceo.findViewById(R.id.bt_ceo_right));
        assertFalse(ceo.isFinishing());
        ((TextView) ceo.findViewById(R.id.et_ceo)).setText("More filters please");
        Screens.click(ceo.findViewById(R.id.bt_ceo_right));
        assertTrue(ceo.isFinishing());
    }
}
