/*
 * A RelativeLayout that inflates a photo view and a praise overlay from one layout into itself.
 * The photo loads from a URL through a Volley ImageLoader. setPraise shows or hides the overlay
 * frame and picks its image from PraiseImageResourceArray each time the overlay is shown.
 */
package com.pelvibex.like.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pelvibex.like.R;
import com.pelvibex.like.resource.PraiseImageResourceArray;

public class PhotoPraiseImageView extends RelativeLayout {

	private NetworkImageView mPhotoImageView;
	private ImageView mPraiseImageView;
	private FrameLayout mLayoutBG; 
	
	
	public PhotoPraiseImageView(Context context) {
		super(context);
		// Inflating with this as the root attaches the layout's views as children, so the lookups
		// below search this view's own subtree.
		View view = View.inflate(context, R.layout.imageview_praise, this) ;
		
		mPhotoImageView = (NetworkImageView) view.findViewById(R.id.iv_home_content);
		mPraiseImageView = (ImageView) view.findViewById(R.id.iv_content_praise);
		mLayoutBG = (FrameLayout) view.findViewById(R.id.fl_rv_content);
	}
	
	/**
	 * Does the same inflation as the other constructor, so the view works the same whether built
	 * in code or from XML.
	 */
	public PhotoPraiseImageView(Context context,AttributeSet attr) {
		super(context,attr);
		View view = View.inflate(context, R.layout.imageview_praise, this) ;
		
		mPhotoImageView = (NetworkImageView) view.findViewById(R.id.iv_home_content);
		mPraiseImageView = (ImageView) view.findViewById(R.id.iv_content_praise);
		mLayoutBG = (FrameLayout) view.findViewById(R.id.fl_rv_content);
	}
	
	public void setImageUrl(String url,ImageLoader imageLoader){
		mPhotoImageView.setImageUrl(url, imageLoader);
	}
	
	public void setPraise(boolean flag){
		if(flag){
			mLayoutBG.setVisibility(View.VISIBLE);
			mPraiseImageView.setImageResource(PraiseImageResourceArray.getPraiseResource());
		}else {
			// GONE rather than INVISIBLE, so the hidden overlay takes no layout space; the praise
			// image keeps the resource it last had.
			mLayoutBG.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Exposes the inner photo view so callers can work with it directly.
	 */
	public NetworkImageView getPhoto(){
		return mPhotoImageView;
	}
	
	public Drawable getDrawable(){
		return mPhotoImageView.getDrawable();
	}
	
}
