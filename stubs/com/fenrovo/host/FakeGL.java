package com.fenrovo.host;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Stand-in for the GPU (a device, not here): a GL10/GL11/GL11ExtensionPack that draws nothing.
 * It answers defaults, hands out increasing ids from glGenTextures and glGenFramebuffersOES,
 * and gives an extensions string from glGetString. It computes no scene result of its own.
 */
public class FakeGL {
	public static final String EXTENSIONS = "GL_OES_framebuffer_object GL_OES_texture_npot";

	public static GL10 create() {
		final int[] nextId = { 0 };
		return (GL10) Proxy.newProxyInstance(FakeGL.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class, GL11ExtensionPack.class }, (proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("glGenTextures") || name.equals("glGenFramebuffersOES")) {
						int n = (Integer) args[0];
						for (int i = 0; i < n; i++) {
							if (args[1] instanceof IntBuffer) {
								((IntBuffer) args[1]).put(i, ++nextId[0]);
							} else {
								((int[]) args[1])[(Integer) args[2] + i] = ++nextId[0];
							}
						}
					} else if (name.equals("glGetString")) {
						return EXTENSIONS;
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class) {
						return false;
					} else if (type == int.class) {
						return 0;
					} else if (type == float.class) {
						return 0f;
					}
					return null;
				});
	}
}
