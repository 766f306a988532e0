package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the route as a textured strip of road. generateRoadVerticesIndices only computes, with no
 * GL call, so it can run on the UI thread before any surface exists; loadGLTexture and draw run on
 * the GL thread. Both generate and draw are synchronized, so draw never sees half a route.
 */
public class VGoPolyline {

	/**
	 * The centre line in tile space, three floats (x, y, z) per route point, in the order of
	 * Global.routing. Shared through getRoadVertices with RoutePositionHandler.
	 */
	private static float[] roadVertices = new float[0];

	/**
	 * Two vertices per route point, left then right of the centre line, drawn as one triangle
	 * strip.
	 */
	private float[] stripVertices = new float[0];
	private float[] textureCoordinates = new float[0];

	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;

	private int mTextureId = 0;

	public static float[] getRoadVertices() {
		return roadVertices;
	}

	/**
	 * x and y are the route in Mercator pixels at DEFAULT_ZOOMLEVEL with y already negated, as
	 * OpenGLRenderer.routeLongLatToMercatorPoint makes them. Each point is scaled by 2^zoomDiff
	 * and shifted by the camera, which places it in the tile space the renderer draws the tiles
	 * in. For example, x 413366, zoomDiff 1 and cameraX −826732 give 0. The strip is width wide,
	 * width/2 to each side of the centre line, and RoutePositionHandler is handed the new centre
	 * line.
	 */
	public synchronized void generateRoadVerticesIndices(float[] x, float[] y, int width, int zoomDiff, float cameraX, float cameraY) {
		int n = x.length;
		float scale = (float) Math.pow(2, zoomDiff);
		float halfWidth = width / 2.0f;

		float[] centre = new float[n * 3];
		for (int i = 0; i < n; i++) {
			centre[(i * 3)] = x[i] * scale + cameraX;
			centre[(i * 3) + 1] = y[i] * scale + cameraY;
			centre[(i * 3) + 2] = 0;
		}

		// Unit direction of segment i, from point i to point i + 1; 0 between repeated points.
		float[] segmentX = new float[n];
		float[] segmentY = new float[n];
		for (int i = 0; i < n - 1; i++) {
			float dx = centre[((i + 1) * 3)] - centre[(i * 3)];
			float dy = centre[((i + 1) * 3) + 1] - centre[(i * 3) + 1];
			float length = (float) Math.sqrt(dx * dx + dy * dy);
			if (length > 0) {
				segmentX[i] = dx / length;
				segmentY[i] = dy / length;
			}
		}

		stripVertices = new float[n * 2 * 3];
		textureCoordinates = new float[n * 2 * 2];
		// Unit normal of the last point that had a direction. Repeated points have none and keep
		// the previous one, so the strip does not collapse at them.
		float normalX = 0;
		float normalY = 0;
		for (int i = 0; i < n; i++) {
			// The direction at a point is the sum of the unit directions of the segments before
			// and after it, so at a bend the strip's edge follows the bisector.
			float dirX = (i > 0 ? segmentX[i - 1] : 0) + segmentX[i];
			float dirY = (i > 0 ? segmentY[i - 1] : 0) + segmentY[i];
			float length = (float) Math.sqrt(dirX * dirX + dirY * dirY);
			if (length > 0) {
				normalX = -dirY / length;
				normalY = dirX / length;
			}

			stripVertices[(i * 6)] = centre[(i * 3)] + normalX * halfWidth;
			stripVertices[(i * 6) + 1] = centre[(i * 3) + 1] + normalY * halfWidth;
			stripVertices[(i * 6) + 2] = 0;
			stripVertices[(i * 6) + 3] = centre[(i * 3)] - normalX * halfWidth;
			stripVertices[(i * 6) + 4] = centre[(i * 3) + 1] - normalY * halfWidth;
			stripVertices[(i * 6) + 5] = 0;

			// s runs across the road, from 0 on the left edge to 1 on the right.
			textureCoordinates[(i * 4)] = 0;
			textureCoordinates[(i * 4) + 1] = 0.5f;
			textureCoordinates[(i * 4) + 2] = 1;
			textureCoordinates[(i * 4) + 3] = 0.5f;
		}

		vertexBuffer = floatBuffer(stripVertices);
		textureBuffer = floatBuffer(textureCoordinates);

		roadVertices = centre;
		RoutePositionHandler.updateRoadVertices();
	}

	/**
	 * The road texture is a small bitmap of one colour, drawn in code.
	 */
	public void loadGLTexture(GL10 gl, Context context) {
		int[] textures = new int[1];

		Bitmap roadImg = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		roadImg.eraseColor(Color.argb(255, 0, 102, 255));

		gl.glGenTextures(1, textures, 0);
		mTextureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, roadImg, 0);
		roadImg.recycle();
	}

	/**
	 * Draws the strip from the last generate call. OpenGLRenderer draws the road only once
	 * routeLongLatToMercatorPoint has generated it.
	 */
	public synchronized void draw(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
		// White, so the texture keeps its own colour under the modulate texture environment.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, stripVertices.length / 3);

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	private FloatBuffer floatBuffer(float[] array) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = byteBuffer.asFloatBuffer();
		buffer.put(array);
		buffer.position(0);
		return buffer;
	}
}
