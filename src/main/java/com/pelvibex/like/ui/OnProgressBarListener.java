/*
 * Callback receiving a progress value together with the total it counts toward.
 */
package com.pelvibex.like.ui;

public interface OnProgressBarListener {

	public void onProgressChange(int progress,int allProgress);
	
	
}
