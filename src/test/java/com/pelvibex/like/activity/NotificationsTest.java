package com.pelvibex.like.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** The message tab's four lists: what others did to the signed-in user's posts. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private BackendServer server;
    private LoginResponse author;
    private LoginResponse other;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        ConstantsLike.IS_FIRST = true;
        author = Backend.login("13900000041");
        other = Backend.login("13900000042");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The author signs in, opens the message tab and taps the given row. */
    private <T extends Activity> T openList(int row, Class<T> type) {
        Screens.signIn("13900000041");
        MainActivity main = Screens.start(MainActivity.class);
        // The "me" page first: opened as the message page's neighbour, it checks its own tab
        // from onResume, which (support library 24+ running the pager's transaction at once)
        // re-enters the pager while it adds the message page.
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_home_tab);
        tabs.check(R.id.rb_home_tab_user);
        Backend.settle();
        tabs.check(R.id.rb_home_tab_message);
        Backend.settle();
        Screens.click(main.findViewById(row));
        return Screens.next(main, type);
    }

    /** The list's only row, and the notice it shows. */
    private static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.lv_notify)).getRefreshableView();
    }

    private static View onlyRow(Activity list) {
        ListView lv = list(list);
        assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
        return lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
    }

    private static String notice(View row) {
        return ((TextView) row.findViewById(R.id.tv_notify_type)).getText().toString();
    }

    private int markOf(int postId) {
        Reply reply = new Reply();
        ServerFunction.getPostDetails(author.session_token, postId, 0, reply);
        return reply.as(PostDetails.class).data.marks.get(0).mark_id;
    }

    /** B likes A's mark; A's like list shows it, and its row opens the post's details. */
    @Test
    public void likeListShowsALikeAndOpensThePost() {
        int postId = Backend.publish(author, "sea");
        Reply like = new Reply();
        ServerFunction.markLike(other.session_token, markOf(postId), like);
        like.await();
        LikeActivity list = openList(R.id.rl_msg_like, LikeActivity.class);
        assertEquals("赞了标签", notice(onlyRow(list)));
        list(list).performItemClick(onlyRow(list), 1, 0);
        PhotoDetailsActivity details = Screens.next(list, PhotoDetailsActivity.class);
        assertEquals("sea", PhotoDetailsTest.tag(PhotoDetailsTest.markRow(details)).getDetailsData().tag);
    }

    /** B tags A's post; A's tag list shows it. */
    @Test
    public void markListShowsANewTag() {
        int postId = Backend.publish(author, "sea");
        Reply mark = new Reply();
        ServerFunction.postAddMark(other.session_token, postId, "sky", mark);
        mark.await();
        assertEquals("添加了标签", notice(onlyRow(openList(R.id.rl_msg_mark, MarkActivity.class))));
    }

    /** B follows A; A's follow list shows it. */
    @Test
    public void followListShowsANewFan() {
        Reply follow = new Reply();
        ServerFunction.userFollow(other.session_token, author.user_id, follow);
        follow.await();
        assertEquals("关注了你", notice(onlyRow(openList(R.id.rl_msg_follow, FollowActivity.class))));
    }

    /** B comments on A's text post; A's comment list opens the topic's comments, where A replies to B. */
    @Test
    public void commentListOpensTheTopicWhereTheAuthorReplies() {
        Reply text = new Reply();
        ServerFunction.postPublish("a thought", "TEXT", author.session_token,
                new ArrayList<String>(Arrays.asList("idea")), null, text);
        int postId = text.json().getAsJsonObject("data").get("post_id").getAsInt();
        Reply comment = new Reply();
        ServerFunction.topicAddComment(other.session_token, postId, "agreed", "", comment);
        comment.await();
        CommentActivity list = openList(R.id.rl_msg_comment, CommentActivity.class);
        assertEquals("评论了你的内容", notice(onlyRow(list)));
        list(list).performItemClick(onlyRow(list), 1, 0);
        TopicCommentsActivity topic = Screens.next(list, TopicCommentsActivity.class);
        ListView lv = (ListView) topic.findViewById(R.id.lv_comment_details);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
        ((EditText) topic.findViewById(R.id.et_commentdetails)).setText("thanks");
        Screens.click(topic.findViewById(R.id.bt_commentdetails_add));
        Reply held = new Reply();
        ServerFunction.getTopicComments(author.session_token, postId, held);
        List<Comment.DataEntity.CommentsEntity> comments = held.as(Comment.class).data.comments;
        assertEquals(2, comments.size());
        assertEquals(other.user_id, comments.get(1).reply.user_id);

        // a reply that starts with a colon is listed with the prefix built from its reply field
        Reply smile = new Reply();
        ServerFunction.topicAddReply(other.session_token, postId, author.user_id, ":)", "", smile);
        smile.await();
        Bundle extras = new Bundle();
        extras.putString("type", "TEXT");
        extras.putInt("post_id", postId);
        TopicCommentsActivity again = Screens.start(TopicCommentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicCommentsActivity.class).putExtra("extras", extras));
        ListView rows = (ListView) again.findViewById(R.id.lv_comment_details);
        String shown = ((TextView) rows.getAdapter().getView(3, null, rows)
                .findViewById(R.id.tv_topic_comment)).getText().toString();
        assertTrue(shown, shown.startsWith("回复") && shown.endsWith("::)"));
    }
}
