/*
 * Shows a scrolling list of posts, each row with its photo, author, follow button and tag chips,
 * and lets the user add a tag to a post or like or unlike one. onCreate reads the posts, title tag
 * and starting row from the "data" bundle of the launching Intent, then hands them to the inner
 * adapter, which builds each row and wires its listeners. Tapping a row's plus button records that
 * row in pos and opens the bottom input panel. The add button then checks the text against that
 * post's marks and sends it to the server. On success the new mark is inserted into the shared
 * posts list and the list is redrawn. Touches outside the panel, seen in dispatchTouchEvent, close
 * it and hide the keyboard.
 */
package com.pelvibex.like.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.base.BaseActivity;
import com.pelvibex.like.domain.FollowUser;
import com.pelvibex.like.domain.PostMark;
import com.pelvibex.like.domain.SearchTag;
import com.pelvibex.like.domain.SearchTag.DataEntity.PostsEntity;
import com.pelvibex.like.ui.AutoLineSwitchedLayout;
import com.pelvibex.like.ui.PhotoPraiseImageView;
import com.pelvibex.like.ui.RoundImageView;
import com.pelvibex.like.ui.TagView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.utils.T;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchGridViewActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = "SearchGridViewActivity";

    /**
     * Built in onCreate only after posts is filled, because its constructor also creates
     * imageLoader, which getView needs.
     */
    private MyAdapter adapter;

    private TextView txt_title;
    private ListView lv_gridview;
    private LinearLayout ll_searchgrid;
    private EditText et_searchgrid;
    private ImageButton bt_searchgrid_left;
    private RelativeLayout rl_root;
    private Button bt_searchgrid_add;
    /**
     * Index into posts of the row whose plus button was tapped last; the add button reads it to
     * know which post gets the tag.
     */
    int pos;

    /**
     * Replaced in onCreate by the list passed in the bundle. Rows read from it by position, and
     * getView and the add-tag callback both change its mark lists in place.
     */
    private List<SearchTag.DataEntity.PostsEntity> posts = new ArrayList<SearchTag.DataEntity.PostsEntity>();

    private String tagString;
    private String position;
    private int next;
    private String tag;
    private SearchTag searchTag;
    /**
     * Assigned by the MyAdapter constructor and shared by every row for photos and avatars.
     */
    private ImageLoader imageLoader;
    /**
     * Set only when a row's plus button is tapped. The add-tag success callback later uses it to
     * hide the keyboard, which works because the panel can only be used after that tap.
     */
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gridview);

        ApplicationController.getInstance().addActivity(this);
        // Views are looked up first, because the title is set from the bundle right below.
        initView();
        //接收数据
        Intent intent = getIntent();
        // The launching Intent must carry a "data" bundle with "position" and "next" as decimal
        // strings. A missing bundle or a non-numeric value stops onCreate with an exception.
        Bundle bundle = intent.getBundleExtra("data");
        position = bundle.getString("position");
        tag = bundle.getString("tag");
        String nextString = bundle.getString("next");
        next = Integer.parseInt(nextString);
        posts = (List<PostsEntity>) bundle.getSerializable("posts");

        // A null tag means no tag was searched, so a fixed default title is shown. getView
        // compares against the same text to decide whether follow buttons appear.
        if (tag == null) {
            txt_title.setText("大家都在看");
        } else {
            txt_title.setText(tag);
        }


        adapter = new MyAdapter();
        lv_gridview.setAdapter(adapter);

        bt_searchgrid_left.setOnClickListener(this);
        // Scrolls to the row the caller was showing. For example, "3" opens the list with the
        // fourth post at the top.
        lv_gridview.setSelection(Integer.parseInt(position));

        bt_searchgrid_add.setOnClickListener(this);
        rl_root.setOnClickListener(this);

    }

    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        lv_gridview = (ListView) findViewById(R.id.lv_gridview);
        ll_searchgrid = (LinearLayout) findViewById(R.id.ll_searchgrid);
        et_searchgrid = (EditText) findViewById(R.id.et_searchgrid);
        bt_searchgrid_add = (Button) findViewById(R.id.bt_searchgrid_add);
        bt_searchgrid_left = (ImageButton) findViewById(R.id.bt_searchgrid_left);
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchGridViewActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchGridViewActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_searchgrid_left:
                finish();
                break;
            case R.id.bt_searchgrid_add:
                // Trimmed into the field, because tagCheck and the server callback both read the
                // field rather than a parameter.
                tagString = et_searchgrid.getText().toString().trim();
                // Copies pos into a final local so the success callback inserts the mark into the
                // post that was targeted when the request was sent, even if another plus tap
                // changes pos first.
                final int position = pos;//获取pos的值
                // Rejects more than 12 characters after trimming. A 13-character tag shows a
                // warning and is not sent, while exactly 12 is accepted.
                if (tagString.length() > 12) {
                    Toast.makeText(this.getApplication(), "标签好像太长了,QAQ", Toast.LENGTH_SHORT).show();
                } else if (tagString.length() == 0) {
                    T.show(this.getApplication(), "请输入标签", Toast.LENGTH_SHORT);
                } else {
                    // Duplicate check against the target post's existing marks, so the same text
                    // is not sent twice for one post.
                    if (tagCheck(position)) {
                        Toast.makeText(this.getApplication(), R.string.tag_exist, Toast.LENGTH_SHORT).show();
                    } else {
                        ServerFunction.postAddMark(
                                ShareUtil.getStringData(this.getApplication(), "SESSION_TOKEN", ""),
                                posts.get(pos).post_id,
                                tagString,
                                new RequestCallBack<String>() {
                                    private PostMark postMark;

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        // If the reply cannot be parsed into PostMark, nothing
                                        // happens: the panel stays open and no mark is added.
                                        postMark = JsonUtil.parseJsonToBean(responseInfo.result, PostMark.class);
                                        if (postMark != null) {
                                            L.i(TAG, responseInfo.result);
                                            // Reads the tagString field at reply time, which a
                                            // later tap of the add button may already have
                                            // replaced.
                                            if (tagString.length() != 0) {
                                                ll_searchgrid.setVisibility(View.GONE);
                                                imm.hideSoftInputFromWindow(et_searchgrid.getWindowToken(), 0);
                                                // The new mark is built from the server's reply
                                                // rather than the typed text, and marked as liked by
                                                // this user.
                                                PostsEntity.SearchTagMarksEntity marksEntity = new PostsEntity.SearchTagMarksEntity();
                                                marksEntity.setLikes(postMark.data.likes);
                                                marksEntity.setIs_liked(true);
                                                marksEntity.setMark_id(postMark.data.mark_id);
                                                marksEntity.setTag(postMark.data.tag);

                                                // Inserted at index 0 so the new tag is drawn first.
                                                // If the server returns 0 likes, the next getView
                                                // removes it again, because marks with zero likes
                                                // are dropped there.
                                                posts.get(position).marks.add(0, marksEntity);
                                                adapter.notifyDataSetChanged();
                                                // The popup shows only above 50. A broadcast of 51
                                                // shows "51个" with the tag in corner brackets, while
                                                // 50 shows nothing.
                                                if (postMark.data.boardcast > 50) {
                                                    final Dialog builder = new Dialog(SearchGridViewActivity.this, R.style.guide_dialog);
                                                    View builderView = View.inflate(SearchGridViewActivity.this, R.layout.dialog_add_mark, null);
                                                    TextView tv_builder_num = (TextView) builderView.findViewById(R.id.tv_builder_num);
                                                    TextView tv_builder_tag = (TextView) builderView.findViewById(R.id.tv_builder_tag);

                                                    tv_builder_num.setText(new StringBuilder(String.valueOf(postMark.data.boardcast)).append("个").toString());
                                                    tv_builder_tag.setText("「" + postMark.data.tag + "」");
                                                    builderView.setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            builder.dismiss();
                                                        }
                                                    });
                                                    builder.setContentView(builderView);

                                                    builder.show();
                                                    // Closes the popup by itself after 2000 ms. Tapping
                                                    // the popup closes it sooner.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            builder.dismiss();
                                                        }
                                                    }, 2 * 1000);
                                                }
                                            } else {
                                                T.show(SearchGridViewActivity.this.getApplication(), "请输入标签", Toast.LENGTH_SHORT);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        Toast.makeText(SearchGridViewActivity.this.getApplication(), "请稍后再试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                        // Clears the box as soon as the request is sent, not after it succeeds, so
                        // a failed request loses the typed text.
                        et_searchgrid.setText("");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查标签是否已经添加
     */
    private boolean tagCheck(int position) {
        // Case-insensitive linear scan of the post's marks. For example, "Cat" matches an existing
        // "cat" and returns true. The post's marks list and each mark's tag must be non-null.
        boolean tagCheck = false;
        int len = posts.get(position).marks.size();
        L.i(TAG, "len:" + len);
        List<PostsEntity.SearchTagMarksEntity> marks = posts.get(position).marks;
        for (int i = 0; i < len; i++) {
            if (marks.get(i).getTag().equalsIgnoreCase(tagString)) {
                tagCheck = true;
                break;
            }
        }
        return tagCheck;
    }

    //Activity全局监听方法
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, a tap outside the input panel while the text box has focus hides
        // the keyboard and the panel. The event is still dispatched normally afterwards, so the
        // tapped view also gets its click.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                // A fresh local lookup, independent of the imm field, so hiding works even before
                // any plus button was tapped.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    ll_searchgrid.setVisibility(View.GONE);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // For every non-down action this repeats Activity's normal path: the window's views first,
        // then onTouchEvent if none consumed the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies strictly outside
     * the panel's rectangle in window coordinates. A null or non-EditText focus returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // The panel around the box is measured, so a tap on its add button reaches the button.
            ll_searchgrid.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            // Example: a panel at (0, 1700) sized 1080 by 120 spans y 1700 to 1820. A tap at y
            // 1750 keeps the keyboard, y 500 hides it, and a tap exactly on an edge counts as
            // outside.
            int bottom = top + ll_searchgrid.getHeight();
            int right = left + ll_searchgrid.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Rows are looked up directly in posts by position, so getItem and getItemId return fixed
     * placeholders.
     */
    class MyAdapter extends BaseAdapter {
        public MyAdapter() {
            ApplicationController instance = ApplicationController.getInstance();
            com.android.volley.RequestQueue requestQueue = instance.getRequestQueue();
            BitmapCache bitmapCache = BitmapCache.instance();
            // Volley loader over the application's request queue and the shared bitmap cache,
            // stored in the activity field for every row.
            imageLoader = new ImageLoader(requestQueue, bitmapCache);
        }

        @Override
        public int getCount() {
            return posts != null ? posts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and caches child views only for new rows. Recycled rows reuse the holder,
            // so every step below must reset state a previous post may have left behind.
            if (convertView == null) {
                convertView = View.inflate(SearchGridViewActivity.this.getApplication(), R.layout.item_lv_gridview, null);
                holder = new ViewHolder();
                holder.iv_item_grid = (PhotoPraiseImageView) convertView.findViewById(R.id.iv_item_grid);
                holder.iv_grid_avatar = (RoundImageView) convertView.findViewById(R.id.iv_grid_avatar);
                holder.tv_grid_nickname = (TextView) convertView.findViewById(R.id.tv_grid_nickname);
                holder.tv_grid_likes = (TextView) convertView.findViewById(R.id.tv_grid_likes);
                holder.rl_grid = (RelativeLayout) convertView.findViewById(R.id.rl_grid);
                holder.ll_item_searchgrid_tag = (AutoLineSwitchedLayout) convertView.findViewById(R.id.ll_item_searchgrid_tag);
                holder.bt_item_searchgrid_addtag = (ImageView) convertView.findViewById(R.id.bt_item_searchgrid_addtag);
                holder.item_grid_attention = (ImageButton) convertView.findViewById(R.id.item_grid_attention);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //处理照片
            if (posts.get(position).type.equals("PHOTO") == true) {
                holder.iv_item_grid.setVisibility(View.VISIBLE);
                String urlContent = posts.get(position).preview;
                int desHight = processPic(urlContent);
                // The height comes from the size in the preview URL, so the row takes its final
                // height before the image has loaded.
                holder.iv_item_grid.getPhoto().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, desHight));
                holder.iv_item_grid.setImageUrl(urlContent, imageLoader);
                // Opens PhotoDetailsActivity with the post's id, preview, author data and creation
                // time. Numbers are passed as strings, except created, which is passed as an int.
                holder.iv_item_grid.getPhoto().setOnClickListener(new OnClickListener() { //点击照片时跳转

                    @Override
                    public void onClick(View arg0) {
                        //创建Bundle
                        Bundle bundle = new Bundle();

                        //创建Intent，放入Bundle，跳转至PhotoDetailsActivity
                        bundle.putString("postid", new StringBuilder(String.valueOf(posts.get(position).post_id)).toString());
                        bundle.putString("post", posts.get(position).preview);
                        bundle.putString("avatar", posts.get(position).user.avatar);
                        bundle.putString("nickname", posts.get(position).user.nickname);
                        bundle.putString("likes", new StringBuilder(String.valueOf(posts.get(position).user.likes)).toString());
                        bundle.putString("postuserid", new StringBuilder(String.valueOf(posts.get(position).user.user_id)).toString());
                        bundle.putInt("created", posts.get(position).created);
                        Intent intent = new Intent(getApplication(), PhotoDetailsActivity.class);
                        intent.putExtra("post", bundle);
                        startActivity(intent);
                    }
                });
            } else {
                holder.iv_item_grid.setVisibility(View.GONE);
                holder.iv_item_grid.getPhoto().setOnClickListener(null);
            }
            //设置添加关注
            holder.item_grid_attention.setSelected(false);
            // The follow button appears only when the user isn't followed yet, the list shows the
            // default title, and the author isn't the signed-in user. The stored USER_ID defaults
            // to 0.
            if (posts.get(position).user.is_following == 0) {
                if (tag == null || tag.equals("大家都在看")) {
                    holder.item_grid_attention.setVisibility(View.VISIBLE);
                    if (posts.get(position).user.user_id == ShareUtil.getIntData(getApplication(), "USER_ID", 0)) {
                        holder.item_grid_attention.setVisibility(View.GONE);
                    }
                } else {
                    holder.item_grid_attention.setVisibility(View.GONE);
                }
            } else {
                holder.item_grid_attention.setVisibility(View.GONE);
            }

            holder.item_grid_attention.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button's selected state is the row's follow flag. Unfollow clears it
                    // only after success, while follow sets it before the request and clears it
                    // again on failure.
                    if (holder.item_grid_attention.isSelected()) {
                        ServerFunction.userUnfollow(
                                ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                                posts.get(position).user.user_id,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        L.i(TAG, responseInfo.result);
                                        Toast.makeText(getApplication(), "取消关注成功", Toast.LENGTH_SHORT).show();
                                        holder.item_grid_attention.setSelected(false);
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        Toast.makeText(getApplication(), "取消关注失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    } else {
                        holder.item_grid_attention.setSelected(true);
                        ServerFunction.userFollow(
                                ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                                posts.get(position).user.user_id,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        L.i(TAG, responseInfo.result);
                                        FollowUser followUser = JsonUtil.parseJsonToBean(responseInfo.result, FollowUser.class);
                                        if (followUser != null) {
                                            if (followUser.code == 1) {
                                                // The image depends on is_following: 2 picks the
                                                // second drawable, and 1 or any other value picks
                                                // the first. The success toast shows even if the
                                                // reply can't be parsed.
                                                if (followUser.data.is_following == 1) {
                                                    holder.item_grid_attention.setImageResource(R.drawable.home_item_recommend_selector);
                                                } else if (followUser.data.is_following == 2) {
                                                    holder.item_grid_attention.setImageResource(R.drawable.home_item_recommend_selector2);
                                                } else {
                                                    holder.item_grid_attention.setImageResource(R.drawable.home_item_recommend_selector);
                                                }
                                            }
                                        }
                                        Toast.makeText(getApplication(), "关注成功", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        holder.item_grid_attention.setSelected(false);
                                        Toast.makeText(getApplication(), "关注失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    }
                }
            });
            //处理头像
            String urlAvatar;
            urlAvatar = posts.get(position).user.avatar;
            //设置头像
            holder.iv_grid_avatar.setImageUrl(urlAvatar, imageLoader);

            //设置认证图片
            int authType = posts.get(position).user.auth_type;
            // Only auth types 0, 1 and 2 set a badge. Any other value leaves whatever badge the
            // recycled view already had.
            switch (authType) {
                case 0:
                    holder.iv_grid_avatar.setAuthImage(RoundImageView.COMMON_USER);
                    break;
                case 1:
                    holder.iv_grid_avatar.setAuthImage(RoundImageView.AUTH_USER);
                    break;
                case 2:
                    holder.iv_grid_avatar.setAuthImage(RoundImageView.AUTH_COMPANY);
                    break;
                default:
                    break;
            }
            //设置点赞数量
            holder.tv_grid_likes.setText(new StringBuilder(String.valueOf(posts.get(position).user.likes)).append(" likes").toString());
            //设置昵称
            holder.tv_grid_nickname.setText(posts.get(position).user.nickname);
            //设置头像点击监听
            holder.rl_grid.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchGridViewActivity.this.getApplication(), UserCenterActivity.class);
                    int userId = posts.get(position).user.user_id;
                    L.i(TAG, new StringBuilder(String.valueOf(userId)).toString());
                    //以String形式到下一个Activity
                    intent.putExtra("user_id", Integer.toString(userId));
                    startActivity(intent);
                }
            });

            //清空视图
            final PostsEntity item = posts.get(position);
            // Cleared because a recycled layout still holds the previous post's tag views.
            holder.ll_item_searchgrid_tag.removeAllViews();
            //传入相应携带的数据
            if (item.marks != null) {
                for (int i = 0; i < item.marks.size(); i++) {
                    final TagView tv_tag = new TagView(SearchGridViewActivity.this);
                    //为空时不加载,为0时去除
                    if (item.marks.get(i) != null) {
                        // Zero-like marks are removed from the shared list itself, and i is
                        // stepped back so the element moved into slot i is not skipped. With likes
                        // [3, 0, 5], index 1 is removed and the next pass reads 5 at index 1. Null
                        // entries are skipped but stay in the list.
                        if (item.marks.get(i).likes == 0) {
                            item.marks.remove(i);
                            i--;
                        } else {
                            tv_tag.setSearchTagData(item.marks.get(i));
                            holder.ll_item_searchgrid_tag.addView(tv_tag);
                            tv_tag.setClickListener(new TagView.OnClickListener() {

                                @Override
                                public void onClick(TagView v) {
                                    PostsEntity.SearchTagMarksEntity data = v.getSearchData();
                                    // A liked mark plays the praise effect on the photo for 400 ms
                                    // and sends markLike, otherwise markUnLike is sent. Both
                                    // replies are only printed, and no row state changes.
                                    if (v.getSearchData().getIs_liked()) {
                                        holder.iv_item_grid.setPraise(true);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                holder.iv_item_grid.setPraise(false);
                                            }
                                        }, 400);
                                        ServerFunction.markLike(
                                                ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                                                data.mark_id,
                                                new RequestCallBack<String>() {

                                                    @Override
                                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                                        System.out.println("mark like success " + responseInfo.result);

                                                    }

                                                    @Override
                                                    public void onFailure(HttpException e, String s) {
                                                        System.out.println("mark like failure" + s);
                                                    }
                                                }
                                        );
                                    } else {
                                        System.out.println("mark unlike");
                                        ServerFunction.markUnLike(
                                                ShareUtil.getStringData(getApplication(), "SESSION_TOKEN", ""),
                                                data.mark_id,
                                                new RequestCallBack<String>() {

                                                    @Override
                                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                                        System.out.println("mark unlike success" + responseInfo.result);

                                                    }

                                                    @Override
                                                    public void onFailure(HttpException e, String s) {
                                                        System.out.println("mark unlike success");
                                                    }
                                                }
                                        );
                                    }
                                }
                            });
                        }
                    }
                }
            }

            //点击加号添加标签
            holder.bt_item_searchgrid_addtag.setTag(position);
            holder.bt_item_searchgrid_addtag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the target post for the add button, then opens the panel, focuses
                    // the box and shows the keyboard. The imm saved here is what the add-tag
                    // callback later uses to hide it.
                    pos = (Integer) v.getTag();
                    ll_searchgrid.setVisibility(View.VISIBLE);
                    et_searchgrid.setSelection(0);
                    et_searchgrid.setFocusable(true);
                    et_searchgrid.setFocusableInTouchMode(true);
                    et_searchgrid.requestFocus();
                    imm = (InputMethodManager) et_searchgrid.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            return convertView;
        }

        /**
         * Reads the original size from the URL. The text after the first "w_" runs to one
         * character before the first "h_", and the height runs from there to the last "_". For
         * "p_w_640_h_480_a.jpg" that gives 640 and 480, so a 1080-pixel-wide screen yields 1080 /
         * 640 * 480 = 810. Missing markers or non-numeric parts throw.
         */
        private int processPic(String urlContent) {
            int widx = urlContent.indexOf("w_");
            int hidx = urlContent.indexOf("h_");
            int xidx = urlContent.lastIndexOf("_");
            String width = urlContent.substring(widx + 2, hidx - 1);
            String hight = urlContent.substring(hidx + 2, xidx);

            WindowManager wm = SearchGridViewActivity.this.getWindowManager();

            int screenWidth = wm.getDefaultDisplay().getWidth();
            // Float division keeps the ratio, and the result is truncated to whole pixels.
            int desHight = (int) ((float) screenWidth / Integer.parseInt(width) * Integer.parseInt(hight));
            return desHight;
        }

        /**
         * Holds one row's child views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            RoundImageView iv_grid_avatar;    //头像
            TextView tv_grid_nickname;        //昵称
            TextView tv_grid_likes;        //点赞数量
            RelativeLayout rl_grid;        //头像和昵称、likes的框架
            PhotoPraiseImageView iv_item_grid; //照片
            AutoLineSwitchedLayout ll_item_searchgrid_tag; //标签跟随布局
            ImageView bt_item_searchgrid_addtag;//添加标签按钮
            ImageButton item_grid_attention;//加关注
        }
    }


}
