package map;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one filled, translucent polygon on the map. The points are taken as a convex outline in
 * order and filled as a triangle fan from the first point.
 */
public class VGoPolygon {

	protected float[] vertices = new float[0];
	protected short[] indices = new short[0];

	private FloatBuffer floatBuffer;
	private ShortBuffer shortBuffer;

	/**
	 * x and y are Mercator pixels at DEFAULT_ZOOMLEVEL with y negated, like the route. Each point
	 * is scaled by 2^zoomDiff and shifted by the camera. cameraX and cameraY are the scaled camera,
	 * so they are divided by xScale to match the tiles, which are drawn under glScalef(xScale).
	 */
	public void generatePolygonVerticesIndices(float[] x, float[] y, int zoomDiff, float cameraX, float cameraY, float xScale) {
		int n = x.length;
		float scale = (float) Math.pow(2, zoomDiff);

		float[] newVertices = new float[n * 3];
		short[] newIndices = new short[n];
		for (int i = 0; i < n; i++) {
			newVertices[(i * 3)] = x[i] * scale + cameraX / xScale;
			newVertices[(i * 3) + 1] = y[i] * scale + cameraY / xScale;
			newVertices[(i * 3) + 2] = 0;
			newIndices[i] = (short) i;
		}
		vertices = newVertices;
		indices = newIndices;
		floatBuffer(vertices);
		shortBuffer(indices);
	}

	public void draw(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		// Premultiplied colour: a red at half opacity.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(0.5f, 0, 0, 0.5f);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, indices.length, GL10.GL_UNSIGNED_SHORT, shortBuffer);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_BLEND);
	}

	private void floatBuffer(float[] array) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put(array);
		floatBuffer.position(0);
	}

	private void shortBuffer(short[] array) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		shortBuffer = byteBuffer.asShortBuffer();
		shortBuffer.put(array);
		shortBuffer.position(0);
	}
}
