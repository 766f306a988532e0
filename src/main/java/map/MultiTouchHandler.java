/*
 * Turns touch events into map gestures on an OpenGLRenderer: one finger pans, two fingers
 * pinch-zoom around their midpoint, a press with no movement is a tap, and two downs within 500 ms
 * and 10 px form a double tap. All state is static, so every view routed here shares one mode,
 * start point and pinch distance. Events must arrive in stream order, since each case relies on
 * what earlier ones stored. disablePanningOrZooming drops all events, while disablePanning only
 * stops drag translation.
 */
package map;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class MultiTouchHandler {

	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static int mode = NONE;

	private static boolean isTap;
	// Remember some things for zooming
	static PointF start = new PointF();
	static PointF move = new PointF();
	private static float oldDist = 0f;
	private static boolean isDisabled = false;
	private static boolean panningDisabled = false;
	private static long lastDownTime = 0;

	public static void multiHandler(View v, MotionEvent event,
			OpenGLRenderer renderer) {

		if (isDisabled)
			return;

		move.set(0, 0);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			isTap = true;
			OpenGLRenderer.setPanning(true);
			long currentTime = System.currentTimeMillis();
			long timeDuration = currentTime - lastDownTime;
			// start still holds the previous gesture's last position, so this measures how far
			// this down is from that one.
			float distance = (float) Math.sqrt((start.x - event.getX())
					* (start.x - event.getX()) + (start.y - event.getY())
					* (start.y - event.getY()));

			if (timeDuration < 500 && distance < 10)
				renderer.onDoubleTap(event.getX(), event.getY());
			lastDownTime = System.currentTimeMillis();

			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			isTap = false;
			OpenGLRenderer.setZooming(true);
			OpenGLRenderer.setPanning(false);
			oldDist = spacing(event);
			// Fingers 10 px apart or closer leave mode unchanged, so the gesture keeps dragging.
			if (oldDist > 10f) {
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			OpenGLRenderer.setPanning(false);
			OpenGLRenderer.setZooming(false);
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			if (isTap)
				renderer.onTap(start.x, start.y);
			OpenGLRenderer.setPanning(false);
			break;

		case MotionEvent.ACTION_MOVE:
			isTap = false;
			if (mode == DRAG) {

				// Y is subtracted the other way because screen y grows downward while GL y grows
				// upward.
				move.set(event.getX() - start.x, start.y - event.getY());
				// Resetting start makes each translate an incremental delta rather than a total
				// from the down point.
				start.set(event.getX(), event.getY());
				if (!panningDisabled)
					renderer.setGL_Translate(move.x, move.y, 0);

			} else if (mode == ZOOM) {
				// pinch zooming
				float newDist = spacing(event);
				float[] middlePoint = findMiddlePoint(event);
				// E.g. oldDist 200, newDist 215 gives scale 1.075; oldDist then becomes 215, so
				// the next scale is relative to it.
				if (newDist - oldDist > 10f || newDist - oldDist < -10f) {
					float scale = newDist / oldDist; // setting the scaling of
														// the
					// matrix...if scale > 1 means
					// zoom in...if scale < 1 means
					// zoom out
					if (scale > 1.01f || scale < 0.99) {
						renderer.setGL_Scale(scale, middlePoint);
						oldDist = newDist;
					}
				}
			}
			break;
		}
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private static float[] findMiddlePoint(MotionEvent event) {
		float[] middlePoint = new float[2];
		middlePoint[0] = event.getX(1) + (event.getX(0) - event.getX(1)) / 2;
		middlePoint[1] = event.getY(1) + (event.getY(0) - event.getY(1)) / 2;

		return middlePoint;
	}

	public static void disablePanningOrZooming() {
		isDisabled = true;
	}

	public static void enablePanningOrZooming() {
		isDisabled = false;
	}

	public static void disablePanning() {
		panningDisabled = true;
	}

	public static void enablePanning() {
		panningDisabled = false;
	}
}
