/*
 * Calls ServerFunction's feed, mark and follow requests straight against a fresh backend for each
 * test, then reads the answers through Reply. The tests publish posts, like and add marks, follow
 * users and page through feeds. They check each change by fetching the feed again rather than by
 * trusting the answer to the change. The final test sends requests that must be refused and checks
 * that the code is not 1.
 */
package com.pelvibex.like.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.domain.FollowUser;
import com.pelvibex.like.domain.HomeFeeds;
import com.pelvibex.like.domain.HomeFeeds.DataEntity.PostsEntity;
import com.pelvibex.like.domain.HomeFeeds.DataEntity.PostsEntity.MarksEntity;
import com.pelvibex.like.domain.PostMark;
import com.pelvibex.like.utils.Backend.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ServerFunctionFeedTest {

    /**
     * Started before each test and stopped after it, so user ids and posts never carry over
     * between tests.
     */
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
     * Unlike Backend.publish, this returns the code without asserting it, so a refused publish can
     * be tested.
     */
    private static int publish(LoginResponse user, String... tags) {
        Reply reply = new Reply();
        ServerFunction.postPublish("p_w_640_h_480_1.jpg", "PHOTO", user.session_token,
                new ArrayList<String>(Arrays.asList(tags)), null, reply);
        return reply.code();
    }

    /**
     * Fails unless the feed's code is 1, so a refused feed request never reaches the assertions on
     * its data.
     */
    private static HomeFeeds.DataEntity homeFeed(LoginResponse user) {
        Reply reply = new Reply();
        ServerFunction.getHomeFeeds(user.session_token, reply);
        HomeFeeds feeds = reply.as(HomeFeeds.class);
        assertEquals(1, feeds.getCode());
        return feeds.getData();
    }

    /**
     * Any name other than the two mark calls goes to postUnlike; the result is the answer's code.
     */
    private static int call(String what, LoginResponse user, int id) {
        Reply reply = new Reply();
        if (what.equals("markLike")) {
            ServerFunction.markLike(user.session_token, id, reply);
        } else if (what.equals("markUnLike")) {
            ServerFunction.markUnLike(user.session_token, id, reply);
        } else {
            ServerFunction.postUnlike(user.session_token, id, reply);
        }
        return reply.code();
    }

    /**
     * Collects the post's mark tags in the order the server returned them.
     */
    private static List<String> tags(PostsEntity post) {
        List<String> tags = new ArrayList<String>();
        for (MarksEntity mark : post.getMarks()) {
            tags.add(mark.getTag());
        }
        return tags;
    }

    @Test
    public void aPublishedPostShowsInAnotherUsersFeedWhereTagLikesCount() {
        LoginResponse author = Backend.login("13900000001");
        LoginResponse reader = Backend.login("13900000002");
        Backend.publish(author, "sky", "sea");

        PostsEntity post = homeFeed(reader).getPosts().get(0);
        assertEquals(author.user_id, post.getUser().getUser_id());
        assertTrue(post.getContent().endsWith("p_w_640_h_480_1.jpg"));
        assertEquals(Arrays.asList("sky", "sea"), tags(post));
        MarksEntity sky = post.getMarks().get(0);
        // A new tag starts at one like and is not marked as liked for a reader who is not the
        // author.
        assertEquals(1, sky.getLikes());
        assertFalse(sky.getIs_liked());
        // The author's likes come back as a String and equal the sum of the marks' likes: 1 + 1 =
        // 2.
        assertEquals("2", post.getUser().getLikes());

        assertEquals(1, call("markLike", reader, sky.getMark_id()));
        Reply reply = new Reply();
        ServerFunction.postAddMark(reader.session_token, post.getPost_id(), "sun", reply);
        PostMark added = reply.as(PostMark.class);
        assertEquals(1, added.code);
        assertEquals("sun", added.data.tag);
        // An added mark starts at one like, just as the published tags do.
        assertEquals(1, added.data.likes);

        post = homeFeed(reader).getPosts().get(0);
        assertEquals(Arrays.asList("sky", "sea", "sun"), tags(post));
        assertEquals(2, post.getMarks().get(0).getLikes());
        assertTrue(post.getMarks().get(0).getIs_liked());
        assertFalse(post.getMarks().get(1).getIs_liked());
        // After the like and the added mark the sum is sky 2 + sea 1 + sun 1 = 4.
        assertEquals("4", post.getUser().getLikes());

        // Unliking sky brings it back to one like and clears the reader's liked flag.
        assertEquals(1, call("markUnLike", reader, sky.getMark_id()));
        MarksEntity skyAgain = homeFeed(reader).getPosts().get(0).getMarks().get(0);
        assertEquals(1, skyAgain.getLikes());
        assertFalse(skyAgain.getIs_liked());

        // "Not interested" takes the post out of the reader's home feed only.
        assertEquals(1, call("postUnlike", reader, post.getPost_id()));
        assertEquals(0, homeFeed(reader).getPosts().size());
        assertEquals(1, homeFeed(author).getPosts().size());
    }

    @Test
    public void theHomeFeedPagesByTs() {
        LoginResponse author = Backend.login("13900000003");
        // Twelve posts are tagged t0 to t11 in publish order.
        for (int i = 0; i < 12; i++) {
            Backend.publish(author, "t" + i);
        }
        HomeFeeds.DataEntity first = homeFeed(author);
        // The first page holds ten posts, newest first, so it runs from t11 down to t2.
        assertEquals(10, first.getPosts().size());
        assertEquals("t11", first.getPosts().get(0).getMarks().get(0).getTag());

        Reply reply = new Reply();
        // getNext from the first page is passed back as the cursor for the posts older than those
        // already shown.
        ServerFunction.pullToRefreshDown(author.session_token, first.getNext(), reply);
        HomeFeeds.DataEntity second = reply.as(HomeFeeds.class).getData();
        // The second page holds the two oldest posts, t1 then t0.
        assertEquals(Arrays.asList("t1"), tags(second.getPosts().get(0)));
        assertEquals(2, second.getPosts().size());

        reply = new Reply();
        ServerFunction.pullToRefreshDown(author.session_token, second.getNext(), reply);
        HomeFeeds.DataEntity last = reply.as(HomeFeeds.class).getData();
        assertEquals(0, last.getPosts().size());
        // Past the end, the page is empty and returns the same cursor, so paging again keeps
        // giving an empty page.
        assertEquals(second.getNext(), last.getNext());
    }

    @Test
    public void theFollowingFeedHoldsOnlyFollowedUsersPosts() {
        LoginResponse followed = Backend.login("13900000004");
        LoginResponse other = Backend.login("13900000005");
        LoginResponse reader = Backend.login("13900000006");
        Backend.publish(followed, "mine");
        Backend.publish(other, "theirs");

        Reply reply = new Reply();
        ServerFunction.userFollow(reader.session_token, followed.user_id, reply);
        // is_following is 1 when only the reader follows the user, and 2 once the followed user
        // follows back.
        assertEquals(1, reply.as(FollowUser.class).data.is_following);
        reply = new Reply();
        ServerFunction.userFollow(followed.session_token, reader.user_id, reply);
        assertEquals(2, reply.as(FollowUser.class).data.is_following);

        reply = new Reply();
        ServerFunction.getFollowFeeds(reader.session_token, reply);
        // The other account's post is missing because only the accounts the reader follows appear
        // in this feed.
        List<PostsEntity> posts = reply.as(HomeFeeds.class).getData().getPosts();
        assertEquals(1, posts.size());
        assertEquals(followed.user_id, posts.get(0).getUser().getUser_id());
        // The feed's user entry shows the mutual follow as 2.
        assertEquals(2, posts.get(0).getUser().is_following);
    }

    @Test
    public void anUnknownPostOrAMissingSessionIsRefused() {
        LoginResponse user = Backend.login("13900000007");
        Reply reply = new Reply();
        // Post 999 was never published in this fresh server, so adding a mark to it must fail.
        ServerFunction.postAddMark(user.session_token, 999, "sky", reply);
        assertNotEquals(1, reply.code());
        assertNotEquals(1, call("postUnlike", user, 999));

        reply = new Reply();
        ServerFunction.getFollowFeeds("", reply);
        assertNotEquals(1, reply.as(HomeFeeds.class).getCode());
        // Both the feed request above and this publish carry no session from a login, and neither
        // may answer with code 1.
        assertNotEquals(1, publish(new LoginResponse(), "sky"));
    }
}
