/*
 * Tests ServerFunction's social calls against a backend server that is started before each test
 * and stopped after it: comments, replies, notifications, follows, favorites, blocks and post
 * deletion. Users come from Backend.login, each with its own number, and posts come from
 * Backend.publish. Each call's answer is read from a fresh Reply, either as its code, as raw JSON,
 * or parsed into a domain class. The upload test skips ServerFunction and speaks HTTP directly to
 * the files URL with HttpURLConnection.
 */
package com.pelvibex.like.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.domain.HomeFeeds;
import com.pelvibex.like.domain.Notifications;
import com.pelvibex.like.domain.PostDetails;
import com.pelvibex.like.domain.UnreadCounts;
import com.pelvibex.like.domain.UserCollections;
import com.pelvibex.like.domain.UserFans;
import com.pelvibex.like.domain.UserFollow;
import com.pelvibex.like.domain.UserInfo;
import com.pelvibex.like.utils.Backend.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ServerFunctionSocialTest {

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
     * Returns the first mark of the post's details as seen by viewer; get(0) throws if the post
     * has no marks.
     */
    private static PostDetails.DataEntity.DetailsMarksEntity firstMark(LoginResponse viewer, int postId) {
        Reply reply = new Reply();
        ServerFunction.getPostDetails(viewer.session_token, postId, 0, reply);
        return reply.as(PostDetails.class).data.marks.get(0);
    }

    /**
     * Reads the user's notifications of one kind; the tests pass "comment", "like" and "follow".
     * The first test shows that this read also clears the matching unread count.
     */
    private static Notifications.DataEntity notes(LoginResponse user, String type) {
        Reply reply = new Reply();
        ServerFunction.getMark(user.session_token, reply, type);
        return reply.as(Notifications.class).data;
    }

    /**
     * Returns the user's unread notification counts, one per category.
     */
    private static UnreadCounts.DataEntity.CountEntity unread(LoginResponse user) {
        Reply reply = new Reply();
        ServerFunction.getUnread(user.session_token, reply);
        return reply.as(UnreadCounts.class).data.count;
    }

    @Test
    public void commentsCountTellThePostOwnerAndOnlyTheirWritersOrThePostOwnerDeleteThem() {
        LoginResponse author = Backend.login("13900000011");
        LoginResponse reader = Backend.login("13900000012");
        LoginResponse stranger = Backend.login("13900000013");
        // The reader comments on the mark, then the author replies to the reader, so the mark ends
        // with two comments in that order.
        int postId = Backend.publish(author, "sea");
        int markId = firstMark(reader, postId).mark_id;

        Reply reply = new Reply();
        ServerFunction.postAddComment(reader.session_token, markId, "nice", "here", reply);
        // The comment id is taken from the raw JSON as a string because DeleteComments takes it in
        // that form.
        String commentId = reply.json().getAsJsonObject("data").get("comment_id").getAsString();
        reply = new Reply();
        ServerFunction.postAddReply(author.session_token, markId, reader.user_id, "thanks", "", reply);
        assertEquals(1, reply.code());

        // A third user sees both comments. The second comment names the reader as the one replied
        // to, under the nickname "user" followed by the reader's id.
        PostDetails.DataEntity.DetailsMarksEntity mark = firstMark(stranger, postId);
        assertEquals(2, mark.total_comments);
        assertEquals("nice", mark.comments.get(0).content);
        assertEquals("user" + reader.user_id, mark.comments.get(1).reply.nickname);

        // The author hears of the comment, the reader of the reply; reading clears the count.
        assertEquals(1, unread(author).comment);
        // Fetching the author's comment notifications marks them read, so the unread comment count
        // drops from 1 to 0.
        Notifications.DataEntity authorNotes = notes(author, "comment");
        assertEquals("COMMENT", authorNotes.notifications.get(0).type);
        assertEquals(postId, authorNotes.notifications.get(0).post.post_id);
        assertEquals(0, unread(author).comment);
        // The reader gets the reply under the "comment" kind and has no like notifications.
        assertEquals("REPLY", notes(reader, "comment").notifications.get(0).type);
        assertEquals(0, notes(reader, "like").notifications.size());

        reply = new Reply();
        // A user who neither wrote the comment nor owns the post is refused with NOT_YOURS, but
        // the post's owner may delete the reader's comment.
        ServerFunction.DeleteComments(stranger.session_token, commentId, reply);
        assertEquals(BackendServer.NOT_YOURS, reply.code());
        reply = new Reply();
        ServerFunction.DeleteComments(author.session_token, commentId, reply);
        assertEquals(1, reply.code());
        reply = new Reply();
        // After the delete, only the author's reply is left on the mark.
        ServerFunction.getCommentsDetails(stranger.session_token, markId, reply);
        JsonObject left = reply.json().getAsJsonObject("data");
        assertEquals(1, left.get("total_comments").getAsInt());
        assertEquals("thanks", left.getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void followsFillTheListsFavoritesFollowThePostAndBlocksHideFromFeeds() {
        LoginResponse star = Backend.login("13900000021");
        LoginResponse first = Backend.login("13900000022");
        LoginResponse second = Backend.login("13900000023");
        // Both fans follow the star, and second follows last.
        for (LoginResponse fan : Arrays.asList(first, second)) {
            Reply reply = new Reply();
            ServerFunction.userFollow(fan.session_token, star.user_id, reply);
            assertEquals(1, reply.code());
        }
        Reply reply = new Reply();
        // Fans are listed latest first, so second, who followed last, heads a list of two.
        ServerFunction.getUserFans(first.session_token, star.user_id, 0, reply);
        UserFans.DataEntity fans = reply.as(UserFans.class).data;
        assertEquals(String.valueOf(second.user_id), fans.fans.get(0).user_id);
        assertEquals(2, fans.fans.size());
        reply = new Reply();
        // Page 0 of first's following list holds the star; page 1 is empty because the single
        // follow fits on the first page.
        ServerFunction.getUserFollow(first.session_token, first.user_id, 0, reply);
        assertEquals(String.valueOf(star.user_id), reply.as(UserFollow.class).data.follows.get(0).user_id);
        reply = new Reply();
        ServerFunction.getUserFollow(first.session_token, first.user_id, 1, reply);
        assertEquals(0, reply.as(UserFollow.class).data.follows.size());
        // The star is told of the follows with a FOLLOW notification.
        assertEquals("FOLLOW", notes(star, "follow").notifications.get(0).type);

        int postId = Backend.publish(star, "cat");
        reply = new Reply();
        // Favoriting puts the post at the head of first's favorites, flagged as favorited.
        ServerFunction.postCollection(first.session_token, postId, reply);
        assertEquals(1, reply.code());
        reply = new Reply();
        ServerFunction.getUserCollectionFirst(first.session_token, reply);
        UserCollections.DataEntity favorites = reply.as(UserCollections.class).data;
        assertEquals(postId, favorites.posts.get(0).post_id);
        assertTrue(favorites.posts.get(0).favorited);

        reply = new Reply();
        // Once second blocks the star, second's home feed is expected to be empty, because the
        // star's post is the only one. The star's user info, as second sees it, reports
        // is_blocked.
        ServerFunction.userBlock(second.session_token, star.user_id, reply);
        assertEquals(1, reply.code());
        reply = new Reply();
        ServerFunction.getHomeFeeds(second.session_token, reply);
        assertEquals(0, reply.as(HomeFeeds.class).getData().getPosts().size());
        reply = new Reply();
        ServerFunction.getUserInfo(second.session_token, star.user_id, reply);
        assertTrue(reply.as(UserInfo.class).data.is_blocked);

        // Only the owner deletes a post; then it leaves the favorites too.
        reply = new Reply();
        // first only favorited the post, so the delete is refused with NOT_YOURS; only the star's
        // own delete succeeds.
        ServerFunction.postDelete(first.session_token, postId, reply);
        assertEquals(BackendServer.NOT_YOURS, reply.code());
        reply = new Reply();
        ServerFunction.postDelete(star.session_token, postId, reply);
        assertEquals(1, reply.code());
        reply = new Reply();
        // Once the post is deleted, first's favorites no longer list it.
        ServerFunction.getUserCollectionFirst(first.session_token, reply);
        assertEquals(0, reply.as(UserCollections.class).data.posts.size());
    }

    /**
     * Opens a connection to the files URL for key. The UpToken header is set only when a token is
     * given, so the GET requests below go without one.
     */
    private static HttpURLConnection open(String key, String method, String upToken) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.pelvibex.com/files/" + key).openConnection();
        c.setRequestMethod(method);
        if (upToken != null) {
            c.setRequestProperty("UpToken", upToken);
        }
        return c;
    }

    /**
     * Posts body under key and returns the HTTP status. setDoOutput must come before
     * getOutputStream, and the stream is closed before the status is read so that the whole body
     * goes out first.
     */
    private static int upload(String key, String upToken, byte[] body) throws Exception {
        HttpURLConnection c = open(key, "POST", upToken);
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body);
        out.close();
        return c.getResponseCode();
    }

    @Test
    public void anUploadWithAnIssuedTokenIsServedBackAndOthersAreRefused() throws Exception {
        LoginResponse user = Backend.login("13900000031");
        Reply reply = new Reply();
        // The upload token is issued through a session call; a POST needs it to store a file.
        ServerFunction.uploadToken(user.session_token, reply);
        String token = reply.json().getAsJsonObject("data").get("upload_token").getAsString();
        byte[] photo = "not really a jpeg".getBytes(StandardCharsets.UTF_8);

        // A made-up token is refused with 401 and stores nothing, so a GET of the key still
        // answers 404 until the real upload.
        assertEquals(401, upload("u1.jpg", "made-up", photo));
        assertEquals(404, open("u1.jpg", "GET", null).getResponseCode());
        assertEquals(200, upload("u1.jpg", token, photo));

        // The stored bytes come back unchanged, under an image/jpeg type even though they are
        // plain text.
        HttpURLConnection get = open("u1.jpg", "GET", null);
        assertEquals(200, get.getResponseCode());
        assertEquals("image/jpeg", get.getContentType());
        InputStream in = get.getInputStream();
        assertArrayEquals(photo, in.readAllBytes());
        in.close();
    }
}
