/*
 * Shows one user's posts as a list fetched from the server page by page, and lets the viewer add
 * tags to a photo and like or unlike its existing tags. When flag is false, onResume requests the
 * first page through a callback in first-page mode, which puts unseen posts at the top; pulling up
 * calls loadMore, which asks for the page after the cursor next and appends. The adapter draws
 * photo posts and their tags, and shares the posts list, pos and the keyboard manager with the
 * fragment. A row's add-tag button records pos and opens the input bar, whose button sends the
 * tag; an EventBus event removes a post by id.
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
import com.pelvibex.like.activity.MainActivity;
import com.pelvibex.like.activity.PhotoDetailsActivity;
import com.pelvibex.like.base.BaseFragment;
import com.pelvibex.like.bean.EventMessage;
import com.pelvibex.like.domain.PostMark;
import com.pelvibex.like.domain.UserPosts;
import com.pelvibex.like.ui.AutoLineSwitchedLayout;
import com.pelvibex.like.ui.EditTextForUserCenter;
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

public class PhotoListFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "PhotoListFragment";
    private PullToRefreshLayout refresh_view_user_photo;
    private ListView lv_user_list;
    private MyAdapter adapter;
    private UserPosts userPosts;
    /**
     * Replaced by the data block of every reply with code 1; its next value feeds the paging
     * cursor.
     */
    private UserPosts.DataEntity data = new UserPosts.DataEntity();
    /**
     * Backing list for the adapter; the reply callbacks, the EventBus handler and getView all
     * change it in place.
     */
    private List<UserPosts.DataEntity.PostsEntity> posts = new ArrayList<>();
    /**
     * Paging cursor sent by loadMore; starts at 0 and is taken from data.next of successful
     * replies.
     */
    private long next;
    /**
     * Trimmed text of the tag being added; onClick sets it before tagCheck reads it, and the
     * add-mark reply reads it again.
     */
    private String tagString;
    private ImageLoader imageLoader;
    private LinearLayout ll_user_photo;
    private EditTextForUserCenter et_user_photo;
    private Button bt_user_photo_add;
    private ImageView iv_photo_bg;
    /**
     * Stays null until a row's add-tag button is tapped, so every use before then is guarded or
     * skipped.
     */
    private InputMethodManager imm;
    private LinearLayout rg_home_tab;
    /**
     * Index into posts of the row whose add-tag button was tapped last; the add button sends the
     * tag to this post.
     */
    private int pos;
    /**
     * User whose posts are requested; it must be set through setmUser_id before onResume sends the
     * first request.
     */
    private int mUser_id;

    /**
     * When true, the next onResume skips the reload and resets it to false.
     */
    private boolean flag = false;

    public void setmUser_id(int mUser_id) {
        this.mUser_id = mUser_id;
    }

    public static PhotoListFragment newInstance() {
        return new PhotoListFragment();
    }

    /**
     * Hides the keyboard opened for the tag input; does nothing before the input bar has been
     * opened once.
     */
    public void hideImm() {
        if (imm != null) {
            imm.hideSoftInputFromWindow(et_user_photo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent, so the layout's root layout parameters are not applied.
        view = inflater.inflate(R.layout.frag_user_photolist, null);
        // Registered here and unregistered in onDestroy, so onEventMainThread can arrive until the
        // fragment is destroyed.
        EventBus.getDefault().register(this);
        // Must run before initEvent and setAdapter, because both use lv_user_list, which this call
        // looks up.
        initView();
        initEvent();
        adapter = new MyAdapter();
        lv_user_list.setAdapter(adapter);
        bt_user_photo_add.setOnClickListener(this);
        return view;
    }

    private void initEvent() {
        // Dragging the list closes the tag input: it hides the keyboard and the input bar and
        // shows the tab bar again, but only once imm exists.
        lv_user_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                            ll_user_photo.setVisibility(View.GONE);
                            if (rg_home_tab != null) {
                                rg_home_tab.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
                // Returns false so the ListView still gets the event and scrolls.
                return false;
            }
        });
    }

    private void initView() {
        iv_photo_bg = (ImageView) view.findViewById(R.id.iv_photo_bg);
        refresh_view_user_photo = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_user_photo_list);
        // The list is the pullable child of the refresh layout, not a view looked up by id.
        lv_user_list = (ListView) refresh_view_user_photo.getPullableView();
        // Pull-down refresh is disabled, so only the pull-up load-more gesture reaches
        // MyPullListener.
        refresh_view_user_photo.setPullDownEnable(false);
        refresh_view_user_photo.setOnPullListener(new MyPullListener());

        ll_user_photo = (LinearLayout) view.findViewById(R.id.ll_user_photo);
        et_user_photo = (EditTextForUserCenter) view.findViewById(R.id.et_user_photo);
        bt_user_photo_add = (Button) view.findViewById(R.id.bt_user_photo_add);

        // The tab bar exists only when the host is MainActivity; otherwise rg_home_tab stays null
        // and every use checks for null.
        if (getActivity() instanceof MainActivity) {
            rg_home_tab = (LinearLayout) getActivity().findViewById(R.id.rg_home_tab);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the first page, so posts made elsewhere show up at the top without
        // losing the loaded pages.
        if (!flag) {
            initData();
        } else {
            flag = false;
        }
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removes the first post whose post_id matches the event and redraws; if no post matches, the
     * list is left unchanged.
     */
    public void onEventMainThread(EventMessage event) {
        int post_id = event.getPostId();
        int length = posts.size();
        for (int i = 0; i < length; i++)
            if (posts.get(i).post_id == post_id) {
                posts.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
    }

    private void initData() {
        initData(null);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Passes 1 as the callback mode, so the reply is merged as a first page rather than
        // appended.
        ServerFunction.getUserPostsFirst(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), mUser_id, new RequestCallBackGetUserPosts(1));
    }

    /**
     * Returns true when the post at position already has a tag equal to tagString, ignoring case;
     * for example "Cat" matches an existing "cat".
     */
    private boolean tagCheck(int position) {
        boolean ret = false;

        int len = posts.get(position).marks.size();
        L.i(TAG, "len:" + len);
        List<UserPosts.DataEntity.PostsEntity.UserMarksEntity> marks = posts.get(position).marks;
        for (int i = 0; i < len; i++) {

            if (marks.get(i).getTag().equalsIgnoreCase(tagString)) {
                ret = true;
                break;
            }
        }
        return ret;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_user_photo_add:
                tagString = et_user_photo.getText().toString().trim();
                // Copied to a final local so the reply adds the mark to the post chosen at click
                // time, even if pos changes before the reply arrives.
                final int position = pos;
                // Checks the trimmed text: more than 12 characters, an empty string or a duplicate
                // tag each show a message, and no request is sent.
                if (tagString.length() > 12) {
                    Toast.makeText(context, R.string.tag_too_long, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (tagString.length() == 0) {
                    T.show(context, "请输入标签", Toast.LENGTH_SHORT);
                    break;
                }
                if (tagCheck(position)) {
                    Toast.makeText(context, R.string.tag_exist, Toast.LENGTH_SHORT).show();
                    break;
                }

                ServerFunction.postAddMark(ShareUtil.getStringData(getActivity().getApplication(), "SESSION_TOKEN", "")
                        , posts.get(pos).post_id, tagString, new RequestCallBack<String>() {

                    private PostMark postMark;

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (getActivity() == null) {
                            return;
                        }
                        // A reply that cannot be parsed yields null and is ignored, so the bar
                        // stays open with no message.
                        postMark = JsonUtil.parseJsonToBean(responseInfo.result, PostMark.class);
                        L.i(TAG, responseInfo.result);
                        if (postMark != null) {

                            if (tagString.length() != 0) {
                                ll_user_photo.setVisibility(View.GONE);
                                imm.hideSoftInputFromWindow(et_user_photo.getWindowToken(), 0);
                                if (rg_home_tab != null) {
                                    rg_home_tab.setVisibility(View.VISIBLE);
                                }

                                // Builds the new mark locally from the reply, already liked by
                                // this user, so no reload is needed to show it.
                                UserPosts.DataEntity.PostsEntity.UserMarksEntity marksEntity = new UserPosts.DataEntity.PostsEntity.UserMarksEntity();
                                marksEntity.setLikes(postMark.data.likes);
                                marksEntity.setIs_liked(true);
                                marksEntity.setMark_id(postMark.data.mark_id);
                                marksEntity.setTag(postMark.data.tag);
                                // Inserted at index 0 so the new tag is drawn first; getView drops
                                // marks whose likes is 0, so the reply's likes decides whether it
                                // stays.
                                posts.get(position).marks.add(0, marksEntity);
                                adapter.notifyDataSetChanged();

                                // Only when the reply's boardcast count is over 50 does a dialog
                                // show that count and the tag.
                                if (postMark.data.boardcast > 50) {
                                    final Dialog builder = new Dialog(getActivity(),
                                            R.style.guide_dialog);
                                    View builderView = View.inflate(getActivity(), R.layout.dialog_add_mark, null);
                                    TextView tv_builder_num = (TextView) builderView.findViewById(R.id.tv_builder_num);
                                    TextView tv_builder_tag = (TextView) builderView.findViewById(R.id.tv_builder_tag);
                                    tv_builder_num.setText(postMark.data.boardcast + "个");
                                    tv_builder_tag.setText("「" + postMark.data.tag + "」");
                                    builderView.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            builder.dismiss();
                                        }
                                    });
                                    builder.setContentView(builderView);
                                    builder.show();
                                    // The dialog closes on a tap or on its own after 2000 ms,
                                    // whichever comes first.
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            builder.dismiss();
                                        }
                                    }, 2000);
                                }

                            } else {
                                T.show(getActivity().getApplication(), "请输入标签", Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The reply can arrive after the fragment is detached, so it returns early
                        // rather than use a null activity.
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity().getApplication(), "请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });

                // The input is cleared as soon as the request is sent, not when the reply comes
                // back.
                et_user_photo.setText("");
                break;
        }

    }

    protected void loadMore() {
        // Passes mode 0, so the reply is appended after the current posts; the spinner is finished
        // in the callback.
        ServerFunction.getUserPosts(ShareUtil.getStringData(context, "SESSION_TOKEN", ""), mUser_id, next, new RequestCallBackGetUserPosts(0));
    }

    class MyAdapter extends BaseAdapter {

        public MyAdapter() {
            // Sets the fragment's imageLoader field, backed by the app-wide Volley queue and the
            // shared bitmap cache, before getView uses it.
            ApplicationController instance = ApplicationController.getInstance();
            RequestQueue queue = instance.getRequestQueue();
            imageLoader = new ImageLoader(queue, BitmapCache.instance());
        }

        @Override
        public int getCount() {
            // The row count follows posts directly, so every change to posts needs
            // notifyDataSetChanged before the list shows it.
            return posts != null ? posts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are not exposed through getItem; getView and the listeners read posts by
            // position.
            return null;
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Uses the ViewHolder pattern: a recycled row keeps its holder in its tag, so
            // findViewById runs only when a row is inflated.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_lv_user_grid, null);
                holder = new ViewHolder();
                holder.iv_item_user_grid = (PhotoPraiseImageView) convertView.findViewById(R.id.iv_item_user_grid);

                holder.ll_item_user_photo_tag = (AutoLineSwitchedLayout) convertView.findViewById(R.id.ll_item_user_photo_tag);
                holder.bt_item_user_photo_addtag = (ImageView) convertView.findViewById(R.id.bt_item_user_photo_addtag);
                holder.rl_photo = (RelativeLayout) convertView.findViewById(R.id.rl_photo);
                holder.rl_text = (RelativeLayout) convertView.findViewById(R.id.rl_text);
                holder.tv_item_mytopic = (TextView) convertView.findViewById(R.id.tv_item_mytopic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            if (posts.get(position).type.equals("PHOTO")) {
                holder.rl_photo.setVisibility(View.VISIBLE);
                holder.rl_text.setVisibility(View.GONE);

                String urlContent = posts.get(position).content;
                // The photo's height comes from the size encoded in its URL, so the row has its
                // final height before the image loads.
                int desHight = processPic(urlContent);
                holder.iv_item_user_grid.getPhoto().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, desHight));
                holder.iv_item_user_grid.setImageUrl(urlContent, imageLoader);

                // A tap on the photo opens PhotoDetailsActivity with the post, its author and its
                // creation time packed as a bundle under "post".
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
                        Intent intent = new Intent(getActivity().getApplication(), PhotoDetailsActivity.class);
                        intent.putExtra("post", bundle);
                        startActivity(intent);
                    }
                });

                // Copied to a final local so the tag click listeners can reach this row's image.
                final ViewHolder tagHolder = holder;

                UserPosts.DataEntity.PostsEntity postsEntity = posts.get(position);
                // A recycled row still holds the previous post's tag views, so they are removed
                // before this post's tags are added.
                tagHolder.ll_item_user_photo_tag.removeAllViews();
                // The loop reads marks.size() on each pass, because marks with no likes are
                // removed from the list while it runs. For example, marks with likes [3, 0, 2]
                // give two tag views, and the post's data keeps only the first and last marks.
                for (int i = 0; i < postsEntity.marks.size(); i++) {

                    TagView tv_tag = new TagView(getActivity());
                    // Null marks are skipped but stay in the list.
                    if (postsEntity.marks.get(i) != null) {

                        if (postsEntity.marks.get(i).likes == 0) {
                            postsEntity.marks.remove(i);
                            // the following mark moved into slot i
                            i--;
                        } else {
                            tv_tag.setUserPhotoData(postsEntity.marks.get(i));
                            tagHolder.ll_item_user_photo_tag.addView(tv_tag);
                            tv_tag.setClickListener(new TagView.OnClickListener() {
                                @Override
                                public void onClick(TagView v) {
                                    final UserPosts.DataEntity.PostsEntity.UserMarksEntity data = v.getUserData();
                                    // Reads the liked flag of the tapped tag's data when it is
                                    // clicked: if liked, the photo flashes its praise state and
                                    // markLike is sent, otherwise markUnLike is sent.
                                    if (v.getUserData().getIs_liked()) {

                                        tagHolder.iv_item_user_grid.setPraise(true);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Turns the praise state back off 400 ms later, so
                                                // it shows only as a short flash.
                                                tagHolder.iv_item_user_grid.setPraise(false);
                                            }
                                        }, 400);
                                        ServerFunction.markLike(ShareUtil.getStringData(getActivity().getApplication(), "SESSION_TOKEN", "")
                                                , data.mark_id, new RequestCallBack<String>() {

                                                    @Override
                                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                                        // The reply is only printed; the tag's state does
                                                        // not depend on it, and a failure changes nothing.
                                                        System.out.println("mark like success " + responseInfo.result);
                                                    }

                                                    @Override
                                                    public void onFailure(HttpException error, String msg) {

                                                    }
                                                });

                                    } else {
                                        // Sends the unlike for the mark's id; neither success nor
                                        // failure changes the view.
                                        ServerFunction.markUnLike(ShareUtil.getStringData(PhotoListFragment.this.getActivity().getApplication(), "SESSION_TOKEN", "")
                                                , data.mark_id, new RequestCallBack<String>() {


                                                    @Override
                                                    public void onSuccess(ResponseInfo<String> responseInfo) {

                                                    }

                                                    @Override
                                                    public void onFailure(HttpException error, String msg) {

                                                    }
                                                });

                                    }
                                }
                            });

                        }

                    }

                }

                // The position is stored on the button itself, and the click handler reads it back
                // from the view's tag.
                holder.bt_item_user_photo_addtag.setTag(position);
                holder.bt_item_user_photo_addtag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Remembered for bt_user_photo_add, which sends the new tag to
                        // posts.get(pos).
                        pos = (Integer) v.getTag();
                        ll_user_photo.setVisibility(View.VISIBLE);
                        et_user_photo.setFocusable(true);
                        et_user_photo.setFocusableInTouchMode(true);
                        et_user_photo.requestFocus();
                        // imm is first set here, which enables hideImm and the touch listener's
                        // keyboard handling.
                        imm = (InputMethodManager) et_user_photo.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        if (rg_home_tab != null) {
                            // The tab bar is hidden while the tag input bar is open and shown
                            // again when it closes.
                            rg_home_tab.setVisibility(View.GONE);
                        }

                    }
                });
                return convertView;


            } else if (posts.get(position).type.equals("TEXT")) {
                // Text posts hide both sections, so their rows show nothing.
                holder.rl_photo.setVisibility(View.GONE);
                holder.rl_text.setVisibility(View.GONE);

            }

            // Posts of any other type get the row as inflated or recycled, with whatever
            // visibility it had before.
            return convertView;
        }

        // Scales the image to screen width using the w_ and h_ values encoded in its URL
        private int processPic(String urlContent) {
            // The URL must hold "w_", then "h_", then an underscore after the height; otherwise
            // substring or parseInt throws.
            int widx = urlContent.indexOf("w_");
            int hidx = urlContent.indexOf("h_");
            int xidx = urlContent.lastIndexOf("_");

            // The width is read up to the character before "h_", and the height up to the last
            // underscore. For example, with "photo_w_640_h_480_1.jpg" on a 1080-pixel-wide screen,
            // 1080 / 640 * 480 gives a height of 810.
            String width = urlContent.substring(widx + 2, hidx - 1);
            String hight = urlContent.substring(hidx + 2, xidx);

            WindowManager wm = getActivity().getWindowManager();
            int screenWidth = wm.getDefaultDisplay().getWidth();

            // Division is done in float so the aspect ratio is kept, and the result is cut to an
            // int.
            int desHight = (int) (((float) screenWidth / Integer.parseInt(width)) * Integer.parseInt(hight));
            return desHight;
        }

        class ViewHolder {
            PhotoPraiseImageView iv_item_user_grid;
            RelativeLayout rl_photo;
            RelativeLayout rl_text;
            TextView tv_item_mytopic;
            ImageView bt_item_user_photo_addtag;
            AutoLineSwitchedLayout ll_item_user_photo_tag;
        }
    }

    public class MyPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Pull-down is turned off again, so a pull-down never triggers a reload here.
            pullToRefreshLayout.setPullDownEnable(false);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Pull-up loads the next page; the callback finishes the spinner with succeed or fail.
            loadMore();
        }

    }

    /**
     * Appends every post of a reply with code 1 without checking for duplicates, and leaves both
     * the cursor and the spinner unchanged.
     */
    class MyRequestCallBack extends RequestCallBack<String> {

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

        @Override
        public void onFailure(HttpException error, String msg) {

        }
    }

    /**
     * Merges a posts reply into posts; with init 1 it merges a first-page reload, and with init 0
     * it merges a load-more page.
     */
    class RequestCallBackGetUserPosts extends RequestCallBack<String> {

        /**
         * 1 means a first-page reload, which puts unseen posts at the top; 0 means a load-more
         * page, which appends.
         */
        int init = 0;

        public RequestCallBackGetUserPosts(int init) {
            this.init = init;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {

            userPosts = JsonUtil.parseJsonToBean(responseInfo.result, UserPosts.class);
            Log.i(TAG, responseInfo.result);
            if (userPosts != null) {
                if (userPosts.code == 1) {
                    data = userPosts.data;

                    List<UserPosts.DataEntity.PostsEntity> newPosts = data.posts;
                    int length = posts.size();
                    int size = newPosts.size();

                    // containsAll uses the entries' equals; an empty reply always passes this
                    // test, so it only reaches the else branch below.
                    if (!posts.containsAll(newPosts)) {
                        if (init == 0) {
                            // A load-more reply while the cursor is still 0 replaces the whole
                            // list instead of merging.
                            if (next == 0) {
                                posts.clear();
                                posts.addAll(data.posts);
                            } else {
                                // Adds each reply post whose post_id is not already in the list,
                                // keeping reply order; length grows after each add, so a repeat
                                // within the same reply is also skipped.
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

                            // An empty list takes the whole reply as is, with no post_id check.
                            if (length == 0) {
                                posts.addAll(data.posts);
                            } else {
                                int insertAt = 0;
                                for (int j = 0; j < size; j++) {
                                    boolean found = false;
                                    for (int k = 0; k < length; k++) {
                                        if (newPosts.get(j).post_id == posts.get(k).post_id) {
                                            found = true;
                                        }
                                    }

                                    if (!found) {
                                        // Unseen posts are put at the top in reply order. A reply
                                        // of [A, B] on top of [C] gives [A, B, C].
                                        posts.add(insertAt++, newPosts.get(j));
                                        length = posts.size();
                                    }
                                }
                            }
                        }
                    } else if (newPosts.size() == 0 && init == 1 && next == 0) {
                        posts.clear();
                    }

                    // The background image shows only when no posts are left after merging.
                    if (posts.size() == 0) {
                        iv_photo_bg.setVisibility(View.VISIBLE);
                    } else {
                        iv_photo_bg.setVisibility(View.INVISIBLE);
                    }

                    // A first-page reload keeps a cursor already advanced.
                    if (init == 0 || next == 0) {
                        // For example, after a load-more has set next to 20, a first-page reload
                        // leaves it at 20, while each load-more reply takes its own next.
                        next = data.next;
                    }

                    if (refresh_view_user_photo != null) {
                        // After a reply with code 1 the load-more spinner is finished as succeeded.
                        refresh_view_user_photo.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }

                    // Redraws after the spinner is finished; the return skips the fail path below.
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            // Reached when the reply cannot be parsed or its code is not 1; posts and the cursor
            // stay unchanged.
            if (refresh_view_user_photo != null) {
                refresh_view_user_photo.refreshFinish(PullToRefreshLayout.FAIL);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A network failure shows a message and ends the spinner as failed, leaving posts and
            // the cursor unchanged.
            Toast.makeText(context, "获取图片失败", Toast.LENGTH_SHORT).show();
            if (refresh_view_user_photo != null) {
                refresh_view_user_photo.refreshFinish(PullToRefreshLayout.FAIL);
            }
        }
    }
}
