package com.pelvibex.like.resource;

import com.pelvibex.like.R;

import java.util.Random;

/**
 * The images shown over a photo when it is praised (a tag on it liked). Each call picks one of them
 * at random, so repeated praise does not always show the same image.
 */
public class PraiseImageResourceArray {

	private static final int[] PRAISE_RESOURCES = { R.drawable.praise_0, R.drawable.praise_1,
			R.drawable.praise_2, R.drawable.praise_3 };

	private static final Random RANDOM = new Random();

	public static int getPraiseResource() {
		return PRAISE_RESOURCES[RANDOM.nextInt(PRAISE_RESOURCES.length)];
	}
}
