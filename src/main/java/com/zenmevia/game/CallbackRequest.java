/*
 * Pairs an integer code with a Callback in public fields.
 */
package com.zenmevia.game;

public class CallbackRequest {
	public Callback callback;
	public int code;

	public CallbackRequest(int code, Callback callback) {
		this.callback = callback;
		this.code = code;
	}
}
