/*
 * Shows one other user's posts in a pull-up-to-load list, lets the viewer add tags to a photo and
 * like or unlike existing tags, and drops a post when an EventBus message names its id. Each
 * resume fetches the first page with a callback in mode 1, and a pull-up fetches the page after
 * the cursor `next` in mode 0. Both modes merge into the shared `posts` list, which the adapter
 * draws and which event handling, tag adding and row binding also change. The add-tag button in a
 * row stores its position in `pos`, which the input panel's add button later reads. `setmUser_id`
 * has to be called before the first resume, because every request sends `mUser_id`.
 */
package com.pelvibex.like.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.activity.PhotoDetailsActivity;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.bean.EventMessage;
import com.pelvibex.like.domain.PostMark;
import com.pelvibex.like.domain.UserPosts;
import com.pelvibex.like.ui.AutoLineSwitchedLayout;
import com.pelvibex.like.ui.EditTextForOtherUserCenter;
import com.pelvibex.like.ui.PhotoPraiseImageView;
import com.pelvibex.like.ui.TagView;
import com.pelvibex.like.utils.BitmapCache;
import com.pelvibex.like.utils.JsonUtil;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;
import com.pelvibex.like.utils.T;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
 * 其他用户中心照片列表
 */
public class OtherUserPhotoListFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "OtherUserPhotoListFragment";
    /**
     * Id of the user whose posts are requested. It stays 0 until setmUser_id is called.
     */
    private int mUser_id;
    /**
     * Page cursor copied from the server's `data.next`. A value of 0 means the list is being built
     * from its start, and loadMore sends it to fetch the following page.
     */
    private long next;
    /**
     * When true, the next onResume skips the reload and sets this back to false.
     */
    private boolean flag = false;
    private UserPosts userPosts;
    private UserPosts.DataEntity data = new UserPosts.DataEntity();
    /**
     * Backing list of the adapter, shared by the request callbacks, the event handler, tag adding
     * and row binding.
     */
    private List<UserPosts.DataEntity.PostsEntity> posts = new ArrayList<UserPosts.DataEntity.PostsEntity>();
    private ListView lv_user_list;
    private MyAdapter adapter;
    private PullToRefreshLayout refresh_view_user_photo;
    private Button bt_user_photo_add;
    private LinearLayout ll_user_photo;
    private EditTextForOtherUserCenter et_user_photo;
    /**
     * Last trimmed tag input. tagCheck reads it, and so does the add-mark callback when its
     * response arrives.
     */
    private String tagString;
    private ImageLoader imageLoader;
    /**
     * Null until a row's add-tag button is first pressed, so the keyboard-hiding code checks it
     * before use.
     */
    private InputMethodManager imm;
    private ImageView iv_photo_bg;

    /**
     * Fetches the page after the current cursor. The session token comes from stored preferences
     * and defaults to an empty string.
     */
    protected void loadMore() {
        ServerFunction.getUserPosts(ShareUtil.getStringData(context, "SESSION_TOKEN", "")
                , mUser_id, next, new RequestCallBackGetUserPosts(0));

    }

    public void setmUser_id(int mUser_id) {
        this.mUser_id = mUser_id;
    }

    /**
     * Returns a fragment whose user id is still 0, so the caller sets it before the fragment
     * resumes.
     */
    public static OtherUserPhotoListFragment newInstance() {
        return new OtherUserPhotoListFragment();
    }

    /**
     * Hides the keyboard from the tag input's window. It does nothing before the keyboard manager
     * has been obtained.
     */
    public void hideImm() {
        if (imm != null)
            imm.hideSoftInputFromWindow(et_user_photo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // The views must be found before initEvent and the adapter use them. The adapter
        // constructor also sets `imageLoader`, which getView needs.
        view = inflater.inflate(R.layout.frag_other_user_photolist, null);
        // Registration lets onEventMainThread receive post removals, and onDestroy undoes it.
        EventBus.getDefault().register(this);
        initView();
        initEvent();
        adapter = new MyAdapter();
        lv_user_list.setAdapter(adapter);
        bt_user_photo_add.setOnClickListener(this);
        return view;
    }

    private void initEvent() {
        // Dragging the list hides the keyboard. Returning false leaves the touch to the list, so
        // it still scrolls.
        lv_user_list.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (imm != null)
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void initView() {
        iv_photo_bg = (ImageView) view.findViewById(R.id.iv_photo_bg);
        refresh_view_user_photo = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_user_photo_list);
        // The list is the pullable child of the refresh layout, so pull gestures on it reach
        // MyPullListener.
        lv_user_list = ((ListView) refresh_view_user_photo.getPullableView());
        // Pull-down is disabled, so only the pull-up load-more gesture stays active.
        refresh_view_user_photo.setPullDownEnable(false);
        refresh_view_user_photo.setOnPullListener(new MyPullListener());

        ll_user_photo = (LinearLayout) view.findViewById(R.id.ll_user_photo);
        et_user_photo = (EditTextForOtherUserCenter) view.findViewById(R.id.et_user_photo);
        bt_user_photo_add = (Button) view.findViewById(R.id.bt_user_photo_add);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page on each resume unless `flag` asks to skip one time.
        if (!flag) {
            initData();
        } else {
            flag = false;
        }
        // Umeng session tracking, paired with the call in onPause.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the main thread by EventBus for each EventMessage. It removes the first post with
     * the matching id, and nothing changes when no post matches.
     */
    public void onEventMainThread(EventMessage event) {
        int post_id = event.getPostId();

        int length = posts.size();

        for (int i = 0; i < length; i++) {
            if (posts.get(i).post_id == post_id) {
                // The loop stops after the removal because the list has shrunk and `length` is
                // stale, so later indexes could run past its end.
                posts.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }

    }

    private void initData() {
        initData(null);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        ServerFunction.getUserPostsFirst(
                ShareUtil.getStringData(context, "SESSION_TOKEN", "")
                , mUser_id, new RequestCallBackGetUserPosts(1));
    }

    /**
     * On a successful response with code 1, appends every returned post to `posts` without
     * checking for duplicates. Failures are ignored.
     */
    class MyRequestCallBack extends RequestCallBack<String> {
        @Override
        public void onFailure(HttpException error, String msg) {

        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            userPosts = JsonUtil.parseJsonToBean(responseInfo.result, UserPosts.class);
            Log.i(TAG, responseInfo.result);
            if (userPosts.code == 1) {
                data = userPosts.data;
                posts.addAll(data.posts);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Merges one page response into `posts`. `init` 0 marks a load-more page and 1 marks a
     * first-page load, and each mode is merged differently below.
     */
    class RequestCallBackGetUserPosts extends RequestCallBack<String> {
        int init = 0;

        public RequestCallBackGetUserPosts(int init) {
            this.init = init;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A toast reports the failure and the pull indicator is finished with FAIL so it stops
            // spinning.
            Toast.makeText(context, "获取图片失败", Toast.LENGTH_SHORT).show();
            if (refresh_view_user_photo != null) {
                refresh_view_user_photo.refreshFinish(PullToRefreshLayout.FAIL);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            userPosts = JsonUtil.parseJsonToBean(responseInfo.result, UserPosts.class);
            Log.i(TAG, responseInfo.result);
            // An unparsable response or a code other than 1 ends the refresh with FAIL and returns
            // before `data` or `next` changes.
            if (userPosts == null || userPosts.code != 1) {
                if (refresh_view_user_photo != null) {
                    refresh_view_user_photo.refreshFinish(PullToRefreshLayout.FAIL);
                }
                return;
            }
            data = userPosts.data;

            List<UserPosts.DataEntity.PostsEntity> newPosts = data.posts;

            int length = posts.size();
            int size = newPosts.size();


            // containsAll compares with PostsEntity equals, and an empty batch always counts as
            // contained, so an empty page skips merging. Posts the batch repeats by id are
            // filtered out in the loops below.
            if (!posts.containsAll(newPosts)) {
                if (init == 0) {
                    // A load-more with the cursor still at 0 replaces the whole list with the
                    // batch.
                    if (next == 0) {
                        posts.clear();
                        posts.addAll(data.posts);
                    } else {
                        // Appends only posts whose id is absent. `length` is refreshed after each
                        // add, so later items are also checked against posts just appended. For
                        // example, posts [1, 2] plus batch [2, 3, 3] gives [1, 2, 3].
                        for (int j = 0; j < size; j++) {
                            boolean found = false;
                            for (int k = 0; k < length; k++) {
                                if (newPosts.get(j).post_id == posts.get(k).post_id) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                posts.add(newPosts.get(j));
                                length = posts.size();
                            }
                        }
                    }
                } else if (init == 1) {
                    // A first page onto an empty list is taken as it is.
                    if (length == 0)
                        posts.addAll(data.posts);
                    else {
                        // Counts the front insertions, so each unseen post goes after the ones
                        // inserted before it.
                        int inserted = 0;
                        for (int j = 0; j < size; j++) {
                            boolean found = false;
                            for (int k = 0; k < length; k++) {
                                if (newPosts.get(j).post_id == posts.get(k).post_id) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                // Unseen posts are inserted at the front in the batch's order. For
                                // example, new [A, B] onto [C] gives [A, B, C].
                                posts.add(inserted++, newPosts.get(j));
                                length = posts.size();
                            }
                        }
                    }
                }
            } else {
                // An empty first page at cursor 0 clears any posts left from before.
                if (newPosts.size() == 0 && init == 1 && next == 0) {
                    posts.clear();
                }
            }

            // The background image shows only while the list is empty. INVISIBLE keeps its space
            // in the layout.
            if (posts.size() == 0) {
                iv_photo_bg.setVisibility(View.VISIBLE);
            } else {
                iv_photo_bg.setVisibility(View.INVISIBLE);
            }

            // next must be updated only after the merge, because the branches above read the
            // previous cursor. next == 0 means the list is being loaded from its start.
            // A first-page reload keeps a cursor already advanced.
            if (init == 0 || next == 0) {
                next = data.next;
            }
            if (refresh_view_user_photo != null) {
                // Ends the pull indicator for both modes, including the case where nothing was
                // merged.
                refresh_view_user_photo.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            adapter.notifyDataSetChanged();

        }

    }

    /**
     * Row position of the post whose add-tag button was last pressed. The row's click listener
     * sets it and onClick reads it.
     */
    private int pos;

    /**
     * Compares `tagString` with each tag of the post at `position`, ignoring case, and stops at
     * the first match. The marks list and each mark's tag must be non-null.
     */
    private boolean tagCheck(int position) {
        int len = posts.get(position).marks.size();
        L.i(TAG, "len:" + len);
        List<UserPosts.DataEntity.PostsEntity.UserMarksEntity> marks = posts.get(position).marks;
        boolean result = false;
        for (int i = 0; i < len; i++) {
            if (marks.get(i).getTag().equalsIgnoreCase(tagString)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_user_photo_add:
                // Checks run in order: more than 12 characters is rejected, then empty input, then
                // a tag the post already has. Only after those is the request sent. For example, "
                // abc  " becomes "abc" and passes the length checks.
                tagString = et_user_photo.getText().toString().trim();
                // The position is copied at click time, so the callback adds the mark to this post
                // even if `pos` changes before the response.
                final int position = this.pos;
                if (tagString.length() > 12) {
                    Toast.makeText(context, R.string.tag_too_long, Toast.LENGTH_SHORT).show();
                } else if (tagString.length() == 0) {
                    T.show(context, "请输入标签", Toast.LENGTH_SHORT);
                } else if (tagCheck(position)) {
                    Toast.makeText(context, R.string.tag_exist, Toast.LENGTH_SHORT).show();
                } else {
                    ServerFunction.postAddMark(ShareUtil.getStringData(getActivity().getApplication(), "SESSION_TOKEN", "")
                            , posts.get(pos).post_id, tagString, new RequestCallBack<String>() {
                        private PostMark postMark;

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // The fragment may be detached by the time the response arrives, so
                            // the callback stops without touching the UI.
                            if (getActivity() == null) {
                                return;
                            }
                            Toast.makeText(getActivity().getApplication(), "请稍后再试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (getActivity() == null) {
                                return;
                            }
                            //Json解析
                            postMark = JsonUtil.parseJsonToBean(responseInfo.result, PostMark.class);
                            L.i(TAG, responseInfo.result);
                            // A response that can't be parsed is dropped without any message.
                            if (postMark!=null) {
                                // Empty input is also checked here, after the server response has
                                // parsed.
                                if(tagString.length()!=0){
                                    ll_user_photo.setVisibility(View.GONE);
                                    imm.hideSoftInputFromWindow(et_user_photo.getWindowToken(), 0);

                                    //模拟数据显示的数据
                                    UserPosts.DataEntity.PostsEntity.UserMarksEntity marksEntity = new UserPosts.DataEntity.PostsEntity.UserMarksEntity();
                                    marksEntity.setLikes(postMark.data.likes);
                                    marksEntity.setIs_liked(true);
                                    marksEntity.setMark_id(postMark.data.mark_id);
                                    marksEntity.setTag(postMark.data.tag);

                                    posts.get(position).marks.add(0, marksEntity);
                                    adapter.notifyDataSetChanged();
                                    final Dialog builder;

                                    // The dialog is shown only when the server reports a broadcast
                                    // count above 50. It shows that count and the tag.
                                    if (postMark.data.boardcast > 50) {
                                        builder = new Dialog(getActivity(), R.style.guide_dialog);
                                        View builderView = View.inflate(getActivity(), R.layout.dialog_add_mark, null);

                                        TextView tv_builder_num = (TextView) builderView.findViewById(R.id.tv_builder_num);
                                        TextView tv_builder_tag = (TextView) builderView.findViewById(R.id.tv_builder_tag);
                                        tv_builder_num.setText(postMark.data.boardcast + "个");
                                        tv_builder_tag.setText("「" + postMark.data.tag + "」");
                                        // Tapping the dialog dismisses it early.
                                        builderView.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                builder.dismiss();
                                            }
                                        });

                                        builder.setContentView(builderView);
                                        builder.show();

                                        // The dialog also closes 2000 ms after it appears.
                                        // Dismissing a dialog that is already closed does nothing.
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                builder.dismiss();
                                            }
                                        }, 2000);
                                    }
                                }else{
                                    T.show(getActivity().getApplication(), "请输入标签", Toast.LENGTH_SHORT);
                                }

                            }
                        }
                    });
                    // The input is cleared as soon as the request is sent, but `tagString` still
                    // holds the sent text for the callback.
                    et_user_photo.setText("");
                }
                break;

            default:
                break;
        }

    }

    /**
     * Draws each post as a row. The constructor builds a Volley ImageLoader on the app-wide
     * request queue and bitmap cache and stores it in the fragment's `imageLoader` field.
     */
    class MyAdapter extends BaseAdapter {

        public MyAdapter() {
            //得到全局唯一的请求队列
            ApplicationController instance = ApplicationController.getInstance();
            RequestQueue queue = instance.getRequestQueue();
            //自定义图片缓存类对象
            BitmapCache cache = BitmapCache.instance();
            //实例化imageLoader
            imageLoader = new ImageLoader(queue, cache);
        }

        @Override
        public int getCount() {
            return posts != null ? posts.size() : 0;
        }

        /**
         * getItem returns null and every id is 0, so rows are reached only through `posts` by
         * position.
         */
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
            // Inflated rows keep their ViewHolder in the view tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.item_lv_user_grid, null);
                holder = new ViewHolder();
                holder.iv_item_user_grid = (PhotoPraiseImageView) convertView
                        .findViewById(R.id.iv_item_user_grid);
                holder.ll_item_user_photo_tag = (AutoLineSwitchedLayout) convertView
                        .findViewById(R.id.ll_item_user_photo_tag);
                holder.bt_item_user_photo_addtag = (ImageView) convertView
                        .findViewById(R.id.bt_item_user_photo_addtag);
                holder.rl_photo = (RelativeLayout) convertView.findViewById(R.id.rl_photo);
                holder.rl_text = (RelativeLayout) convertView.findViewById(R.id.rl_text);
                holder.tv_item_mytopic = (TextView) convertView.findViewById(R.id.tv_item_mytopic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The post's type must be non-null. Text posts have both sections hidden.
            if (posts.get(position).type.equals("PHOTO")) {
                holder.rl_photo.setVisibility(View.VISIBLE);
                holder.rl_text.setVisibility(View.GONE);

                String urlContent = posts.get(position).content;
                // The photo is sized to full width with a height kept in the image's proportions,
                // taken from its URL.
                int desHight = processPic(urlContent);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, desHight);
                holder.iv_item_user_grid.getPhoto().setLayoutParams(
                        lp);
                holder.iv_item_user_grid.setImageUrl(urlContent, imageLoader);
                // Opens PhotoDetailsActivity with the post's id, content, author fields and
                // created time in a Bundle under the extra "post". The values are read from
                // `posts` at tap time.
                holder.iv_item_user_grid.getPhoto().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("postid", posts.get(position).post_id + "");
                        bundle.putString("post", posts.get(position).content);
                        bundle.putString("avatar", posts.get(position).user.avatar);
                        bundle.putString("nickname", posts.get(position).user.nickname);
                        bundle.putString("likes", posts.get(position).user.likes + "");
                        bundle.putString("postuserid", posts.get(position).user.user_id + "");
                        bundle.putInt("created", posts.get(position).created);
                        Intent intent = new Intent(getActivity()
                                .getApplication(),
                                PhotoDetailsActivity.class);
                        intent.putExtra("post", bundle);
                        startActivity(intent);

                    }
                });

                UserPosts.DataEntity.PostsEntity postsEntity = posts.get(position);
                // Recycled rows still hold the previous post's tags, so the tag views are cleared
                // before they are rebuilt.
                holder.ll_item_user_photo_tag.removeAllViews();
                for (int i = 0; i < postsEntity.marks.size(); i++) {

                    TagView tv_tag = new TagView(getActivity());
                    if (postsEntity.marks.get(i) != null) {
                        // Marks with zero likes are removed from the post itself while its row is
                        // drawn, and null marks are skipped. For example, likes [3, 0, 5]: index 0
                        // draws 3, index 1 is removed, and the loop moves back, so index 1 next
                        // draws 5.
                        if (postsEntity.marks.get(i).likes == 0) {
                            postsEntity.marks.remove(i);
                            // the following mark moved into slot i
                            i--;
                        } else {
                            tv_tag.setUserPhotoData(postsEntity.marks.get(i));
                            holder.ll_item_user_photo_tag.addView(tv_tag);
                            final ViewHolder holder1 = holder;
                            tv_tag.setClickListener(new TagView.OnClickListener() {

                                @Override
                                public void onClick(TagView v) {
                                    UserPosts.DataEntity.PostsEntity.UserMarksEntity data = v.getUserData();
                                    // When the clicked mark reads as liked, the photo's praise
                                    // state is on for 400 ms and markLike is sent. Otherwise
                                    // markUnLike is sent. Neither result changes the list.
                                    if (v.getUserData().getIs_liked()) {
                                        holder1.iv_item_user_grid.setPraise(true);
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                holder1.iv_item_user_grid.setPraise(false);

                                            }
                                        }, 400);
                                        ServerFunction.markLike(ShareUtil.getStringData(getActivity().getApplication(),
                                                "SESSION_TOKEN", ""), data.mark_id, new RequestCallBack<String>() {

                                            @Override
                                            public void onFailure(HttpException error,
                                                                  String msg) {

                                            }

                                            @Override
                                            public void onSuccess(
                                                    ResponseInfo<String> responseInfo) {
                                                System.out.println("mark like success "
                                                        + responseInfo.result);
                                            }
                                        });
                                    } else {

                                        ServerFunction.markUnLike(ShareUtil.getStringData(getActivity().getApplication(),
                                                "SESSION_TOKEN", ""), data.mark_id, new RequestCallBack<String>() {

                                            @Override
                                            public void onFailure(HttpException error,
                                                                  String msg) {

                                            }

                                            @Override
                                            public void onSuccess(
                                                    ResponseInfo<String> responseInfo) {

                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }

                // The position is stored on the button and set again at each bind, so a recycled
                // row's listener reads its current row, not the row it was first built for.
                holder.bt_item_user_photo_addtag.setTag(position);

                holder.bt_item_user_photo_addtag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the row for onClick, then shows the input panel, focuses it and
                        // opens the keyboard.
                        pos = (Integer) v.getTag();
                        ll_user_photo.setVisibility(View.VISIBLE);
                        et_user_photo.setFocusable(true);
                        et_user_photo.setFocusableInTouchMode(true);
                        et_user_photo.requestFocus();
                        // The keyboard manager is first obtained here, and from then on hideImm
                        // and the touch listener can use it.
                        imm = (InputMethodManager) et_user_photo
                                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });

            } else if (posts.get(position).type.equals("TEXT")) {
                holder.rl_photo.setVisibility(View.GONE);
                holder.rl_text.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            PhotoPraiseImageView iv_item_user_grid;
            AutoLineSwitchedLayout ll_item_user_photo_tag;
            ImageView bt_item_user_photo_addtag;
            TextView tv_item_mytopic;
            RelativeLayout rl_photo;
            RelativeLayout rl_text;
        }

        /**
         * Reads the width between "w_" and the character before "h_", and the height from after
         * "h_" up to the last underscore. For example, "w_640_h_480_a.jpg" gives 640 and 480. With
         * a 1080-pixel screen, the result is (int)(1080 / 640 × 480) = 810. The URL must contain
         * both markers in this form, or substring or parseInt throws.
         */
        private int processPic(String urlContent) {

            int widx = urlContent.indexOf("w_");
            int hidx = urlContent.indexOf("h_");
            int xidx = urlContent.lastIndexOf("_");

            String width = urlContent.substring(widx + 2, hidx - 1);
            String hight = urlContent.substring(hidx + 2, xidx);

            WindowManager wm = (WindowManager) getActivity()
                    .getWindowManager();

            int screenWidth = wm.getDefaultDisplay().getWidth();
            // Float division keeps the ratio before the multiply, and the cast then truncates the
            // result.
            int desHight = (int) (((float) screenWidth) / Integer.parseInt(width) * Integer
                    .parseInt(hight));
            return desHight;
        }
    }

    /**
     * Pull-down refresh just switches pull-down off again. A pull-up calls loadMore, whose
     * callback finishes the indicator.
     */
    public class MyPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            pullToRefreshLayout.setPullDownEnable(false);

        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            loadMore();
        }
    }

}
