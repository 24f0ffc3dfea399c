/*
 * Tests the comment screens of a photo mark and of a text topic against a backend server started
 * fresh for each test. Each test seeds posts and comments through ServerFunction, drives the
 * screens, then reads comments back from the server with the markOf and comments helpers. The
 * assertions therefore check what the server stored rather than only what the list shows. On the
 * mark screen two header rows come before the comments, and on the topic screen one row does.
 */
package com.pelvibex.like.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvibex.like.R;
import com.pelvibex.like.core.LoginResponse;
import com.pelvibex.like.domain.Comment;
import com.pelvibex.like.domain.PostDetails;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsDetailsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // The shared static flag is reset before each test, so no test depends on what an earlier
        // one left in it.
        ConstantsLike.IS_FIRST = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static int markOf(LoginResponse viewer, int postId) {
        Reply reply = new Reply();
        ServerFunction.getPostDetails(viewer.session_token, postId, 0, reply);
        // Reads page 0 of the post's details and takes the first mark's id.
        return reply.as(PostDetails.class).data.marks.get(0).mark_id;
    }

    private static List<Comment.DataEntity.CommentsEntity> comments(LoginResponse viewer, int markId) {
        Reply reply = new Reply();
        ServerFunction.getCommentsDetails(viewer.session_token, markId, reply);
        return reply.as(Comment.class).data.comments;
    }

    /** The details' mark row opens its comments; a comment typed there reaches the server with the locator's empty place. */
    @Test
    public void markRowOpensCommentsWhereOneIsAdded() {
        LoginResponse author = Backend.login("13900000031");
        // The author publishes before the viewer signs in, so the post exists when the viewer
        // opens the home feed.
        int postId = Backend.publish(author, "sea");
        LoginResponse viewer = Screens.signIn("13900000032");
        PhotoDetailsActivity details = PhotoDetailsTest.openFromHome();
        ListView list = (ListView) details.findViewById(R.id.lv_photodetails);
        // Position 2 is the mark row that leads to its comments.
        list.performItemClick(PhotoDetailsTest.markRow(details), 2, 0);
        CommentsDetailsActivity comments = Screens.next(details, CommentsDetailsActivity.class);
        ((EditText) comments.findViewById(R.id.et_commentdetails)).setText("nice sea");
        Screens.click(comments.findViewById(R.id.bt_commentdetails_add));
        // The server's own list is read, so the check does not depend on the screen refreshing.
        List<Comment.DataEntity.CommentsEntity> held = comments(viewer, markOf(viewer, postId));
        assertEquals(1, held.size());
        assertEquals("nice sea", held.get(0).content);
        assertEquals("", held.get(0).place);
        ListView lv = (ListView) comments.findViewById(R.id.lv_comment_details);
        // Adapter position 2 is the first comment, after the two header rows.
        assertEquals("nice sea", ((TextView) lv.getAdapter().getView(2, null, lv)
                .findViewById(R.id.tv_comment_content)).getText().toString());
        // the author's mark: no delete button for the viewer
        assertEquals(android.view.View.GONE, lv.getAdapter().getView(0, null, lv)
                .findViewById(R.id.bt_item_commentdatils_delete).getVisibility());
    }

    /** A tap on another's comment turns the box into a reply to its writer; a long press on one's own deletes it. */
    @Test
    public void repliesToAnotherAndDeletesOwnComment() {
        LoginResponse author = Backend.login("13900000033");
        int postId = Backend.publish(author, "sea");
        int markId = markOf(author, postId);
        Reply first = new Reply();
        ServerFunction.postAddComment(author.session_token, markId, "mine", "", first);
        // Waiting for the reply makes sure the seeded comment exists before the screen loads its
        // list.
        first.await();
        LoginResponse viewer = Screens.signIn("13900000034");
        PhotoDetailsActivity details = PhotoDetailsTest.openFromHome();
        ListView list = (ListView) details.findViewById(R.id.lv_photodetails);
        list.performItemClick(PhotoDetailsTest.markRow(details), 2, 0);
        CommentsDetailsActivity screen = Screens.next(details, CommentsDetailsActivity.class);
        ListView lv = (ListView) screen.findViewById(R.id.lv_comment_details);
        // the two header rows hold no comment: a tap or a long press on them does nothing
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // The long-press handler returns false for the second header row.
        assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0));
        // Tapping the author's comment at position 2 makes the next send a reply to the author.
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 0);
        ((EditText) screen.findViewById(R.id.et_commentdetails)).setText("thanks");
        Screens.click(screen.findViewById(R.id.bt_commentdetails_add));
        // Read by the viewer, the mark now holds the author's comment and the reply.
        List<Comment.DataEntity.CommentsEntity> held = comments(viewer, markId);
        assertEquals(2, held.size());
        // The viewer's reply is second and names the author as its target.
        assertEquals(author.user_id, held.get(1).reply.user_id);

        // Position 3 is the viewer's own reply, which the long press offers to delete.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 3, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the delete request finish before the server is read again.
        Backend.settle();
        held = comments(viewer, markId);
        assertEquals(1, held.size());
        // Only the author's first comment is left.
        assertEquals("mine", held.get(0).content);
    }

    /** On both comment screens, deleting one's own comment above a chosen reply target keeps the reply aimed at it. */
    @Test
    public void replyTargetSurvivesDeletingAnEarlierOwnComment() {
        LoginResponse author = Backend.login("13900000036");
        int markId = markOf(author, Backend.publish(author, "sea"));
        Reply text = new Reply();
        ServerFunction.postPublish("a thought", "TEXT", author.session_token,
                new ArrayList<String>(Arrays.asList("idea")), null, text);
        // The topic's id comes from the publish answer's data.post_id.
        int postId = text.json().getAsJsonObject("data").get("post_id").getAsInt();
        LoginResponse viewer = Screens.signIn("13900000037");
        // The viewer comments first on both the mark and the topic, so on each screen the viewer's
        // comment sits directly above the author's.
        for (LoginResponse writer : new LoginResponse[] {viewer, author}) {
            Reply added = new Reply();
            ServerFunction.postAddComment(writer.session_token, markId, "hi", "", added);
            added.await();
            added = new Reply();
            ServerFunction.topicAddComment(writer.session_token, postId, "hi", "", added);
            added.await();
        }

        PhotoDetailsActivity details = PhotoDetailsTest.openFromHome();
        ((ListView) details.findViewById(R.id.lv_photodetails)).performItemClick(PhotoDetailsTest.markRow(details), 2, 0);
        // On the mark screen the author's comment is at position 3, below the two header rows and
        // the viewer's comment.
        replyAfterDeletingTheRowAbove(Screens.next(details, CommentsDetailsActivity.class), 3);
        Reply held = new Reply();
        ServerFunction.getCommentsDetails(viewer.session_token, markId, held);
        // With the viewer's comment gone, index 1 is the new reply, still aimed at the author.
        assertEquals(author.user_id, held.as(Comment.class).data.comments.get(1).reply.user_id);

        Bundle extras = new Bundle();
        extras.putString("type", "TEXT");
        extras.putInt("post_id", postId);
        // On the topic screen the author's comment is at position 2, one row higher than on the
        // mark screen.
        replyAfterDeletingTheRowAbove(Screens.start(TopicCommentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicCommentsActivity.class).putExtra("extras", extras)), 2);
        held = new Reply();
        ServerFunction.getTopicComments(viewer.session_token, postId, held);
        // The topic's comment list is checked the same way.
        assertEquals(author.user_id, held.as(Comment.class).data.comments.get(1).reply.user_id);
    }

    /** Taps the author's comment at the list position, deletes the viewer's one above it, then sends a reply. */
    private static void replyAfterDeletingTheRowAbove(android.app.Activity screen, int position) {
        ListView lv = (ListView) screen.findViewById(R.id.lv_comment_details);
        // Tapping first fixes the reply target before the row above it is removed.
        lv.performItemClick(null, position, 0);
        // The row just above the tapped one is the viewer's own comment.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position - 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the delete finish before the reply is sent.
        Backend.settle();
        ((EditText) screen.findViewById(R.id.et_commentdetails)).setText("thanks");
        Screens.click(screen.findViewById(R.id.bt_commentdetails_add));
    }

    /** The topic screen's delete asks, then deletes the topic itself (it sent the post id as a mark id). */
    @Test
    public void topicDeleteRemovesTheTopic() {
        LoginResponse author = Screens.signIn("13900000035");
        Reply text = new Reply();
        ServerFunction.postPublish("a thought", "TEXT", author.session_token,
                new ArrayList<String>(Arrays.asList("idea")), null, text);
        int postId = text.json().getAsJsonObject("data").get("post_id").getAsInt();
        Bundle extras = new Bundle();
        extras.putString("type", "TEXT");
        extras.putInt("post_id", postId);
        TopicCommentsActivity topic = Screens.start(TopicCommentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicCommentsActivity.class).putExtra("extras", extras));
        // The delete prompt is opened directly by calling showAlertDialog.
        topic.showAlertDialog();
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_positive));
        // Confirming closes the topic screen.
        assertTrue(topic.isFinishing());
        Reply info = new Reply();
        ServerFunction.getPostInfo(author.session_token, postId, info);
        // Any answer code other than 1 shows that the topic no longer loads for its author.
        assertTrue(info.code() != 1);
    }
}
