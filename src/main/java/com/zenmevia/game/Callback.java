/*
 * Stores each delivered result before forwarding it to onResult, so isGranted reflects the latest
 * one.
 */
package com.zenmevia.game;

public abstract class Callback {
	public static final int ALREADY_GRANTED = 1;
	public static final int DENIED = 2;
	public static final int JUST_GRANTED = 3;

	private int resultCode;

	public void internalOnResult(int result) {
		this.resultCode = result;
		onResult(result);
	}

	public abstract void onResult(int result);

	/**
	 * False until a result arrives, since resultCode starts at 0.
	 */
	public boolean isGranted() {
		return resultCode == ALREADY_GRANTED || resultCode == JUST_GRANTED;
	}
}
