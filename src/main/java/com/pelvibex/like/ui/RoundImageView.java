/*
 * A RelativeLayout that stacks a round avatar view and a small badge image, both inflated from one
 * layout. The avatar loads by URL through Volley's ImageLoader or directly from a bitmap.
 * setAuthImage stores the last valid badge type in authType and shows or hides the badge from it.
 * Setting a bitmap always resets the badge to the common-user state.
 */
package com.pelvibex.like.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.pelvibex.like.R;

/**
 * 支持权限显示的圆形控件
 * 
 */
public class RoundImageView extends RelativeLayout {

	/**
	 * 普通用户，不显示权限
	 */
	public static final int COMMON_USER = 0;
	/**
	 * 个人用户权限
	 */
	public static final int AUTH_USER = 1;
	/**
	 * 机构权限
	 */
	public static final int AUTH_COMPANY = 2;

	/**
	 * 用户权限标志
	 * 
	 */
	/**
	 * 0 -- 普通用户 1--个人用户 2--机构用户
	 */
	private int authType = 0;

	/**
	 * setAvatar only swaps this reference. Later image calls go to the new view, while the
	 * inflated child stays in the layout.
	 */
	private AvatarRoundImageView avatar;

	/**
	 * Badge overlay; which image it shows depends on authType.
	 */
	private ImageView auth;

	public RoundImageView(Context context) {

		super(context);

		// Inflating with this as the root adds the layout's views as children of this layout.
		View view = View.inflate(context, R.layout.imageview_auth, this);

		avatar = (AvatarRoundImageView) view.findViewById(R.id.image_avatar);

		auth = (ImageView) view.findViewById(R.id.image_auth);

	}

	public RoundImageView(Context context, AttributeSet attrs) {

		super(context, attrs);

		View view = View.inflate(context, R.layout.imageview_auth, this);

		avatar = (AvatarRoundImageView) view.findViewById(R.id.image_avatar);

		auth = (ImageView) view.findViewById(R.id.image_auth);

	}

	public AvatarRoundImageView getAvatar() {

		return avatar;

	}

	public void setAvatar(AvatarRoundImageView avatar) {

		this.avatar = avatar;

	}

	public void setImageUrl(String url, ImageLoader imageLoader) {

		// Unlike setImageBitmap, loading by URL leaves the current badge unchanged.
		avatar.setImageUrl(url, imageLoader);

	}

	public void setImageBitmap(Bitmap bm) {

		avatar.setImageBitmap(bm);
		// A bitmap always clears the badge, so any later setAuthImage call has to come after this.
		setAuthImage(COMMON_USER);

	}

	/**
	 * 有此方法设置需要显示的权限。
	 * 
	 * @param flag
	 *            值可填 COMMON_USER-普通用户 AUTH_USER-个人用户 AUTH_COMPANY-机构用户
	 * 
	 */
	public void setAuthImage(int flag) {
		// Values outside the three constants are ignored and the previous authType is kept, so the
		// badge is redrawn from the last valid value.
		switch (flag) {
		case COMMON_USER:
		case AUTH_USER:
		case AUTH_COMPANY:
			authType = flag;
			break;

		default:
			break;
		}

		// The common-user state uses GONE, so the hidden badge takes no layout space.
		switch (authType) {
		case COMMON_USER:
			auth.setVisibility(View.GONE);
			break;
		case AUTH_USER:
			auth.setVisibility(View.VISIBLE);
			auth.setImageResource(R.drawable.auth_icon);
			break;
		case AUTH_COMPANY:
			auth.setVisibility(View.VISIBLE);
			auth.setImageResource(R.drawable.auth_company_icon);
			break;

		default:
			break;
		}

	}

}
