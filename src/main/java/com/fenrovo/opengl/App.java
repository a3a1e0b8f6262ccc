/*
 * Holds one Android Context in a static field that any class can reach.
 */
package com.fenrovo.opengl;

import android.content.Context;

public class App
{
	public static Context context;
}
