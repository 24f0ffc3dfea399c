/*
 * Tests the search screen reached from the discover tab, against a backend started before each
 * test and stopped after it. The search helper clicks from the main screen through the discover
 * tab's searcher button to SearchActivity3, and type sets the filter text and then settles the
 * backend, so each list is read after the server answers. One test seeds tags, searches them,
 * opens a tag's result page and checks its counts and the subscribe toggle on the server. The
 * other sets a nickname and finds that user from the user page of the search pager.
 */
package com.pelvibex.like.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.pelvibex.like.R;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.domain.WhetherShow;
import com.pelvibex.like.fragment.DiscoverTest;
import com.pelvibex.like.fragment.SearchResultFragment;
import com.pelvibex.like.fragment.SearchResultGridFragment;
import com.pelvibex.like.fragment.SearchResultListFragment;
import com.pelvibex.like.fragment.SearchUserFragment;
import com.pelvibex.like.fragment.SearcherFragment;
import com.pelvibex.like.utils.Backend;
import com.pelvibex.like.utils.Backend.Reply;
import com.pelvibex.like.utils.Screens;
import com.pelvibex.like.utils.ServerFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;

/** The search screen from the discover tab: tags and users found by typing, and a tag's page. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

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
     * Signs no one in; each test signs a user in before calling this.
     */
    private static SearchActivity3 search() {
        MainActivity main = Screens.start(MainActivity.class);
        Screens.click(main.findViewById(R.id.rb_home_tab_search));
        SearcherFragment searcher = DiscoverTest.fragment(main, SearcherFragment.class);
        Screens.click(searcher.getView().findViewById(R.id.ib_title_search));
        return Screens.next(main, SearchActivity3.class);
    }

    private static void type(SearchActivity3 search, String text) {
        ((EditText) search.findViewById(R.id.filter_edit)).setText(text);
        Backend.settle();
    }

    @Test
    public void typingFindsATagWhosePageSubscribesAndUnsubscribes() {
        LoginResponse author = Backend.login("13900000021");
        LoginResponse reader = Screens.signIn("13900000022");
        // The tags seeded are "seaside", "sea", "sky", "海边" and "#sea cat", plus a text post
        // tagged "sea".
        Backend.publish(author, "seaside");
        Backend.publish(author, "sea", "sky");
        Backend.publish(author, "海边", "#sea cat");
        Reply text = new Reply();
        ServerFunction.postPublish("a thought", "TEXT", author.session_token,
                new ArrayList<String>(Arrays.asList("sea")), null, text);
        assertEquals(1, text.code());

        SearchActivity3 search = search();
        // The first fragment of the search screen holds the tag results list.
        ListView found = (ListView) search.getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.lv_search_tag);
        // the typed text reaches the server whole: Chinese, a "#" and a space
        for (String typed : new String[] {"海", "#sea cat"}) {
            type(search, typed);
            assertEquals(typed, 1, found.getAdapter().getCount());
        }
        // the answer to a text typed over before it came is dropped
        ((EditText) search.findViewById(R.id.filter_edit)).setText("sea");
        type(search, "seaside");
        assertEquals(1, found.getAdapter().getCount());
        type(search, "sea");
        // "sea" occurs in three seeded tags: "seaside", "sea" and "#sea cat".
        assertEquals(3, found.getAdapter().getCount());
        int sea = -1;
        // The order of the three results is not assumed, so the row named exactly "sea" is
        // searched for.
        for (int i = 0; i < 3; i++) {
            TextView name = (TextView) found.getAdapter().getView(i, null, found).findViewById(R.id.tv_search_tag_nickname);
            if (name.getText().toString().equals("sea")) {
                sea = i;
            }
        }
        found.performItemClick(null, sea, 0);
        SearchResultActivity2 result = Screens.next(search, SearchResultActivity2.class);

        SearchResultFragment page = DiscoverTest.fragment(result, SearchResultFragment.class);
        assertEquals("sea", ((TextView) page.getView().findViewById(R.id.tv_tag)).getText().toString());
        // "2" counts the photo post and the text post tagged "sea".
        assertEquals("2", ((TextView) page.getView().findViewById(R.id.tv_photo_num)).getText().toString());
        // the tag's posts in the list (its photo and its text), its photo alone in the grid
        assertEquals(2, shown(page, SearchResultListFragment.class, R.id.pull_refrsh_listlayout));
        assertEquals(1, shown(page, SearchResultGridFragment.class, R.id.pull_refrsh_gridlayout));
        Screens.click(page.getView().findViewById(R.id.bt_subscription));
        // The subscribe tap must show this toast, and the server must then report the reader as
        // subscribed; a second tap must unsubscribe.
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        assertTrue(subscribed(reader, "sea"));
        Screens.click(page.getView().findViewById(R.id.bt_subscription));
        assertFalse(subscribed(reader, "sea"));
    }

    /** The items that the result page's list or grid shows. */
    private static int shown(Fragment page, Class<?> type, int layout) {
        // The result page's child fragments are searched by type, and the count comes from the
        // pullable view inside the given pull-to-refresh layout.
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                View pullable = ((PullToRefreshLayout) child.getView().findViewById(layout)).getPullableView();
                return ((AdapterView<?>) pullable).getAdapter().getCount();
            }
        }
        // Fails the test when the page has no child fragment of the asked type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static boolean subscribed(LoginResponse user, String tag) {
        Reply reply = new Reply();
        ServerFunction.markWhetherShow(user.session_token, tag, reply);
        // Parses the reply as WhetherShow and reads the tag's subscribed flag for this user.
        return reply.as(WhetherShow.class).data.tag.subscribed;
    }

    @Test
    public void typingFindsAUserWhosePageOpens() {
        LoginResponse other = Backend.login("13900000023");
        Reply named = new Reply();
        ServerFunction.putUserNickname("Marina", other.session_token, named);
        assertEquals(1, named.code());
        Screens.signIn("13900000024");

        SearchActivity3 search = search();
        ((ViewPager) search.findViewById(R.id.pager)).setCurrentItem(1);
        // The lower-case "mari" is expected to find the nickname "Marina".
        type(search, "mari");
        SearchUserFragment users = DiscoverTest.fragment(search, SearchUserFragment.class);
        ListView found = (ListView) users.getView().findViewById(R.id.lv_search_tag);
        assertEquals(1, found.getAdapter().getCount());
        // The single found user's row should open the user center for that user's id.
        found.performItemClick(null, 0, 0);
        UserCenterActivity center = Screens.next(search, UserCenterActivity.class);
        assertEquals(String.valueOf(other.user_id), center.getIntent().getStringExtra("user_id"));
    }
}
