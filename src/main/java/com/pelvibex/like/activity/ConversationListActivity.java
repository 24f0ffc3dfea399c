/*
 * Only inflates the conversation_list layout and adds no logic of its own.
 */
package com.pelvibex.like.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelvibex.like.R;

public class ConversationListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_list);

	}
}
