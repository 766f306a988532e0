package map;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the location arrow, with an optional black shadow below it.
 */
public class MyLocator {

	
	private FloatBuffer floatBuffer;
	private ShortBuffer shortBuffer;
	protected float vertices[] = new float[12];
	/**
	 * Closed loop around the four corners, used for the outline.
	 */
	protected short[] lineIndices = new short[] { 0, 1, 1, 2, 2, 3, 3, 0 };
	protected float[] shadowVertices = new float[12];
	/**
	 * Two triangles fanned from the tip, 0-1-2 and 0-2-3, which fill the notched arrow.
	 */
	protected short[] indices = new short[] { 0, 1, 2, 0, 2, 3 };

	private void floatBuffer(float[] array) {
		ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(array.length * 4);
		vertexByteBuffer.order(ByteOrder.nativeOrder());
		floatBuffer = vertexByteBuffer.asFloatBuffer();
		floatBuffer.put(array);
		floatBuffer.position(0);
	}

	private void shortBuffer(short[] array) {
		ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(array.length * 4);
		vertexByteBuffer.order(ByteOrder.nativeOrder());
		shortBuffer = vertexByteBuffer.asShortBuffer();
		shortBuffer.put(array);
		shortBuffer.position(0);
	}

	/**
	 * The draw method for the square with the GL context
	 * 
	 * @param x
	 *            - The x position of the square
	 * @param y
	 *            - The y position of the square
	 * @param size
	 *            - The size of the square
	 * @param mapScale
	 * @param showShadow
	 * @param gl2DX
	 * @param gl2DY
	 */
	public void draw(GL10 gl, float x, float y, int size, float mapScale, boolean showShadow, float gl2DX, float gl2DY) {

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends colors as premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Corners are tip, right-bottom, notch and left-bottom. For example, x=y=0, size 20,
		// mapScale 1 and no offset give (0,10), (10,-10), (0,-5) and (-10,-10). size/2 is integer
		// division, so size 21 gives 10.
		vertices[0] = (x * mapScale) + gl2DX;
		vertices[1] = (0 - (y * mapScale)) + (size / 2) + gl2DY;
		vertices[2] = 5.0f;
		vertices[3] = (x * mapScale) + (size / 2) + gl2DX;
		vertices[4] = (0 - (y * mapScale)) - (size / 2) + gl2DY;
		vertices[5] = 5.0f;
		vertices[6] = (x * mapScale) + gl2DX;
		vertices[7] = (0 - (y * mapScale)) - (size / 4) + gl2DY;
		vertices[8] = 5.0f;
		vertices[9] = (x * mapScale) - (size / 2) + gl2DX;
		vertices[10] = (0 - (y * mapScale)) - (size / 2) + gl2DY;
		vertices[11] = 5.0f;

		if (showShadow) {

			shadowVertices[0] = (x * mapScale) + gl2DX;
			shadowVertices[1] = (0 - (y * mapScale)) + (size / 2) + gl2DY;
			// Same outline as the arrow, only at depth 0.2 instead of 5.0, so it sits under the
			// arrow.
			shadowVertices[2] = 0.2f;
			shadowVertices[3] = (x * mapScale) + (size / 2) + gl2DX;
			shadowVertices[4] = (0 - (y * mapScale)) - (size / 2) + gl2DY;
			shadowVertices[5] = 0.2f;
			shadowVertices[6] = (x * mapScale) + gl2DX;
			shadowVertices[7] = (0 - (y * mapScale)) - (size / 4) + gl2DY;
			shadowVertices[8] = 0.2f;
			shadowVertices[9] = (x * mapScale) - (size / 2) + gl2DX;
			shadowVertices[10] = (0 - (y * mapScale)) - (size / 2) + gl2DY;
			shadowVertices[11] = 0.2f;

			gl.glColor4f(0, 0, 0, 1);
			floatBuffer(shadowVertices);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBuffer);
			shortBuffer(indices);
			gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, shortBuffer);

		}

		gl.glColor4f(0, 0.5f, 1, 1);
		floatBuffer(vertices);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBuffer);
		shortBuffer(indices);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, shortBuffer);

		// The outline reuses the vertex pointer set for the arrow fill above.
		gl.glColor4f(0, 0, 0, 1);
		// We now passing on the indices which is the order we like
		// the short array to be parsed
		shortBuffer(lineIndices);
		// The type element is GL_UNSIGNED_SHORT because the indices
		// array is a short array also.
		gl.glLineWidth(2);
		gl.glDrawElements(GL10.GL_LINES, lineIndices.length, GL10.GL_UNSIGNED_SHORT, shortBuffer);

		gl.glDisable(GL10.GL_BLEND);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

	}

}
