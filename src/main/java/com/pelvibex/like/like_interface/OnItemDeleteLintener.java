package com.pelvibex.like.like_interface;

/**
 * Told when a tag view has deleted its item; flag is true once it is removed.
 */
public interface OnItemDeleteLintener {
	void OnItemDelete(boolean flag);
}
