/*
 * Package-private interface that only extends GLSurfaceView.GLWrapper, adds no members, and is
 * marked deprecated.
 */
package com.fenrovo.glwallpaper;

import android.opengl.GLSurfaceView;

@Deprecated
interface GLWrapper extends GLSurfaceView.GLWrapper {
}
