/*
 * Fluent setup for a tip overlay: each setter forwards to the one ShowTipsView made in the
 * constructor, and build returns that same view. show(activity) must still be called on it.
 */
package com.pelvibex.like.ui;

import android.app.Activity;
import android.view.View;

/**
 * 创建提示层：指定要圈出的目标View、提示图片和延迟显示的毫秒数
 */
public class ShowTipsBuilder {

	private ShowTipsView showtipsView;

	public ShowTipsBuilder(Activity activity) {
		showtipsView = new ShowTipsView(activity);
	}

	public ShowTipsBuilder setTarget(View target) {
		showtipsView.setTarget(target);
		return this;
	}

	public ShowTipsBuilder setImage(int resId) {
		showtipsView.setImage(resId);
		return this;
	}

	public ShowTipsBuilder setDelay(int delay) {
		showtipsView.setDelay(delay);
		return this;
	}

	public ShowTipsView build() {
		return showtipsView;
	}
}
