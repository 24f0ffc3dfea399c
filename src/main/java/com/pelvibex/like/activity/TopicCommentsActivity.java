/*
 * Shows one post's header (avatar, nickname, time and text) above its comments, loads those
 * comments from the server, lets the user add a comment or reply to another user's comment, and
 * lets them delete their own comments. onCreate reads the post fields from the intent's "extras"
 * bundle, starts a city lookup, inflates the header, wires the adapter and calls initData, which
 * fills the header and requests the comment list. Every server callback and the adapter share the
 * single `comments` list: loads and sends append to it, deletes remove from it, and the adapter
 * renders it in order. Tapping a row sets isNewComment and pos, and the send button reads them to
 * choose between a new comment and a reply. headerCount turns ListView positions into indexes into
 * `comments`.
 */
package com.pelvibex.like.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.Comment;
import com.pelvibex.like.domain.Comment.DataEntity.CommentsEntity;
import com.pelvibex.like.domain.MarkUser;
import com.pelvibex.like.domain.MarkUsers;
import com.pelvibex.like.domain.PostDetails;
import com.pelvibex.like.map.Locate;
import com.pelvibex.like.ui.CustomDialog;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.CommonUtil;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.KeyBoardUtils;
import com.pelvibex.like.utils.L;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.utils.T;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click and long-click listener; onClick picks the action by view id.
 */
public class TopicCommentsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

  private static final String TAG = "TopicCommentsActivity";
  /**
   * Taken from the application's shared request queue in onCreate and used by imageLoader for
   * every avatar request.
   */
  private RequestQueue queue;
  /**
   * Built over the queue with BitmapCache; used for the header avatar and for each row avatar.
   */
  private ImageLoader imageLoader;
  private ApplicationController instance;

  private TextView txt_title;
  private ImageButton bt_comment_left;
  private ListView lv_comment_details;
  private RoundImageView iv_topiccomment_avatar;
  private TextView tv_topic_user_name;
  private TextView tv_topic_time;
  private TextView tv_topic_text_comment;
  private Button bt_commentdetails_add;
  private EditText et_commentdetails;
  private View headerTop;

  private CommentsAdapter adapter;// 评论adapter

  private List<MarkUsers.DataEntity.LikesEntity> likes =
      new ArrayList<MarkUsers.DataEntity.LikesEntity>();
  /**
   * Display order of the rows: loads append whole batches, each successful send appends one entry
   * at the end, and a confirmed delete removes one entry.
   */
  private List<Comment.DataEntity.CommentsEntity> comments =
      new ArrayList<Comment.DataEntity.CommentsEntity>();
  private RelativeLayout rl_comment;
  private RoundImageView roundIV;
  private ImageView topic_commtents_null_backgroup;

  private Button bt_item_commentdatils_delete;

  /**
   * These post fields are filled from the "extras" bundle in onCreate and shown in the header by
   * initData.
   */
  private String nickname;
  private String avatar;
  private int auth_type;
  private String time;
  private String content;
  private String type;

  /**
   * The post this screen is about; it is sent with the comment load, new comments, replies and
   * post deletion.
   */
  private int post_id;

  private MarkUsers.DataEntity data;

  private PostDetails.DataEntity.DetailsMarksEntity mark;

  private MarkUser markUser;

  /**
   * Starts true, so a send made before any row is tapped posts a top-level comment. Tapping your
   * own row sets it true and tapping another user's row sets it false; the send path never resets
   * it, so later sends keep replying to the same row until another row is tapped.
   */
  private boolean isNewComment = true;
  /**
   * Index into comments of the reply target. It is only meaningful while isNewComment is false.
   */
  private int pos;//保存评论的position
  /**
   * Written by the long-press handler before its dialog opens, and read by the confirm handler as
   * the id to delete.
   */
  private String comment_id;
  /**
   * Stays empty until MyLocationListener reports a city; it is sent with new comments and stored
   * as the place of locally added rows.
   */
  private String Location = "";
  /**
   * Created and started in onCreate, then released and nulled in onDestroy.
   */
  private Locate locate = null;
  /**
   * Its only effect is to update Location.
   */
  private MyLocationListener locationListener=new MyLocationListener();

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_comment_details);

    // The lookup starts before any view work, so a city may already be known by the time the user
    // sends.
    locate=new Locate(this);
    locate.locate(locationListener);

    // Must be inflated before initView, because initView looks up the header's child views inside
    // headerTop; with the order reversed, headerTop would still be null there.
    headerTop = View.inflate(this.getApplication(), R.layout.item_topic_comment_headertop, null);

    initView();

    instance = ApplicationController.getInstance();
    queue = instance.getRequestQueue();
    // 头像图片队列
    imageLoader = new ImageLoader(queue, BitmapCache.instance());
    // Expects the keys avatar, post_id, type, nickname, time, content and auth_type; a missing int
    // key reads as 0 and a missing string key as null.
    Bundle bundle = getIntent().getBundleExtra("extras");
    avatar = bundle.getString("avatar");
    post_id = bundle.getInt("post_id");
    type = bundle.getString("type");
    nickname = bundle.getString("nickname");
    time = bundle.getString("time");
    content = bundle.getString("content");
    auth_type = bundle.getInt("auth_type");
    adapter = new CommentsAdapter();

    if (type != null) {
      if (type.equals("TEXT")) {
        // The header is added before setAdapter, which older platform versions require. headerCount is
        // only set when type is non-null; otherwise it stays 0.
        lv_comment_details.addHeaderView(headerTop);
        // Tells onItemClick and onItemLongClick to subtract one position for the header row.
        headerCount = 1;
      } else {
        headerCount = 0;
      }
    }

    // setAdapter runs after any addHeaderView call, so the header is part of the list from the
    // start.
    lv_comment_details.setAdapter(adapter);
    lv_comment_details.setOnItemClickListener(this);
    lv_comment_details.setOnItemLongClickListener(this);

    txt_title.setText("评论详情");
    // Runs after setAdapter, so the load callback can always notify an attached adapter.
    initData(post_id);

    // 注册监听
    bt_comment_left.setOnClickListener(this);
    // rl_comment lives in the header, so its clicks only arrive when the header was added.
    rl_comment.setOnClickListener(this);
    bt_commentdetails_add.setOnClickListener(this);
  }

  /**
   * The post_id parameter hides the field of the same name; onCreate passes that field's value.
   * The header views are filled even when the header is not attached to the list.
   */
  private void initData(int post_id) {
    rl_comment.setVisibility(View.VISIBLE);
    iv_topiccomment_avatar.setImageUrl(avatar, imageLoader);

    // Chooses the avatar badge from auth_type: 0 is a common user, 1 an authorized user, 2 an
    // authorized company; any other value leaves the image's own default.
    switch (auth_type) {
      case 0:
        iv_topiccomment_avatar.setAuthImage(RoundImageView.COMMON_USER);
        break;
      case 1:
        iv_topiccomment_avatar.setAuthImage(RoundImageView.AUTH_USER);
        break;
      case 2:
        iv_topiccomment_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
        break;
      default:
        break;
    }
    tv_topic_user_name.setText(nickname);
    tv_topic_time.setText(time);
    tv_topic_text_comment.setText(content);
    // The session token defaults to an empty string when none is stored; the result arrives in
    // CommentsDetailsRequestCallBack.
    ServerFunction.getTopicComments(
        ShareUtil.getStringData(TopicCommentsActivity.this.getApplication(), "SESSION_TOKEN", ""),
        post_id, new CommentsDetailsRequestCallBack());
  }

  /**
   * Activity views are found through findViewById; the header's views must be found through
   * headerTop, because the header is not yet in the window's hierarchy.
   */
  private void initView() {
    txt_title = (TextView) findViewById(R.id.txt_title);
    lv_comment_details = (ListView) findViewById(R.id.lv_comment_details);
    bt_comment_left = (ImageButton) findViewById(R.id.bt_comment_left);


    rl_comment = (RelativeLayout) headerTop.findViewById(R.id.rl_topic_comment);
    iv_topiccomment_avatar =
        (RoundImageView) headerTop.findViewById(R.id.iv_topiccomment_avatar);
    tv_topic_user_name = (TextView) headerTop.findViewById(R.id.tv_topic_user_name);
    tv_topic_time = (TextView) headerTop.findViewById(R.id.tv_topic_time);
    tv_topic_text_comment = (TextView) headerTop.findViewById(R.id.tv_topic_text_comment);
    et_commentdetails = (EditText) findViewById(R.id.et_commentdetails);
    bt_commentdetails_add = (Button) findViewById(R.id.bt_commentdetails_add);
    topic_commtents_null_backgroup =
        (ImageView) findViewById(R.id.topic_commtents_null_backgroup);


  }

  @Override
  public void onClick(View v) {
    // Dispatches on the id of the clicked view: send, delete post, header tap or back.
    switch (v.getId()) {
      case R.id.bt_commentdetails_add:
        // Trimming means a comment made only of spaces is treated as empty and rejected.
        final String comment = et_commentdetails.getText().toString().trim();
        if (comment == null || comment.equals("")) {
          Toast.makeText(TopicCommentsActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
          break;
        }

        // The 300-character limit is checked only on this top-level path; replies go out with no
        // length check.
        if (isNewComment) {
          if (comment.length() > 300) {
            Toast.makeText(getApplication(), "评论好像太长了,QAQ", Toast.LENGTH_SHORT).show();
            break;
          }
          if (comment.length()!=0) {
            // Sends the session token, the post, the text and the current city (empty when none is
            // known yet).
            ServerFunction.topicAddComment(
                ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), post_id, comment,Location,
                new RequestCallBack<String>() {

                  @Override
                  public void onSuccess(ResponseInfo<String> responseInfo) {
                    L.i(TAG, responseInfo.result);
                    // If the response lacks data.comment_id, an error is shown and no row is
                    // appended locally.
                    int comment_id = 0;
                    try {
                      comment_id = new JSONObject(responseInfo.result).getJSONObject("data")
                          .getInt("comment_id");
                    } catch (JSONException e) {
                      e.printStackTrace();
                      Toast.makeText(getApplication(), "服务器出错了", Toast.LENGTH_SHORT).show();
                      return;
                    }
                    // The keyboard is closed and the field cleared only after a parsed success, so
                    // on any failure the typed text stays for another try.
                    KeyBoardUtils.closeKeybord(et_commentdetails, getApplication());
                    et_commentdetails.setText("");
                    Comment.DataEntity.CommentsEntity comments_add =
                        new Comment.DataEntity.CommentsEntity();
                    comments_add.setContent(comment);
                    comments_add.setComment_id(comment_id);
                    // Seconds since the epoch, truncated to int; getView later passes this value
                    // to CommonUtil.getStandardDate as a string.
                    comments_add.setCreated((int) (System.currentTimeMillis() / 1000));
                    comments_add.setPlace(Location);

                    // The author is built from profile values saved locally, so the new row can be
                    // drawn without fetching the comments again.
                    CommentsEntity.UserEntity user = new CommentsEntity.UserEntity();
                    user.setAvatar(ShareUtil.getStringData(getApplication(), "USER_AVATAR", ""));
                    user.setAuth_type(ShareUtil.getIntData(getApplication(), "AUTH_TYPE", 0));
                    user.setNickname(ShareUtil.getStringData(getApplication(), "USER_NICKNAME", ""));

                    user.setUser_id(ShareUtil.getIntData(getApplication(), "USER_ID", 0));
                    comments_add.setUser(user);

                    // Both branches append at the end: with three entries, add(3, x) has the same
                    // effect as add(x).
                    if (comments.size() != 0) {
                      comments.add(comments.size(), comments_add);
                    } else {
                      comments.add(comments_add);
                    }

                    // The list has just grown to at least one entry, so this branch always hides
                    // the empty-list background.
                    if (comments.size() == 0) {
                      topic_commtents_null_backgroup.setVisibility(View.VISIBLE);
                    } else {
                      topic_commtents_null_backgroup.setVisibility(View.GONE);
                    }


                    adapter.notifyDataSetChanged();
                  }

                  @Override
                  public void onFailure(HttpException error, String msg) {
                    // The input is left as it was, so the user can send again.
                    Toast.makeText(getApplication(), "服务器出错了", Toast.LENGTH_SHORT).show();

                  }
                });
          } else {
            T.show(getApplication(), "请输入内容", Toast.LENGTH_SHORT);
          }
        } else {

          // The reply target is re-read at send time from pos, which a delete of an earlier row
          // moves up with its comment.
          CommentsEntity comments_me_date = comments.get(pos);

          // The reply is addressed to the author of the row at pos.
          int to_user_id = comments_me_date.user.user_id;
          // Unlike a top-level comment, this call passes an empty string where the other passes
          // the city.
          ServerFunction.topicAddReply(
              ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), post_id,
              to_user_id, comment, "", new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                  L.i(TAG, responseInfo.result);
                  int comment_id = 0;
                  try {
                    comment_id = new JSONObject(responseInfo.result).getJSONObject("data")
                        .getInt("comment_id");
                  } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplication(), "服务器出错了", Toast.LENGTH_SHORT).show();
                    return;
                  }
                  KeyBoardUtils.closeKeybord(et_commentdetails, getApplication());
                  et_commentdetails.setText("");
                  Comment.DataEntity.CommentsEntity comments_add =
                      new Comment.DataEntity.CommentsEntity();
                  // The reply entry stores the "回复 nickname:" prefix inside its content and leaves
                  // reply unset, so getView shows it as plain text with no bold.
                  comments_add.setContent("回复 "+comments.get(pos).user.nickname+":"+comment);
                  comments_add.setCreated((int) (System.currentTimeMillis() / 1000));
                  comments_add.setPlace(Location);
                  comments_add.setComment_id(comment_id);
                  CommentsEntity.UserEntity user = new CommentsEntity.UserEntity();
                  user.setAvatar(ShareUtil.getStringData(getApplication(), "USER_AVATAR", ""));
                  user.setAuth_type(ShareUtil.getIntData(getApplication(), "AUTH_TYPE", 0));
                  user.setNickname(ShareUtil.getStringData(getApplication(), "USER_NICKNAME", ""));
                  L.i(TAG,"USER_NICKNAME"+ShareUtil.getStringData(getApplication(), "USER_NICKNAME", ""));
                  comments_add.setUser(user);
                  // As in the top-level path, the entry is appended at the end and the adapter is
                  // refreshed.
                  if (comments.size() != 0) {
                    comments.add(comments.size(), comments_add);
                  } else {
                    comments.add(comments_add);
                  }
                  adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                  Toast.makeText(getApplication(), "服务器出错了", Toast.LENGTH_SHORT).show();
                }
              });

        }
        break;
      // Opens the post deletion dialog.
      case R.id.bt_item_commentdatils_delete:
        showAlertDialog();
        break;
      case R.id.rl_topic_comment:
        Intent intent = new Intent(getApplication(), UserCenterActivity.class);
        break;
      // finish comes first; the keyboard is closed while the activity is still finishing.
      case R.id.bt_comment_left:
        finish();
        KeyBoardUtils.closeKeybord(et_commentdetails, getApplication());
        break;

      default:
        break;
    }
  }

  /**
   * Confirming closes the dialog, asks the server to delete the whole post, and on success shows a
   * toast and finishes this screen; cancelling only closes the dialog.
   */
  public void showAlertDialog() {
    CustomDialog.Builder builder = new CustomDialog.Builder(TopicCommentsActivity.this);
    builder.setMessage("删除该标签后，你的like数也会相应减少，确认删除吗？");
    builder.setTitle("提醒");
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ServerFunction.topicDelete(
            ShareUtil.getStringData(TopicCommentsActivity.this.getApplication(), "SESSION_TOKEN",
                ""), post_id, new RequestCallBack<String>() {
              @Override
              public void onSuccess(ResponseInfo<String> responseInfo) {
                Toast.makeText(TopicCommentsActivity.this.getApplication(), "删除成功",
                    Toast.LENGTH_SHORT).show();
                TopicCommentsActivity.this.finish();
              }

              // A failed post deletion shows nothing and keeps the screen open.
              @Override
              public void onFailure(HttpException error, String msg) {

              }
            });
      }
    });
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("TopicCommentsActivity"); // 统计页面
    MobclickAgent.onResume(this); // 统计时长
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("TopicCommentsActivity"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onDestroy() {
    // The guard and the nulling make sure the locator is released only once, ending location
    // updates into a destroyed activity.
    if (locate != null) {
      locate.Destroy();
      locate = null;
    }
    Log.e(TAG, "onDestroy()");
    super.onDestroy();
  }

  /**
   * Handles the response to the comment load that initData starts. It updates `comments` and the
   * empty-list background.
   */
  class CommentsDetailsRequestCallBack extends RequestCallBack<String> {

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {

      L.i(TAG, responseInfo.result);
      // A null result means the body could not be parsed, and the else branch below shows an error
      // toast.
      Comment comment = JsonUtil.parseJsonToBean(responseInfo.result, Comment.class);

      if (comment != null) {
        if (comment.code == 1 && comment.data.comments.size() != 0) {
          List<Comment.DataEntity.CommentsEntity> newComments = comment.data.comments;
          // If every returned entry is already in the list (by equals), nothing is added;
          // otherwise the whole batch is appended. For example, with [a, b] loaded and [b, c]
          // returned, the list becomes [a, b, b, c].
          if (!comments.containsAll(newComments)) {
            comments.addAll(newComments);// 加载更多
          }
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(getApplication(), "服务器出问题了 QAQ", Toast.LENGTH_SHORT).show();
      }
      // Recomputed after every successful response, including one whose code is not 1, so an empty
      // list shows the background.
      if (comments.size() == 0) {
        topic_commtents_null_backgroup.setVisibility(View.VISIBLE);
      } else {
        topic_commtents_null_backgroup.setVisibility(View.GONE);
      }

    }

    @Override
    public void onFailure(HttpException error, String msg) {
      // On failure the background is only ever shown, never hidden, so rows that are already
      // loaded stay on screen.
      Toast.makeText(getApplication(), "服务器出问题了 QAQ", Toast.LENGTH_SHORT).show();
      if (comments.size() == 0) {
        topic_commtents_null_backgroup.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Renders `comments` directly. getItem returns null and getItemId returns 0, so the click
   * handlers work only from positions.
   */
  class CommentsAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return comments != null ? comments.size() : 0;
    }

    @Override
    public boolean isEnabled(int position) {
      Log.e(TAG, "position:" + position + "/getCount():" + getCount());
      return position == getCount() ? false : super.isEnabled(position);
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    /**
     * Reuses recycled row views through a ViewHolder kept in the view's tag. Each text view is set
     * on every call, so a reused row does not keep the previous row's text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView =
            View.inflate(TopicCommentsActivity.this.getApplication(),
                R.layout.item_search_result_commentsdetails, null);
        holder = new ViewHolder();
        holder.iv_comment_avatar =
            (RoundImageView) convertView.findViewById(R.id.iv_topic_comment_avatar);
        holder.tv_comment_nickname =
            (TextView) convertView.findViewById(R.id.tv_topic_comment_nickname);
        holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_topic_comment_time);
        holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_topic_comment);
        holder.tv_comment_location =
            (TextView) convertView.findViewById(R.id.tv_topic_comment_location);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }


      // The avatar is loaded through the shared imageLoader; the badge is then chosen from
      // auth_type with the same 0/1/2 mapping as the header.
      holder.iv_comment_avatar.setImageUrl(comments.get(position).user.avatar, imageLoader);
      switch (comments.get(position).user.auth_type) {
        case 0:
          holder.iv_comment_avatar.setAuthImage(RoundImageView.COMMON_USER);
          break;
        case 1:
          holder.iv_comment_avatar.setAuthImage(RoundImageView.AUTH_USER);
          break;
        case 2:
          holder.iv_comment_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
          break;
        default:
          break;
      }
      holder.tv_comment_nickname.setText(comments.get(position).user.nickname + ":");
      // Appending "" turns the int seconds into the string that getStandardDate takes.
      holder.tv_comment_time.setText(CommonUtil.getStandardDate(comments.get(position).created
          + ""));
      // Rows with a reply object bold the replied-to nickname; rows without one show their content
      // unchanged.
      if (comments.get(position).reply != null) {
        SpannableStringBuilder style = new SpannableStringBuilder(comments.get(position).content);

        // end is the index of the first colon. For "回复Ann:hi" end is 5, and chars 2 to 5 ("Ann")
        // are bolded; the end > 2 test keeps the span from being empty.
        int end = comments.get(position).content.indexOf(":");
        if (end > 2 && comments.get(position).content.startsWith("回复")) {
          style.setSpan(new StyleSpan(Typeface.BOLD), 2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          holder.tv_comment_content.setText(style);
        } else {
          // Without that prefix in the content, the prefix is built here from reply.nickname, so the same
          // index-2 span bolds just the nickname.
          String contentStr =
              "回复" + comments.get(position).reply.nickname + ":"
                  + comments.get(position).content;
          SpannableStringBuilder style1 = new SpannableStringBuilder(contentStr);
          int end1 = contentStr.indexOf(":");
          style1.setSpan(new StyleSpan(Typeface.BOLD), 2, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          holder.tv_comment_content.setText(style1);
        }
      } else {
        holder.tv_comment_content.setText(comments.get(position).content);
      }
      // The place is whatever the server or the local append stored, possibly an empty string.
      holder.tv_comment_location.setText(comments.get(position).place);
      return convertView;
    }

    /**
     * Holds the five child views looked up once per inflated row.
     */
    class ViewHolder {
      RoundImageView iv_comment_avatar;
      TextView tv_comment_nickname;
      TextView tv_comment_time;
      TextView tv_comment_content;
      TextView tv_comment_location;
    }

  }

  /**
   * Keeps Location up to date for later sends.
   */
  class MyLocationListener implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
      if (location == null) {
        Log.e(TAG, "location == null");
        return;
      } else {
        String loc = location.getCity();
        // A null city leaves the previous value, so Location stays empty until a city has been
        // reported at least once.
        if (loc != null) {
          Location = loc;
        }
      }
    }
  }

  /**
   * Declared here but set in onCreate: 1 when the TEXT header is added, otherwise 0.
   */
  private int headerCount=0;
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // ListView positions count the header, so subtract headerCount to get the index into comments. With
    // the TEXT header, position 1 maps to comments[0].
    final int commentIndex=position-headerCount;
    // This ignores the header row and positions beyond the last comment.
    if (commentIndex < 0 || commentIndex >= comments.size()) {
      return;
    }

    // Tapping your own comment switches back to a top-level comment; tapping anyone else's
    // switches to reply mode and stores the row's index in pos.
    if (!comments.isEmpty()) {
      if (comments.get(commentIndex).user.user_id == ShareUtil.getIntData(getApplication(),
              "USER_ID", 0)) {
        isNewComment = true;
        KeyBoardUtils.openKeybord(et_commentdetails, getApplication());
        et_commentdetails.setHint("添加评论 （最多300个字）");
      } else {
        isNewComment = false;
        pos = commentIndex;
        KeyBoardUtils.openKeybord(et_commentdetails, getApplication());
        et_commentdetails.setHint("回复：" + comments.get(commentIndex).user.nickname);
        // Places the cursor after any draft already in the field, so typing continues from its
        // end.
        et_commentdetails.setSelection(et_commentdetails.getText().length());
      }
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    final int commentIndex=position-headerCount;
    // The header row and a position equal to the comment count have no row in comments.
    if (commentIndex < 0 || commentIndex == comments.size()) {
      return false;
    }
    // Only your own comments open the delete dialog; long presses on other rows do nothing here.
    if (comments.get(commentIndex).user.user_id == ShareUtil.getIntData(getApplication(),
            "USER_ID", 0)) {
      //弹出删除评论提示框
      comment_id = String.valueOf(comments.get(commentIndex).comment_id);
      AlertDialog.Builder builder_edit = new AlertDialog.Builder(TopicCommentsActivity.this);
      builder_edit.setMessage("删除此条评论？");
      builder_edit.setTitle("提示");
      builder_edit.setPositiveButton("确认", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The check is repeated at confirm time because the list can change while the dialog is
          // open; the index must still be in range and the row must still be yours.
          if (commentIndex < comments.size() && !comments.isEmpty()) {
            if (comments.get(commentIndex).user.user_id == ShareUtil.getIntData(getApplication(),
                "USER_ID", 0)) {

              Log.e(TAG,"删除标签评论请求");
              // The entry itself is captured, so the success callback removes that comment even if
              // the indexes shift during the request.
              final CommentsEntity target = comments.get(commentIndex);
              ServerFunction.DeleteTopicComments(ShareUtil.getStringData(getApplication(),
                  "SESSION_TOKEN", ""), comment_id, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                  try {
                    Log.e(TAG,"删除标签评论:" + responseInfo.result);
                    JSONObject object = new JSONObject(responseInfo.result);
                    // The code is read as a string; only "1" counts as success, and any other
                    // value is shown in the failure toast.
                    String code = object.getString("code");

                    if (code.equals("1")) {
                      Toast.makeText(TopicCommentsActivity.this, "Delete Success", Toast.LENGTH_SHORT)
                          .show();

                      // Removal is by the entry chosen at confirm time and only after the server
                      // confirms, so the list and the server stay in step. A reply target below it
                      // moves up one row.
                      int removedIndex = comments.indexOf(target);
                      // For example, with pos 3 and the removed entry at index 1, pos becomes 2;
                      // removing index 4 leaves pos unchanged.
                      if (removedIndex >= 0 && removedIndex < pos) {
                        pos--;
                      }
                      comments.remove(target);
                      adapter.notifyDataSetChanged();
                    } else {
                      Toast.makeText(TopicCommentsActivity.this,
                          "Delete Fail,code:" + code, Toast.LENGTH_SHORT).show();
                    }
                  } catch (JSONException e) {
                    // A response that is not JSON is only logged, and the list stays as it was.
                    e.printStackTrace();
                  }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                  Toast.makeText(TopicCommentsActivity.this, "Delete Fail", Toast.LENGTH_SHORT).show();
                }
              });
            }
          }
          // The dialog closes whether or not a request was sent.
          dialog.dismiss();
        }
      });

      builder_edit.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

          dialog.dismiss();
        }
      });
      builder_edit.create().show();
    }
    // Every path returns false.
    return false;
  }
}
