/*
 * Drives the discover tab of MainActivity, and the guest screen reached from login, against a new
 * backend server started before and stopped after each test. Tests publish tagged posts through
 * Backend, sign a reader in, open the tab, then reach fragments through the fragment helper, which
 * also searches child fragment managers where the pager keeps its pages. Backend.settle is called
 * after each step that loads data, before the views are read. In the photo grids the item at
 * position 0 is a header, so photos start at position 1 and counts include it.
 */
package com.pelvibex.like.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.LoginActivity;
import com.pelvibex.like.activity.MainActivity;
import com.pelvibex.like.activity.SearchGridViewActivity;
import com.pelvibex.like.activity.SearchResultActivity2;
import com.pelvibex.like.activity.TravalActivityNew;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.domain.HomeFeeds;
import com.pelvibex.like.utils.Backend;
import com.pelvibex.like.utils.Backend.Reply;
import com.pelvibex.like.utils.Screens;
import com.pelvibex.like.utils.ServerFunction;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.pelvibex.like.domain.HomeFeeds.DataEntity.PostsEntity.MarksEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The discover tab: group tabs, the recommend page (banner, topics, liked photos) and a group's photos. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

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
     * Walks the fragments breadth-first: the list grows while it is traversed, each fragment's
     * children being appended to the end, so pages nested at any depth are reached and the first
     * instance of the type in that order is returned. A null entry fails isInstance and is skipped
     * for the child step. Throws AssertionError when no fragment matches.
     */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Pages held in a fragment's own manager, as the discover pager's, are searched too.
        List<Fragment> all = new ArrayList<Fragment>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Only added fragments are asked for their children, and a null child list is skipped
            // before addAll.
            if (f != null && f.isAdded() && f.getChildFragmentManager().getFragments() != null) {
                all.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Opens MainActivity, selects the search tab and settles its loads before returning.
     */
    private static MainActivity discover() {
        MainActivity main = Screens.start(MainActivity.class);
        Screens.click(main.findViewById(R.id.rb_home_tab_search));
        Backend.settle();
        return main;
    }

    @Test
    public void theRecommendPageShowsBannersTopicsAndLikedPhotos() {
        LoginResponse author = Backend.login("13900000011");
        LoginResponse reader = Screens.signIn("13900000012");
        Backend.publish(author, "sea");
        Backend.publish(author, "cat");
        Reply feed = new Reply();
        ServerFunction.getHomeFeeds(reader.session_token, feed);
        // Posts come newest first, as the home feed test also relies on, so index 1 is the earlier
        // sea post; the reader likes its first mark and the like must return code 1.
        int seaMark = feed.as(HomeFeeds.class).getData().getPosts().get(1).getMarks().get(0).getMark_id();
        Reply like = new Reply();
        ServerFunction.markLike(reader.session_token, seaMark, like);
        assertEquals(1, like.code());

        MainActivity main = discover();
        // a round trip through the tabs, after which the pages' views were built anew
        Screens.click(main.findViewById(R.id.rb_home_tab_user));
        Screens.click(main.findViewById(R.id.rb_home_tab_home));
        Screens.click(main.findViewById(R.id.rb_home_tab_message));
        Screens.click(main.findViewById(R.id.rb_home_tab_search));
        SearcherFragment searcher = fragment(main, SearcherFragment.class);
        ViewPager pager = (ViewPager) searcher.getView().findViewById(R.id.pager);
        // The pager holds four pages, and its adapter titles index 2 Food.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Food", pager.getAdapter().getPageTitle(2));
        // a far group tab and back: the recommend page's view, with its banner fragment, is built anew
        pager.setCurrentItem(3);
        Backend.settle();
        pager.setCurrentItem(0);
        Backend.settle();

        SearchRecommendFragment2 recommend = fragment(main, SearchRecommendFragment2.class);
        View page = recommend.getView();
        // getRefreshableView unwraps the pull-to-refresh container to the StaggeredGridView that
        // owns the adapter.
        StaggeredGridView grid = ((PullToRefreshStaggeredGridView) page.findViewById(R.id.gv_search_recommend))
                .getRefreshableView();
        ListAdapter photos = grid.getAdapter();
        // the header, then the one post with two likes on its mark
        assertEquals(2, photos.getCount());
        AdapterView<?> topics = (AdapterView<?>) page.findViewById(R.id.gv_topic);
        // Two topics are listed, and the first row's view shows Cats at home.
        assertEquals(2, topics.getAdapter().getCount());
        View first = topics.getAdapter().getView(0, null, topics);
        assertEquals("Cats at home", ((TextView) first.findViewById(R.id.tv_topic)).getText().toString());

        // Position 1 is the first photo after the header; the click opens the viewer with a
        // non-empty tag in its data bundle.
        grid.performItemClick(null, 1, 0);
        SearchGridViewActivity viewer = Screens.next(main, SearchGridViewActivity.class);
        assertTrue(viewer.getIntent().getBundleExtra("data").getString("tag").length() > 0);

        // the second banner searches its tag
        Fragment cycle = main.getSupportFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        // The cycle fragment's first child is taken as its ViewPager; instantiateItem builds the
        // page view for index 2 without scrolling to it, and clicking that view opens the search
        // result for sea.
        ViewPager banners = (ViewPager) ((ViewGroup) cycle.getView()).getChildAt(0);
        ((View) banners.getAdapter().instantiateItem(banners, 2)).performClick();
        SearchResultActivity2 result = Screens.next(main, SearchResultActivity2.class);
        assertEquals("sea", result.getIntent().getBundleExtra("tag").getString("tag"));
    }

    /** Pulls the list up from its end, as a finger does, with all its items laid out. */
    private static void pullUp(PullToRefreshBase<?> list) {
        Screens.drag(list, 1000, 900, 100, 100);
    }

    /**
     * Switches the discover pager to page 1, the group the viewer later titles Travel, settles,
     * and returns that page's fragment.
     */
    private static SearchItemFragment travel(MainActivity main) {
        SearcherFragment searcher = fragment(main, SearcherFragment.class);
        ((ViewPager) searcher.getView().findViewById(R.id.pager)).setCurrentItem(1);
        Backend.settle();
        return fragment(main, SearchItemFragment.class);
    }

    @Test
    public void aGroupPageShowsItsTagsPhotosAndLoadsMoreOnPullUp() {
        LoginResponse author = Backend.login("13900000013");
        Screens.signIn("13900000014");
        for (int i = 0; i < 11; i++) {
            // i % 2 gives six sea and five city posts, then one cake post follows, for twelve
            // posts in all.
            Backend.publish(author, i % 2 == 0 ? "sea" : "city");
        }
        Backend.publish(author, "cake");

        SearchItemFragment travel = travel(discover());
        PullToRefreshStaggeredGridView grid = (PullToRefreshStaggeredGridView) travel.getView().findViewById(R.id.gv_search);
        // the banner header and a page of ten
        assertEquals(11, grid.getRefreshableView().getAdapter().getCount());
        AdapterView<?> tags = (AdapterView<?>) travel.getView().findViewById(R.id.hv_search_banner);
        // The tag strip lists three tags.
        assertEquals(3, tags.getAdapter().getCount());
        // One pull-up adds a single item to the grid.
        pullUp(grid);
        assertEquals(12, grid.getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void aGroupPhotoOpensInTheViewerWhereItTakesANewTagButNotAnOldOne() {
        LoginResponse author = Backend.login("13900000015");
        // The reader is signed in on the screen and later checks on the server what the viewer
        // added.
        LoginResponse reader = Screens.signIn("13900000016");
        Backend.publish(author, "sea");

        MainActivity main = discover();
        SearchItemFragment travel = travel(main);
        StaggeredGridView grid = ((PullToRefreshStaggeredGridView) travel.getView().findViewById(R.id.gv_search))
                .getRefreshableView();
        grid.performItemClick(null, 1, 0);
        SearchGridViewActivity viewer = Screens.next(main, SearchGridViewActivity.class);
        assertEquals("Travel", ((TextView) viewer.findViewById(R.id.txt_title)).getText().toString());
        ListView rows = (ListView) viewer.findViewById(R.id.lv_gridview);
        View row = rows.getAdapter().getView(0, null, rows);
        // The row's add-tag button opens the input box in the viewer.
        row.findViewById(R.id.bt_item_searchgrid_addtag).performClick();
        EditText input = (EditText) viewer.findViewById(R.id.et_searchgrid);

        input.setText("SEA");
        Screens.click(viewer.findViewById(R.id.bt_searchgrid_add));
        // SEA is refused as an existing tag although the post's tag is the lowercase sea, so the
        // duplicate check ignores case.
        assertEquals(viewer.getString(R.string.tag_exist), ShadowToast.getTextOfLatestToast());

        input.setText("wave");
        Screens.click(viewer.findViewById(R.id.bt_searchgrid_add));
        Reply feed = new Reply();
        ServerFunction.getHomeFeeds(reader.session_token, feed);
        List<MarksEntity> marks = feed.as(HomeFeeds.class).getData().getPosts().get(0).getMarks();
        // The new tag reaches the server: the post now carries two marks, with wave second.
        assertEquals(2, marks.size());
        assertEquals("wave", marks.get(1).getTag());

        // a real tap on the add button, while the box has the focus, reaches the button
        row.findViewById(R.id.bt_item_searchgrid_addtag).performClick();
        input.setText("dusk");
        Backend.settle();
        // setCurrentFocus makes the input box the activity's focused view, so the touch below is
        // dispatched while the box holds focus.
        shadowOf(viewer).setCurrentFocus(input);
        View add = viewer.findViewById(R.id.bt_searchgrid_add);
        int[] at = new int[2];
        // getLocationInWindow gives the button's top-left corner; adding 10 to both coordinates
        // puts the down and up events inside it, and they are dispatched through the activity as a
        // real tap would be.
        add.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            viewer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 10, at[1] + 10, 0));
        }
        Backend.settle();
        ServerFunction.getHomeFeeds(reader.session_token, feed = new Reply());
        // Three marks now: sea, wave and dusk.
        assertEquals(3, feed.as(HomeFeeds.class).getData().getPosts().get(0).getMarks().size());
    }

    @Test
    public void aGuestGroupPageLoadsMoreOnPullUp() {
        LoginResponse author = Backend.login("13900000017");
        for (int i = 0; i < 11; i++) {
            Backend.publish(author, "mountain");
        }
        LoginActivity login = Screens.start(LoginActivity.class);
        // Nobody signs in; the explore button on the login screen opens the guest screen
        // TravalActivityNew.
        Screens.click(login.findViewById(R.id.bt_login_explore));
        TravalActivityNew guest = Screens.next(login, TravalActivityNew.class);
        ((ViewPager) guest.findViewById(R.id.pager)).setCurrentItem(1);
        Backend.settle();
        PullToRefreshStaggeredGridView grid = (PullToRefreshStaggeredGridView) fragment(guest, TravalSearchItemFragment.class)
                .getView().findViewById(R.id.gv_search);
        // Eleven posts give the header plus a first page of ten; the pull-up adds the eleventh.
        assertEquals(11, grid.getRefreshableView().getAdapter().getCount());
        pullUp(grid);
        assertEquals(12, grid.getRefreshableView().getAdapter().getCount());
    }
}
