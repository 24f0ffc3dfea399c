/*
 * Shows one mark's detail page: the mark author's header, a row of avatars of users who liked it,
 * and its comment list. It lets the signed-in user add comments, reply to others, delete their own
 * comments or delete the mark. onCreate reads the mark id and extras from the launching intent,
 * builds two list headers and a footer, then initData fires three independent requests whose
 * callbacks fill the comment list, the likers row and the author header. Taps on comment rows set
 * the shared isNewComment and pos state that the send button reads. A location listener stores the
 * current city in Location, which new top-level comments carry.
 */
package com.pelvibex.like.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.pelvibex.like.domain.MarkUser;
import com.pelvibex.like.domain.MarkUsers;
import com.pelvibex.like.domain.PostDetails;
import com.pelvibex.like.map.Locate;
import com.pelvibex.like.ui.AutoLineSwitchedLayout2;
import com.pelvibex.like.ui.CustomDialog;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.ui.TagView;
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
 * Acts as its own click, item-click and item-long-click listener; onCreate registers it on the
 * buttons and on the comment ListView.
 */
public class CommentsDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "CommentsDetailsActivity";
    /**
     * Adapter over the comments field; it is created in onCreate before setAdapter, so it exists
     * before any callback calls notifyDataSetChanged.
     */
    CommentsAdapter adapter;

    private TextView tv_comment_likes;
    private TextView tv_comment_nickname;
    private Button bt_item_commentdatils_delete;
    private RoundImageView iv_commentdetails_avatar;
    private LinearLayout ll_item_commentdatils_tag;
    private ListView lv_comment_details;
    private ImageButton bt_comment_left;
    private Button bt_commentdetails_add;
    private EditText et_commentdetails;
    private LinearLayout ll_commentdetails;
    private String likesNum;
    private RelativeLayout rl_comment;

    /**
     * Mark owner's id as a string from the intent; onCreate compares it with the stored USER_ID to
     * decide whether the delete button shows.
     */
    private String postuserid;

    private String avatar;
    private String nickname;

    private View headerTop;
    private AutoLineSwitchedLayout2 ll_comment_avatar;
    private TextView txt_title;
    private ApplicationController instance;
    private RequestQueue queue;
    private ImageLoader imageLoader;
    private PostDetails.DataEntity.DetailsMarksEntity mark;
    /**
     * Set by MarkUserRequestCallBack and null until that response parses; the rl_comment click
     * checks it before opening a profile.
     */
    private MarkUser markUser;
    /**
     * Latest liker payload from MarkUsersRequestCallBack, kept whole while its liker entries are
     * copied into likes.
     */
    private MarkUsers.DataEntity data;
    /**
     * Accumulates liker entries; MarkUsersRequestCallBack turns each entry into one avatar in
     * ll_comment_header.
     */
    private List<MarkUsers.DataEntity.LikesEntity> likes = new ArrayList<>();
    private RoundImageView roundIV;
    /**
     * Likers row inside the second list header, found through that header view rather than through
     * headerTop.
     */
    private AutoLineSwitchedLayout2 ll_comment_header;
    private int markid;
    /**
     * Backing list for the adapter, shared by the fetch callback, both send callbacks and the
     * delete callback. ListView row p maps to index p - 2 because of the two header rows.
     */
    List<Comment.DataEntity.CommentsEntity> comments = new ArrayList<>();
    /**
     * Id of the comment chosen by the last long press, kept as a string for DeleteComments.
     */
    private String comment_id;
    /**
     * true makes the send button post a top-level comment; false makes it reply to the comment
     * picked in onItemClick.
     */
    private boolean isNewComment = true;
    /**
     * Holds either a comments index or a raw ListView position, depending on the branch taken in
     * onItemClick.
     */
    private int pos;
    /**
     * City name from MyLocationListener. It stays empty until a fix with a city arrives and is
     * sent as the place of new top-level comments.
     */
    private String Location = "";

    //地图相关
    private Locate locate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_details);
        //初始化定位
        locate = new Locate(this);
        // locationListener is assigned by a field initializer, so it already exists when onCreate
        // passes it here.
        locate.locate(locationListener);
        // headerTop has to be inflated before initView, which looks up the avatar, nickname,
        // likes, tag, delete button and rl_comment views inside it.
        headerTop = View.inflate(getApplication(), R.layout.item_comment_headertop, null);
        View header = View.inflate(getApplication(), R.layout.item_comment_header, null);
        initView();
        //初始化图片缓存
        instance = ApplicationController.getInstance();
        queue = instance.getRequestQueue();
        // Images for the header, the likers and the rows all load through this one loader, backed
        // by the app-wide request queue and BitmapCache.
        imageLoader = new ImageLoader(queue, BitmapCache.instance());
        //获取intent传递的id数据,mark详情数据
        Bundle bundleExtra = getIntent().getBundleExtra("markid");
        markid = bundleExtra.getInt("markid");
        avatar = bundleExtra.getString("avatar");
        nickname = bundleExtra.getString("nickname");
        likesNum = bundleExtra.getString("likes");
        postuserid = bundleExtra.getString("postuserid");
        mark = (PostDetails.DataEntity.DetailsMarksEntity) bundleExtra.getSerializable("mark");

        // The delete button shows when the owner id string equals the stored USER_ID turned into
        // text; for example, a stored 42 gives "42". With no stored id, the comparison is against
        // "0".
        if (postuserid != null && postuserid.equals(ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "")) {
            bt_item_commentdatils_delete.setVisibility(View.VISIBLE);
        }
        // A serialized mark can also reveal the delete button when its user id matches, and only
        // then is the tag view built.
        if (mark != null) {
            if (mark.user.user_id == ShareUtil.getIntData(getApplication(), "USER_ID", 0)) {
                bt_item_commentdatils_delete.setVisibility(View.VISIBLE);
            }
            initTagView(mark);
        }

        adapter = new CommentsAdapter();
        // Header order sets the row offsets used everywhere: headerTop is position 0, the likers
        // header is 1, comments start at 2, and the footer follows the last comment.
        lv_comment_details.addHeaderView(headerTop);
        ll_comment_header = (AutoLineSwitchedLayout2) header.findViewById(R.id.ll_comment_header);
        lv_comment_details.addHeaderView(header);
        View footView = LayoutInflater.from(this).inflate(R.layout.listview_foot_view, null);
        lv_comment_details.addFooterView(footView);
        lv_comment_details.setFooterDividersEnabled(false);
        lv_comment_details.setAdapter(adapter);
        lv_comment_details.setOnItemClickListener(this);
        lv_comment_details.setOnItemLongClickListener(this);
        txt_title.setText("评论详情");

        // The requests start here, but their responses arrive later through callbacks, so nothing
        // in onCreate waits for them.
        initData(markid);
        bt_comment_left.setOnClickListener(this);
        rl_comment.setOnClickListener(this);
        bt_commentdetails_add.setOnClickListener(this);
        bt_item_commentdatils_delete.setOnClickListener(this);
    }

    /**
     * Adds one TagView for the mark to the top header with a 4 dp bottom margin, and sends a like
     * or unlike request when it is tapped.
     */
    private void initTagView(final PostDetails.DataEntity.DetailsMarksEntity mark) {
        TagView tagView = new TagView(getApplication());
        tagView.setDetailData(mark);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        int margin_bottom = CommonUtil.dip2px(this, 4);
        lp.setMargins(0, 0, 0, margin_bottom);
        tagView.setLayoutParams(lp);
        ll_item_commentdatils_tag.addView(tagView);
        tagView.setClickListener(new TagView.OnClickListener() {
            @Override
            public void onClick(TagView v) {
                PostDetails.DataEntity.DetailsMarksEntity data = v.getDetailsData();
                // The request sent follows getIs_liked() as read inside the callback: true sends
                // markLike, false sends markUnLike. Both results are only printed, and nothing on
                // screen changes here.
                if (v.getDetailsData().getIs_liked()) {
                    //点赞
                    System.out.println("mark like");
                    ServerFunction.markLike(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), data.mark_id, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            System.out.println("mark like success " + responseInfo.result);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println("mark like failure" + msg);
                        }
                    });

                } else {
                    //取消点赞
                    System.out.println("mark unlike");
                    ServerFunction.markUnLike(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), data.mark_id, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            System.out.println("mark unlike success" + responseInfo.result);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println("mark unlike success");
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts three independent requests for the same mark with the stored session token, or an
     * empty string if none is stored: comments, liker users and the mark's user. Each callback
     * updates its own part of the screen, in whatever order the responses return.
     */
    private void initData(int markid) {
        ServerFunction.getCommentsDetails(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), markid, new CommentsDetailsRequestCallBack());
        //获取likes用户
        ServerFunction.getMarkUsers(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), markid, new MarkUsersRequestCallBack());
        ServerFunction.getMarkUser(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), markid, new MarkUserRequestCallBack());

    }

    /**
     * Views belonging to headerTop are resolved against that inflated header; the rest come from
     * the activity layout.
     */
    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        iv_commentdetails_avatar = (RoundImageView) headerTop.findViewById(R.id.iv_commentdetails_avatar);
        ll_item_commentdatils_tag = (LinearLayout) headerTop.findViewById(R.id.ll_item_commentdatils_tag);
        tv_comment_nickname = (TextView) headerTop.findViewById(R.id.tv_comment_nickname);
        tv_comment_likes = (TextView) headerTop.findViewById(R.id.tv_comment_likes);
        bt_item_commentdatils_delete = (Button) headerTop.findViewById(R.id.bt_item_commentdatils_delete);
        lv_comment_details = (ListView) findViewById(R.id.lv_comment_details);
        bt_comment_left = (ImageButton) findViewById(R.id.bt_comment_left);
        rl_comment = (RelativeLayout) headerTop.findViewById(R.id.rl_comment);
        et_commentdetails = (EditText) findViewById(R.id.et_commentdetails);
        bt_commentdetails_add = (Button) findViewById(R.id.bt_commentdetails_add);
        ll_commentdetails = (LinearLayout) findViewById(R.id.ll_commentdetails);
    }


    /**
     * Handles send, the author header, the mark delete button and back. Send behaviour depends on
     * the isNewComment and pos values set by onItemClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_commentdetails_add:
                // The text is trimmed first, so a whitespace-only entry counts as empty and only
                // the trimmed length is checked against 300.
                final String comment = et_commentdetails.getText().toString().trim();
                if (isNewComment) {
                    if (comment.length() > 300) {
                        Toast.makeText(getApplication(), "评论好像太长了,QAQ", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (comment.length() != 0) {
                        // Location is whatever city was last received, or empty if no fix has
                        // arrived yet.
                        ServerFunction.postAddComment(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), markid, comment, Location, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                L.i(TAG, responseInfo.result);
                                // A response without data.comment_id shows an error and adds no
                                // local entry.
                                int mComment_id = 0;
                                try {
                                    mComment_id = new JSONObject(responseInfo.result).getJSONObject("data").getInt("comment_id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplication(), "服务器出错了", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The keyboard closes and the input clears only after a successful
                                // response with an id, so a failed send keeps the typed text.
                                KeyBoardUtils.closeKeybord(et_commentdetails, getApplication());
                                et_commentdetails.setText("");
                                Comment.DataEntity.CommentsEntity commentsEntity = new Comment.DataEntity.CommentsEntity();
                                commentsEntity.setContent(comment);
                                commentsEntity.setComment_id(mComment_id);
                                // created is stored in whole seconds like server entries; for
                                // example, 5123 ms becomes 5.
                                commentsEntity.setCreated((int) (System.currentTimeMillis() / 1000));
                                commentsEntity.setPlace(Location);
                                Comment.DataEntity.CommentsEntity.UserEntity userEntity = new Comment.DataEntity.CommentsEntity.UserEntity();
                                // The local author fields come from stored preferences, so the new
                                // row shows without refetching the list.
                                userEntity.setAvatar(ShareUtil.getStringData(getApplication(), "USER_AVATAR", ""));
                                userEntity.setAuth_type(ShareUtil.getIntData(getApplication(), "AUTH_TYPE", 0));
                                userEntity.setNickname(ShareUtil.getStringData(getApplication(), "USER_NICKNAME", ""));
                                userEntity.setUser_id(ShareUtil.getIntData(getApplication(), "USER_ID", 0));
                                commentsEntity.setUser(userEntity);
                                // Both branches append at the end, since add(size, e) on a list
                                // does the same as add(e).
                                if (comments.size() != 0) {
                                    comments.add(comments.size(), commentsEntity);
                                } else {
                                    comments.add(commentsEntity);
                                }
                                // The new row appears after the last comment, just above the
                                // footer.
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {

                                Toast.makeText(getApplication(), "服务器出错了", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        T.show(getApplication(), "请输入内容", Toast.LENGTH_SHORT);
                    }
                } else {
                    // The reply path repeats the length and empty checks, breaking out of the
                    // switch on either.
                    if (comment.length() > 300) {
                        Toast.makeText(getApplication(), "评论好像太长了,QAQ", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (comment.length() == 0) {
                        T.show(getApplication(), "请输入内容", Toast.LENGTH_SHORT);
                        break;
                    }

                    // When isNewComment is false, pos holds the raw ListView position set by onItemClick,
                    // so subtracting the two header rows gives the index of the comment being
                    // replied to.
                    int replyId = comments.get(pos - 2).user.user_id;
                    // replyId is the author of the target comment. The reply is posted with an
                    // empty place string, while the local entry below records Location.
                    ServerFunction.postAddReply(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), markid, replyId, comment, "", new RequestCallBack<String>() {


                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            L.i(TAG, responseInfo.result);
                            int mComment_id = 0;
                            try {
                                mComment_id = new JSONObject(responseInfo.result).getJSONObject("data").getInt("comment_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplication(), "服务器出错了", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            KeyBoardUtils.closeKeybord(et_commentdetails, getApplication());
                            et_commentdetails.setText("");
                            Comment.DataEntity.CommentsEntity commentsEntity = new Comment.DataEntity.CommentsEntity();
                            // The target's nickname is baked into content and reply stays unset on
                            // this local entry, so getView prints the text as is without adding a
                            // second "@name:" prefix. pos - 2 is read again when the response
                            // arrives.
                            commentsEntity.setContent("@" + comments.get(pos - 2).user.nickname + ":" + comment);
                            commentsEntity.setCreated((int) (System.currentTimeMillis() / 1000));
                            commentsEntity.setPlace(Location);
                            commentsEntity.setComment_id(mComment_id);
                            Comment.DataEntity.CommentsEntity.UserEntity userEntity = new Comment.DataEntity.CommentsEntity.UserEntity();
                            userEntity.setAvatar(ShareUtil.getStringData(getApplication(), "USER_AVATAR", ""));
                            userEntity.setAuth_type(ShareUtil.getIntData(getApplication(), "AUTH_TYPE", 0));
                            userEntity.setNickname(ShareUtil.getStringData(getApplication(), "USER_NICKNAME", ""));
                            userEntity.setUser_id(ShareUtil.getIntData(getApplication(), "USER_ID", 0));
                            L.i(TAG, "USER_NICKNAME" + ShareUtil.getStringData(getApplication(), "USER_NICKNAME", ""));
                            commentsEntity.setUser(userEntity);
                            if (comments.size() != 0) {
                                comments.add(comments.size(), commentsEntity);
                            } else {
                                comments.add(commentsEntity);
                            }
                            // isNewComment is left false, so further sends keep replying to the
                            // same comment until another row tap changes the mode.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(getApplication(), "服务器出错了", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                break;
            case R.id.rl_comment:
                // Opens the mark author's profile; before the MarkUser response has arrived, the
                // tap does nothing.
                Intent intent = new Intent(getApplication(), UserCenterActivity.class);
                if (markUser != null) {
                    intent.putExtra("user_id", Integer.toString(markUser.data.user.user_id));
                    startActivity(intent);
                }
                break;
            case R.id.bt_item_commentdatils_delete:
                showAlertDialog();
                break;
            case R.id.bt_comment_left:
                finish();
                // finish only schedules the close, so hiding the keyboard afterwards still acts on
                // the live input view.
                KeyBoardUtils.closeKeybord(et_commentdetails, getApplication());
                break;

            default:
                break;
        }

    }

    /**
     * Asks for confirmation before deleting the whole mark. A successful response toasts and
     * finishes the activity, and a failed request leaves the screen as it is.
     */
    public void showAlertDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("删除该标签后，你的like数也会相应减少，确认删除吗？");
        builder.setTitle("提醒");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ServerFunction.markDelete(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), markid, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Toast.makeText(getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Adapter for the rows between the headers and the footer. ListView wraps it and subtracts the
     * header count, so the positions it receives are indexes into comments.
     */
    class CommentsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return comments != null ? comments.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Nothing in this activity reads rows through getItem or getItemId; the click handlers
            // index comments directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position == getCount()) {
                return false;
            }
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled with their ViewHolder kept in the view tag, so findViewById
            // runs only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getApplication(), R.layout.item_commentsdetails, null);
                holder = new ViewHolder();
                holder.iv_comment_avatar = (RoundImageView) convertView.findViewById(R.id.iv_comment_avatar);
                holder.tv_comment_nickname = (TextView) convertView.findViewById(R.id.tv_comment_nickname);
                holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
                holder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
                holder.tv_comment_location= (TextView)convertView.findViewById(R.id.tv_comment_location);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.iv_comment_avatar.setImageUrl(comments.get(position).user.avatar, imageLoader);
            // auth_type 0, 1 and 2 pick the ordinary, verified-user and company badge; other
            // values leave the badge untouched.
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
            // created is passed to CommonUtil.getStandardDate as decimal seconds text.
            holder.tv_comment_time.setText(CommonUtil.getStandardDate(comments.get(position).created + ""));
            // Server entries that carry a reply target show as "@name:content"; entries without
            // one show the content alone.
            if (comments.get(position).reply != null) {
                holder.tv_comment_content.setText("@"+ comments.get(position).reply.nickname + ":" +comments.get(position).content);
            } else {
                holder.tv_comment_content.setText(comments.get(position).content);
            }
            holder.tv_comment_location.setText(comments.get(position).place);
            return convertView;
        }

        class ViewHolder {
            RoundImageView iv_comment_avatar;
            TextView tv_comment_nickname;
            TextView tv_comment_time;
            TextView tv_comment_content;
            TextView tv_comment_location;

        }
    }

    /**
     * Handles the comment list response. On code 1 with a nonzero total it appends the fetched
     * comments and refreshes; an unparsable body shows a toast, and a network failure is ignored.
     */
    class CommentsDetailsRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            Comment comment = null;
            L.i(TAG, responseInfo.result);
            comment = JsonUtil.parseJsonToBean(responseInfo.result, Comment.class);
            if (comment != null) {
                if (comment.code == 1) {
                    // 显示评论详情列表数据
                    if (comment.data.total_comments != 0) {
                        List<Comment.DataEntity.CommentsEntity> newComments = comment.data.comments;

                        // Entries are appended only when the list does not already hold every
                        // fetched entry, judged by CommentsEntity equality. A partial overlap
                        // still appends all of them.
                        if (!comments.containsAll(newComments)) {
                            comments.addAll(newComments);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            } else {
                Toast.makeText(getApplication(), "服务器出问题了 QAQ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {

        }
    }

    //markUser
    class MarkUserRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {

            // The parsed result is kept in markUser even when code is not 1, so rl_comment taps
            // use it once parsing succeeds.
            markUser = JsonUtil.parseJsonToBean(responseInfo.result, MarkUser.class);
            if (markUser != null) {
                if (markUser.code == 1) {
                    // Fills the top header from the mark's user; for example, a likes count of 12
                    // shows "12 likes".
                    tv_comment_likes.setText(markUser.data.user.likes + " likes");
                    tv_comment_nickname.setText(markUser.data.user.nickname);
                    iv_commentdetails_avatar.setImageUrl(markUser.data.user.avatar, imageLoader);
                    switch (markUser.data.user.auth_type) {
                        case 0:
                            iv_commentdetails_avatar.setAuthImage(RoundImageView.COMMON_USER);
                            break;
                        case 1:
                            iv_commentdetails_avatar.setAuthImage(RoundImageView.AUTH_USER);
                            break;
                        case 2:
                            iv_commentdetails_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                Toast.makeText(getApplication(), "服务器出问题了 QAQ", Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        public void onFailure(HttpException error, String msg) {

            // Only a network failure of this request shows this toast; an unparsable body shows
            // the other one.
            Toast.makeText(getApplication(), " 请求失败 QAQ", Toast.LENGTH_SHORT).show();
        }
    }

    //markUsers
    class MarkUsersRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            MarkUsers markUsers = null;
            L.i(TAG, responseInfo.result);
            markUsers = JsonUtil.parseJsonToBean(responseInfo.result, MarkUsers.class);
            if (markUsers != null) {
                if (markUsers.code == 1) {
                    // The liker list is appended to likes rather than replacing it, and a null
                    // list adds nothing.
                    data = markUsers.data;
                    if (data.likes != null) {
                        likes.addAll(data.likes);
                    }
                    // i advances in step with the for-each, so likes.get(i) is the same entry as
                    // like.
                    int i = 0;
                    for (final MarkUsers.DataEntity.LikesEntity like : likes) {
                        roundIV = new RoundImageView(getApplication());
                        roundIV.setImageUrl(like.user.avatar, imageLoader);
                        switch (likes.get(i).user.auth_type) {
                            case 0:
                                roundIV.setAuthImage(RoundImageView.COMMON_USER);
                                break;
                            case 1:
                                roundIV.setAuthImage(RoundImageView.AUTH_USER);
                                break;
                            case 2:
                                roundIV.setAuthImage(RoundImageView.AUTH_COMPANY);
                                break;
                            default:
                                break;
                        }
                        // Each avatar is a 35 dp square. The margins of 10 on the top, right and
                        // bottom are raw pixels, not dp.
                        final int px = CommonUtil.dip2px(CommentsDetailsActivity.this, 35);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.height = px;
                        params.width = px;
                        params.setMargins(0, 10, 10, 10);
                        roundIV.setClickable(true);
                        roundIV.setFocusable(true);
                        ll_comment_header.addView(roundIV, params);
                        // The listener captures this pass's like, so each avatar opens its own
                        // user's profile even though roundIV is overwritten on the next pass.
                        roundIV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplication(), UserCenterActivity.class);
                                intent.putExtra("user_id", Integer.toString(like.user.user_id));
                                startActivity(intent);

                            }
                        });
                        i++;
                    }
                } else {
                    // A response with a code other than 1 shows this toast; a body that does not
                    // parse shows nothing here.
                    Toast.makeText(getApplication(), "服务器出问题了 QAQ", Toast.LENGTH_SHORT).show();
                }
            }
        }


        @Override
        public void onFailure(HttpException error, String msg) {

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd bracket the visible period under the name
        // "CommentsDetailsActivity", paired with session tracking in onResume and onPause.
        MobclickAgent.onPageStart("CommentsDetailsActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommentsDetailsActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before super.onDestroy and clears the reference, so a repeated
        // call skips it.
        if (locate != null) {
            locate.Destroy();
            locate = null;
        }
        Log.e(TAG, "onDestroy()");
        super.onDestroy();
    }

    //点击评论条目那个监听事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row layout is two header views at positions 0 and 1, then comments at 2 through
        // comments.size() + 1, then the footer. This check keeps taps on the headers, the footer,
        // and taps on an empty list, from reaching comments.get.
        if (position >= 2 && position < comments.size() + 2 && !comments.isEmpty()) {
            // In this branch pos becomes the index into comments. In the reply branch below it is
            // overwritten with the raw position, which is what onClick expects when isNewComment is false.
            pos = position - 2;
            // Tapping one's own comment keeps or restores top-level comment mode instead of
            // replying to oneself. For example, with three comments on rows 2 to 4, tapping row 3
            // when it belongs to another user sets pos to 3, and the hint names comments.get(1).
            if (comments.get(pos).user.user_id == ShareUtil.getIntData(getApplication(), "USER_ID", 0)) {
                isNewComment = true;
                KeyBoardUtils.openKeybord(et_commentdetails, getApplication());
                et_commentdetails.setHint("添加评论 （最多300个字）");
            } else {
                isNewComment = false;
                pos = position;
                KeyBoardUtils.openKeybord(et_commentdetails, getApplication());
                et_commentdetails.setHint("回复：" + comments.get(position - 2).user.nickname);
                // Moves the cursor to the end of any text already typed.
                et_commentdetails.setSelection(et_commentdetails.getText().length());
            }
        }
    }

    //长按监听事件
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Positions 0 and 1 are the headers and comments.size() + 2 is the footer row. Every other
        // position maps to comments.get(position - 2), and only comments by the stored USER_ID open
        // the delete dialog.
        if (position < 2 || position == comments.size() + 2 || comments.get(position - 2).user.user_id != ShareUtil.getIntData(getApplication(), "USER_ID", 0)) {
            // Both branches return false, so the long press is not reported as consumed.
            return false;
        } else {
            // comment_id is captured now for the server call, while the local removal later uses
            // position.
            comment_id = comments.get(position - 2).comment_id + "";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("删除此条评论？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The list can change while the dialog is open, so range and ownership are
                    // checked again before the request. The short-circuit order keeps comments.get
                    // from running on an out-of-range index.
                    if (position < comments.size() + 2 && !comments.isEmpty() && comments.get(position - 2).user.user_id == ShareUtil.getIntData(getApplication(), "USER_ID", 0)) {
                        Log.e(TAG, "删除标签评论请求");
                        ServerFunction.DeleteComments(ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""), comment_id, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    Log.e(TAG, "删除标签评论:" + responseInfo.result);
                                    // getString turns a numeric code such as 1 into "1", so either
                                    // JSON type passes the comparison.
                                    String code = new JSONObject(responseInfo.result).getString("code");
                                    if (code.equals("1")) {
                                        Toast.makeText(CommentsDetailsActivity.this, "Delete Success", Toast.LENGTH_SHORT).show();
                                        // Removes by the position captured at long-press time, not
                                        // by comment_id. A reply target below it moves up one row.
                                        if (position < pos) {
                                            // For example, deleting row 3 while pos holds raw row
                                            // 5 leaves pos at 4, which after the shift is still
                                            // the target's row.
                                            pos--;
                                        }
                                        comments.remove(position - 2);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(CommentsDetailsActivity.this, "Delete Fail,code:" + code, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON or has no code is only logged;
                                    // nothing is removed.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                Toast.makeText(CommentsDetailsActivity.this, "Delete Fail", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // The dialog closes whether or not the recheck passed.
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return false;
        }
    }


    /**
     * 地理信息
     */

    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is logged, and Location keeps its previous value.
            if (location == null) {
                Log.e(TAG, "location == null");
                return;
            } else {
                String locationStr = location.getCity();
                // Only a non-null city replaces Location, so a fix without city data keeps the
                // last known city or the empty default.
                if (locationStr != null) {
                    Location = locationStr;
                    Log.e(TAG, Location);
                }
            }
        }
    }

    /**
     * Created during construction, before onCreate, which hands it to locate.locate.
     */
    private MyLocationListener locationListener = new MyLocationListener();


}
