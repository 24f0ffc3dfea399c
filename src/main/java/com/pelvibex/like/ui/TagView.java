/*
 * Builds a tappable tag badge: a horizontal container holding the tag text, a divider image and a
 * bold like count, filled from one of four mark entity types through setData, setDetailData,
 * setSearchTagData or setUserPhotoData. Each setter stores its entity, paints both texts white
 * when the mark is liked and black otherwise, and copies the liked flag into the container's
 * activated state. A tap runs onClick, which updates the like flag and count on each stored entity
 * and re-renders through the same setter. When the count shown is "1" and the mark is liked, a tap
 * opens setDialog instead; its confirm path removes the view from its parent and sends markUnLike
 * with the session token. A TagView.OnClickListener set through setClickListener is told about
 * every tap afterwards.
 */
package com.pelvibex.like.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvibex.like.R;
import com.pelvibex.like.domain.PostDetails;
import com.pelvibex.like.like_interface.OnItemDeleteLintener;
import com.pelvibex.like.utils.ServerFunction;
import com.pelvibex.like.utils.ShareUtil;

/**
 * 图片响应标签
 * 
 */
public class TagView extends LinearLayout implements View.OnClickListener {
	private final static String TAG = "TagView";

	private TextView leftView;
	private TextView rightView;
	private ImageView image;
	private LinearLayout linearLayout;
	/**
	 * Each of these four fields is set only by its matching setter and never cleared here; onClick
	 * runs one block per non-null field, while setDialog uses the first non-null one in the order
	 * data, detailData, searchData, userData.
	 */
	private com.pelvibex.like.domain.HomeFeeds.DataEntity.PostsEntity.MarksEntity data;
	private com.pelvibex.like.domain.PostDetails.DataEntity.DetailsMarksEntity detailData;
	private com.pelvibex.like.domain.SearchTag.DataEntity.PostsEntity.SearchTagMarksEntity searchData;
	private com.pelvibex.like.domain.UserPosts.DataEntity.PostsEntity.UserMarksEntity userData;
	private Context context;
	/**
	 * The simple name resolves to the nested TagView.OnClickListener, which hides the inherited
	 * View.OnClickListener, so it receives the TagView itself; it is separate from the View click
	 * listener registered in initView.
	 */
	private OnClickListener clickListener;
	/**
	 * Called by the dialog's confirm path only for detailData and without a null check, so it must
	 * be set before a detail tag can be deleted.
	 */
	private OnItemDeleteLintener onItemDeleteLintener;
	
	
	public void setOnItemDeleteLintener(OnItemDeleteLintener onItemDeleteLintener) {
		this.onItemDeleteLintener = onItemDeleteLintener;
	}

	// 手动改变标签文字颜色
	public void changeTextcolor() {
		// Only the text colours change; the activated state and the stored entity are left as they
		// were, so the next setter call or tap repaints from the liked flag.
		leftView.setTextColor(Color.WHITE);
		rightView.setTextColor(Color.WHITE);

	}

	@SuppressLint("NewApi")
	public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public TagView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Called once from every constructor and builds all child views in code.
	 * TypedValue.applyDimension turns dp into pixels using the screen density, and the cast
	 * truncates: at density 2.0 the 10dp margins become 20px and the 3dp margin 6px, while every
	 * padding is 0dp.
	 */
	void initView() {
		linearLayout = new LinearLayout(getContext());

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int paddingTop = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		int paddingBottom = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		int paddingLeft = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		int paddingRight = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));

		linearLayout.setPadding(paddingLeft, paddingTop, paddingRight,
				paddingBottom);

		// An empty stored SESSION_TOKEN, which is also the default when none is saved, selects the
		// _traval background; any non-empty token selects tagview_selector. The choice is made
		// only here, so an existing tag keeps its background after the token changes.
		if (ShareUtil.getStringData(getContext(), "SESSION_TOKEN", "").length() == 0) {
			linearLayout
					.setBackgroundResource(R.drawable.tagview_selector_traval);
		} else {
			linearLayout.setBackgroundResource(R.drawable.tagview_selector);
		}

		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		leftView = new TextView(getContext());
		LayoutParams leftViewParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int marginTop = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		int marginBottom = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		int marinLeft = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		int marinRight = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, dm));
		leftViewParam.setMargins(marinLeft, marginTop, marinRight, marginBottom);
		leftViewParam.gravity = Gravity.CENTER;
		leftView.setLayoutParams(leftViewParam);

		image = new ImageView(getContext());
		LayoutParams imageParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		imageParam.gravity = Gravity.CENTER;

		// Same token test as the background, picking the matching divider drawable.
		if (ShareUtil.getStringData(getContext(), "SESSION_TOKEN", "").length() == 0) {
			image.setImageResource(R.drawable.tagview_devider_selector_traval);
		} else {
			image.setImageResource(R.drawable.tagview_devider_selector);
		}

		image.setLayoutParams(imageParam);

		rightView = new TextView(getContext());
		LayoutParams rightViewParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int marginTop_2 = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		int marginBottom_2 = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		int marginleft_2 = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, dm));
		int marginRight_2 = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		rightViewParam.setMargins(marginleft_2, marginTop_2, marginRight_2,
				marginBottom_2);
		rightViewParam.gravity = Gravity.CENTER;
		rightView.setLayoutParams(rightViewParam);

		rightView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		// Child order is tag text, divider, count; onClick reads the count back from rightView, so
		// rightView must stay the view the setters write likes into.
		linearLayout.addView(leftView);

		linearLayout.addView(image);

		linearLayout.addView(rightView);

		LayoutParams linearLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int topMargin = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, dm));
		int bottomMargin = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		int leftMargin = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, dm));
		int rightMargin = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));

		// The 10dp left and top margins offset the inner container within this TagView, which is
		// itself a LinearLayout wrapping it.
		linearLP.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

		linearLayout.setLayoutParams(linearLP);

		addView(linearLayout);

		// Registers this as the View click listener, so a tap anywhere on the tag reaches
		// onClick(View).
		setOnClickListener(this);
	}

	/**
	 * Both texts are reset to black before the liked check, so reusing the view for another entity
	 * leaves no stale white. Likes are shown as plain decimal text, for example 1 becomes "1",
	 * which is the exact string onClick compares against.
	 */
	public void setData(com.pelvibex.like.domain.HomeFeeds.DataEntity.PostsEntity.MarksEntity data) {
		this.data = data;
		rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		leftView.setTextColor(Color.BLACK);
		rightView.setTextColor(Color.BLACK);
		if (data.getIs_liked()) {
			leftView.setTextColor(Color.WHITE);
			rightView.setTextColor(Color.WHITE);
		}
		leftView.setText(data.getTag());
		leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		rightView.setText(data.getLikes() + "");
		// Copies the liked flag into the container's activated state, which its background
		// drawable can use to draw the liked look.
		linearLayout.setActivated(data.getIs_liked());
	}

	// 用于帖子详情的标签数据
	public void setDetailData(com.pelvibex.like.domain.PostDetails.DataEntity.DetailsMarksEntity data) {
		// Same rendering as setData, but it logs the entity first and reads the public fields
		// is_liked, tag and likes directly.
		Log.i("TagView", data.toString());
		this.detailData = data;
		rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		leftView.setTextColor(Color.BLACK);
		rightView.setTextColor(Color.BLACK);

		if (data.is_liked) {
			leftView.setTextColor(Color.WHITE);
			rightView.setTextColor(Color.WHITE);
		}
		leftView.setText(data.tag);
		leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		rightView.setText(data.likes + "");
		linearLayout.setActivated(data.is_liked);
	}

	// 用于搜索标签结果的标签数据
	public void setSearchTagData(com.pelvibex.like.domain.SearchTag.DataEntity.PostsEntity.SearchTagMarksEntity data) {
		// Same rendering as setDetailData, for search-result marks.
		Log.i("TagView", data.toString());
		this.searchData = data;
		rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		leftView.setTextColor(Color.BLACK);
		rightView.setTextColor(Color.BLACK);

		if (data.is_liked) {
			leftView.setTextColor(Color.WHITE);
			rightView.setTextColor(Color.WHITE);
		}
		leftView.setText(data.tag);
		leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		rightView.setText(data.likes + "");
		linearLayout.setActivated(data.is_liked);
	}

//	用于用户帖子的标签数据
	public void setUserPhotoData(com.pelvibex.like.domain.UserPosts.DataEntity.PostsEntity.UserMarksEntity data) {
		// Same rendering as setDetailData, for marks on a user's posts.
		Log.i("TagView", data.toString());
		this.userData = data;
		rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		leftView.setTextColor(Color.BLACK);
		rightView.setTextColor(Color.BLACK);

		if (data.is_liked) {
			leftView.setTextColor(Color.WHITE);
			rightView.setTextColor(Color.WHITE);
		}
		leftView.setText(data.tag);
		leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		rightView.setText(data.likes + "");
		linearLayout.setActivated(data.is_liked);
	}
	
	
	public com.pelvibex.like.domain.HomeFeeds.DataEntity.PostsEntity.MarksEntity getData() {
		return data;
	}

	public PostDetails.DataEntity.DetailsMarksEntity getDetailsData() {
		return detailData;
	}

	public com.pelvibex.like.domain.SearchTag.DataEntity.PostsEntity.SearchTagMarksEntity getSearchData() {
		return searchData;
	}

	public com.pelvibex.like.domain.UserPosts.DataEntity.PostsEntity.UserMarksEntity getUserData() {
		return userData;
	}

	/**
	 * Each block decides from the liked flag and the count text. With a count other than "1" the
	 * flag is toggled first: an unliked 5 becomes a liked 6, and a liked 5 becomes an unliked 4.
	 * With a count of "1" the flag is not toggled: an unliked mark becomes liked with 2, while a
	 * liked mark opens the delete dialog instead of dropping to 0.
	 */
	public void onClick(View v) {
		if (data != null) {
			// Toggling is skipped for a count of "1" so the branches below can tell a lone like
			// apart; those cases set the flag themselves.
			if (!rightView.getText().equals("1")) {
				data.setIs_liked(!data.getIs_liked());
			}
			
			if (data.getIs_liked() && !rightView.getText().equals("1")) {
				leftView.setTextColor(Color.WHITE);
				rightView.setTextColor(Color.WHITE);
			}
			

			if (data.getIs_liked() && !rightView.getText().equals("1")) {
				data.setLikes(data.getLikes() + 1);
				leftView.setTextColor(Color.WHITE);
				rightView.setTextColor(Color.WHITE);
				// Re-rendering rewrites rightView's text, so any later block in this method
				// compares against the new count, not the one that was tapped.
				setData(data);
			} else if (!data.getIs_liked() && rightView.getText().equals("1")) {
				data.setIs_liked(!data.getIs_liked());
				data.setLikes(data.getLikes() + 1);
				leftView.setTextColor(Color.WHITE);
				rightView.setTextColor(Color.WHITE);
				setData(data);
			} else if (rightView.getText().equals("1") && data.getIs_liked()) {
				setDialog();
			} else {
				data.setLikes(data.getLikes() - 1);
				leftView.setTextColor(Color.BLACK);
				rightView.setTextColor(Color.BLACK);
				setData(data);
			}

		}

		if (detailData != null) {
			if (!rightView.getText().equals("1")) {
				detailData.setIs_liked(!detailData.is_liked);
			}

			if (detailData.is_liked && !rightView.getText().equals("1")) {
				leftView.setTextColor(Color.WHITE);
				rightView.setTextColor(Color.WHITE);
			}
			if (detailData.is_liked && !rightView.getText().equals("1")) {
				detailData.setLikes(detailData.likes + 1);
				leftView.setTextColor(Color.WHITE);
				rightView.setTextColor(Color.WHITE);
				setDetailData(detailData);
			} else if (!detailData.is_liked && rightView.getText().equals("1")) {
				detailData.setIs_liked(!detailData.getIs_liked());
				detailData.setLikes(detailData.getLikes() + 1);
				leftView.setTextColor(Color.WHITE);
				rightView.setTextColor(Color.WHITE);
				setDetailData(detailData);
			} else if (rightView.getText().equals("1")) {
				setDialog();
			} else {
				detailData.setLikes(detailData.likes - 1);
				leftView.setTextColor(Color.BLACK);
				rightView.setTextColor(Color.BLACK);
				setDetailData(detailData);
			}

		}

		if (searchData != null) {
			if (!rightView.getText().equals("1")) {
				searchData.setIs_liked(!searchData.is_liked);
			}

			if (searchData.is_liked && !rightView.getText().equals("1")) {
				leftView.setTextColor(Color.WHITE);
				rightView.setTextColor(Color.WHITE);
			}
			if (searchData.is_liked && !rightView.getText().equals("1")) {
				searchData.setLikes(searchData.likes + 1);
				leftView.setTextColor(Color.WHITE);
				rightView.setTextColor(Color.WHITE);
				setSearchTagData(searchData);
			} else if (!searchData.is_liked && rightView.getText().equals("1")) {
				searchData.setIs_liked(!searchData.getIs_liked());
				searchData.setLikes(searchData.getLikes() + 1);
				leftView.setTextColor(Color.WHITE);
				rightView.setTextColor(Color.WHITE);
				setSearchTagData(searchData);
			} else if (rightView.getText().equals("1")) {
				setDialog();
			} else {
				searchData.setLikes(searchData.likes - 1);
				leftView.setTextColor(Color.BLACK);
				rightView.setTextColor(Color.BLACK);
				setSearchTagData(searchData);
			}

		}

		if (userData != null) {
			if (!rightView.getText().equals("1")) {
				userData.setIs_liked(!userData.is_liked);
			}

			if (userData.is_liked && !rightView.getText().equals("1")) {
				leftView.setTextColor(Color.WHITE);
				rightView.setTextColor(Color.WHITE);
			}
			if (userData.is_liked && !rightView.getText().equals("1")) {
				userData.setLikes(userData.likes + 1);
				leftView.setTextColor(Color.WHITE);
				rightView.setTextColor(Color.WHITE);
				setUserPhotoData(userData);
			} else if (!userData.is_liked && rightView.getText().equals("1")) {
				userData.setIs_liked(!userData.getIs_liked());
				userData.setLikes(userData.getLikes() + 1);
				leftView.setTextColor(Color.WHITE);
				rightView.setTextColor(Color.WHITE);
				setUserPhotoData(userData);
			} else if (rightView.getText().equals("1")) {
				setDialog();
			} else {
				userData.setLikes(userData.likes - 1);
				leftView.setTextColor(Color.BLACK);
				rightView.setTextColor(Color.BLACK);
				setUserPhotoData(userData);
			}

		}

		// Runs after the like handling on every tap, also when the dialog was just shown, since
		// showing the dialog doesn't wait for an answer.
		if (clickListener != null) {
			clickListener.onClick(this);
		}

	}

	/**
	 * Yes removes this view from its parent, unlikes the first non-null entity and lowers its
	 * count (1 becomes 0), then sends markUnLike for that entity's mark id. No leaves the count
	 * alone and restores the liked flag, activated state and white text.
	 */
	public void setDialog() {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("是否删除此标签？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Without a parent, neither the view nor the entity changes, but
								// the unlike request below is still sent.
								if (TagView.this.getParent() != null) {
									((ViewGroup) TagView.this.getParent())
											.removeView(TagView.this);
									if (data != null) {
										data.setIs_liked(!data.getIs_liked());
										data.setLikes(data.getLikes() - 1);
										setData(data);
									} else if (detailData != null) {
										detailData
												.setIs_liked(!detailData.getIs_liked());
										detailData
												.setLikes(detailData.getLikes() - 1);
										// Only the detail entity notifies onItemDeleteLintener,
										// passing true, and it does so before re-rendering the
										// removed view.
										onItemDeleteLintener.OnItemDelete(true);
										setDetailData(detailData);
									} else if(searchData !=null){
										searchData
										.setIs_liked(!searchData.getIs_liked());
										searchData
										.setLikes(searchData.getLikes() - 1);
										setSearchTagData(searchData);
									}else if(userData !=null){
										userData
										.setIs_liked(!userData.getIs_liked());
										userData
										.setLikes(userData.getLikes() - 1);
										setUserPhotoData(userData);
									}

								}

								// 自动调用接口
								int mark_id = 0;
								// mark_id stays 0 when no entity is stored; the same precedence as
								// above picks which mark is unliked.
								if (data != null) {
									mark_id = data.getMark_id();
								} else if (detailData != null) {
									mark_id = detailData.getMark_id();
								} else if(searchData !=null){
									mark_id = searchData.getMark_id();
								}else if(userData !=null){
									mark_id = userData.getMark_id();
								}
								// Sent with the stored SESSION_TOKEN, or an empty string when none
								// is saved. Both callbacks only print to standard output, so the
								// local count has already been lowered whatever the response.
								ServerFunction.markUnLike(ShareUtil.getStringData(context, "SESSION_TOKEN", ""),
										mark_id, new RequestCallBack<String>() {

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {

												System.out
														.println("mark unlike success"
																+ responseInfo.result);
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												System.out
														.println("mark unlike failure");

											}
										});
								dialog.dismiss();
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (data != null) {
									// The tap that opened the dialog didn't toggle the flag, so
									// this re-asserts liked and repaints without touching the
									// count.
									data.setIs_liked(true);
									linearLayout.setActivated(data.getIs_liked());
								} else if (detailData != null) {
									detailData.setIs_liked(true);
									linearLayout.setActivated(detailData.getIs_liked());
								} else if(searchData!=null){
									searchData.setIs_liked(true);
									linearLayout.setActivated(searchData.getIs_liked());
								}else if(userData !=null){
									userData.setIs_liked(true);
									linearLayout.setActivated(userData.getIs_liked());
								}

								leftView.setTextColor(Color.WHITE);
								rightView.setTextColor(Color.WHITE);
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Receives the tapped TagView; it shares its simple name with View's listener but is a
	 * separate type.
	 */
	public interface OnClickListener {
		void onClick(TagView view);
	}

	public OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
