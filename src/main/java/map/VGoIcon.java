package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a map icon as a textured square centred on its point. loadGLTexture must run on the GL
 * thread before draw; each index of textures holds one texture name of this icon.
 */
public class VGoIcon {
	protected float[] vertices = new float[3 * 4];
	/**
	 * Corners are bottom-left, bottom-right, top-left, top-right, so both triangles wind
	 * counterclockwise and survive back-face culling.
	 */
	protected short[] indices = new short[] { 0, 1, 2, 2, 1, 3 };
	/**
	 * t runs from 1 at the bottom corners to 0 at the top, so the bitmap appears upright.
	 */
	protected float[] textureCoordinates = new float[] { 0, 1, 1, 1, 0, 0, 1, 0 };

	private FloatBuffer floatBuffer;
	private ShortBuffer shortBuffer;

	int[] textures = new int[20];

	/**
	 * Uploads the drawable into the texture at textures[index]. The name is generated on the first
	 * load of that index only; later loads (OpenGLRenderer reloads one shared icon per marker while
	 * the map is tilted) replace the image of the same name instead of taking a new one each time.
	 */
	public void loadGLTexture(GL10 gl, Context mContext, int drawableId, int index) {
		if (textures[index] == 0) {
			gl.glGenTextures(1, textures, index);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[index]);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		// Read as a raw resource, as DrawLetter does, so the bitmap keeps the size of the file and
		// is not scaled for the screen density.
		InputStream is = mContext.getResources().openRawResource(drawableId);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	/**
	 * x and y are the marker's point in Mercator pixels at zoom 0. The square is centred on
	 * x·2^zoom·scale + offsetX and −y·2^zoom·scale + offsetY + height, the place where the tiles
	 * and the locator show that point, and both its sides equal size. size/2 is integer division.
	 */
	public void draw(GL10 gl, double x, double y, int size, int height, int zoom, float scale,
			float offsetX, float offsetY, int index) {

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[index]);

		// Worked out in double and rounded once per corner, since the centre can be far from 0.
		double centreX = x * Math.pow(2, zoom) * scale + offsetX;
		double centreY = (0.0 - y) * Math.pow(2, zoom) * scale + offsetY + height;

		vertices[0] = (float) (centreX - size / 2);
		vertices[1] = (float) (centreY - size / 2);
		vertices[2] = 0.5f;

		vertices[3] = (float) (centreX + size / 2);
		vertices[4] = (float) (centreY - size / 2);
		vertices[5] = 0.5f;

		vertices[6] = (float) (centreX - size / 2);
		vertices[7] = (float) (centreY + size / 2);
		vertices[8] = 0.5f;

		vertices[9] = (float) (centreX + size / 2);
		vertices[10] = (float) (centreY + size / 2);
		vertices[11] = 0.5f;

		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Source factor ONE suits the premultiplied colours that Android bitmaps upload.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// floatBuffer makes a new buffer on each call, so the vertex pointer keeps its data when
		// the field is replaced by the texture coordinates.
		floatBuffer(vertices);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBuffer);
		shortBuffer(indices);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// White, so the icon keeps its own colours under the modulate texture environment.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		floatBuffer(textureCoordinates);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBuffer);

		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, shortBuffer);

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	private void shortBuffer(short[] values) {
		ByteBuffer vbb = ByteBuffer.allocateDirect(values.length * 2);
		vbb.order(ByteOrder.nativeOrder());
		shortBuffer = vbb.asShortBuffer();
		shortBuffer.put(values);
		shortBuffer.position(0);
	}

	private void floatBuffer(float[] values) {
		ByteBuffer vfb = ByteBuffer.allocateDirect(values.length * 4);
		vfb.order(ByteOrder.nativeOrder());
		floatBuffer = vfb.asFloatBuffer();
		floatBuffer.put(values);
		floatBuffer.position(0);
	}
}
