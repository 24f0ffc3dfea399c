package com.pelvibex.like.ui;

/**
 * 显示 tips View接口
 */
public interface ShowTipsViewInterface {

	/**
	 * The single callback, with no arguments, fired when "got it" is clicked.
	 */
	public void gotItClicked();
	
}
