/*
 * A RelativeLayout pairing a round avatar image with a small badge image that is shown, hidden or
 * swapped according to an account kind. Each constructor inflates a layout into this view and
 * looks up both children by id. Pictures go to the avatar either through a Volley ImageLoader or
 * as a ready bitmap. setAuthImage and setNewAuthImage share authType and differ only in which pair
 * of badge drawables they use.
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

public class RoundImageViewToShare extends RelativeLayout {

	/**
	 * The kinds accepted by both badge setters; any other int leaves authType as it was.
	 */
	public static final int COMMON_USER = 0, AUTH_USER = 1, AUTH_COMPANY = 2;	
	
	private ImageView auth;
	private ShareRoundImageView avatar;
	
	/**
	 * Last accepted kind, shared by setAuthImage and setNewAuthImage; starts at COMMON_USER.
	 */
	private int authType = 0;

	public RoundImageViewToShare(Context context) {
		super(context);
		// Inflating with this as root attaches the layout to this view; the code-built constructor
		// uses imageview_auth, while the XML constructor below uses imageview_auth_to_share.
		View view = View.inflate(context, R.layout.imageview_auth, this);
		avatar = (ShareRoundImageView) view.findViewById(R.id.image_avatar);
		auth = (ImageView) view.findViewById(R.id.image_auth);
	}

	public RoundImageViewToShare(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = View.inflate(context, R.layout.imageview_auth_to_share, this);
		avatar = (ShareRoundImageView) view.findViewById(R.id.image_avatar);
		auth = (ImageView) view.findViewById(R.id.image_auth);
	}

	public ShareRoundImageView getAvatar() {
		return avatar;
	}

	/**
	 * Only swaps the field and does not add the view to this layout, so later image calls draw
	 * into whatever view was passed.
	 */
	public void setAvatar(ShareRoundImageView avatar) {
		this.avatar = avatar;
	}
	
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// Resource ids 0 tell Volley to set no default or error image; the badge is left untouched
		// here.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(avatar, 0, 0);
		imageLoader.get(url, listener);
	}
	
	public void setImageBitmap(Bitmap bm) {
		avatar.setImageBitmap(bm);
		// A directly set bitmap always hides the badge by resetting the kind to COMMON_USER.
		setAuthImage(COMMON_USER);
	}
		
	public void setAuthImage(int flag) {
		// An unknown flag keeps the previous authType, so the badge is redrawn with the last valid
		// kind.
		if(flag == COMMON_USER || flag == AUTH_USER || flag == AUTH_COMPANY) {
			authType = flag;
		}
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
	
	/**
	 * Same flow as setAuthImage with the new_ drawable pair; since authType is shared, mixing the
	 * two setters reuses whichever kind was set last.
	 */
	public void setNewAuthImage(int flag) {
		if(flag == COMMON_USER || flag == AUTH_USER || flag == AUTH_COMPANY) {
			authType = flag;
		}
		switch (authType) {
		case COMMON_USER:
			auth.setVisibility(View.GONE);
			break;
		case AUTH_USER:
			auth.setVisibility(View.VISIBLE);
			auth.setImageResource(R.drawable.new_auth_icon);
			break;
		case AUTH_COMPANY:
			auth.setVisibility(View.VISIBLE);
			auth.setImageResource(R.drawable.new_auth_company_icon);
			break;
		default:
			break;
		}
	}
}
