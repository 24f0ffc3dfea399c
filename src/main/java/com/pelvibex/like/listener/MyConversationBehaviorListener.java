package com.pelvibex.like.listener;

import android.content.Context;
import android.content.Intent;

import com.pelvibex.like.activity.UserCenterActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * A tap on a user's portrait in a conversation opens that user's page.
 */
public class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {

	@Override
	public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user) {
		if (user == null || user.getUserId() == null) {
			return false;
		}
		Intent intent = new Intent(context, UserCenterActivity.class);
		// UserCenterActivity reads the id as a string extra.
		intent.putExtra("user_id", user.getUserId());
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}
}
