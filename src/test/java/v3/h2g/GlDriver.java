package v3.h2g;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import map.OpenGLRenderer;

/**
 * Drives a map renderer as the phone's GLSurfaceView would, since Robolectric gives it no surface:
 * a GL object that accepts every call, hands out texture names and answers the rest with zeros.
 */
public class GlDriver {
	private static int textures;
	/** Matrices pushed and not yet popped, and pops with none left (GL_STACK_UNDERFLOW on a phone). */
	public static int pushed, underflows;

	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GlDriver.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
				if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
					int[] names = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++)
						names[(Integer) args[2] + i] = ++textures;
					return null;
				}
				if (method.getName().equals("glPushMatrix"))
					pushed++;
				if (method.getName().equals("glPopMatrix") && --pushed < 0) {
					pushed = 0;
					underflows++;
				}
				Class<?> type = method.getReturnType();
				if (type == boolean.class)
					return method.getName().equals("equals") && proxy == args[0];
				if (type == int.class)
					return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : 0;
				if (type == float.class)
					return 0f;
				if (type == String.class)
					return "GL proxy";
				return null;
			});

	/** The surface is made and sized to the phone's screen; then one frame is drawn. */
	public static void start(OpenGLRenderer renderer) {
		pushed = underflows = 0;
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, 480, 800);
		renderer.onDrawFrame(GL);
	}

	public static void frame(OpenGLRenderer renderer) {
		renderer.onDrawFrame(GL);
	}
}
