package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one textured square map tile per call. All tile textures live in textures, and the vertex,
 * texture coordinate and index buffers are rebuilt on every draw.
 */
public class MapView {

	private int x = 0,y=0;						// Position of the tile 
	private float tileSize = V3GoConstants.MAPTILE_SIZE;				// Dimensions of the tile
	private int numberOfTexture = V3GoConstants.NUMBER_OF_TEXTURE;
	/** The order we like to connect them. */
	private short[] indices = { 0, 1, 2, 2, 1, 3 };

	/** Our UV texture buffer. */
	private float[] textureCoords = { 
			0.0f, 1.0f, // A. left-bottom
			1.0f, 1.0f, // B. right-bottom
			0.0f, 0.0f, // C. left-top
			1.0f, 0.0f  // D. right-top
	};
	
	private FloatBuffer floatBuffer;
	private ShortBuffer shortBuffer;
	float vertices[]= new float[12];
	int textureId =-1;
	/**
	 * Holds the texture names from loadTextureInitializer. textureIndex in draw and index in
	 * loadTexture must be within 0 to numberOfTexture - 1.
	 */
	int[] textures = new int[numberOfTexture];
	
	private void floatBuffer(float[] array) {
		
		ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(array.length
				* 4);
		// GL reads the buffer as raw memory, so it must be a direct buffer in native byte order.
		vertexByteBuffer.order(ByteOrder.nativeOrder());
		floatBuffer = vertexByteBuffer.asFloatBuffer();
		floatBuffer.put(array);
		// Rewind so GL reads from the first element, not from the end left by put.
		floatBuffer.position(0);
		
	}
	private void shortBuffer(short[] array) {
		
		ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(array.length
				* 4);
		vertexByteBuffer.order(ByteOrder.nativeOrder());
		shortBuffer = vertexByteBuffer.asShortBuffer();
		shortBuffer.put(array);
		shortBuffer.position(0);
		
	}
	/**
	 * The draw method for the square with the GL context
	 * 
	 * @param glx The index of the tile along the X axis
	 * @param gly The index of the tile along the Y axis
	 * @param textureIndex The position of the texture in the array of textures allocated in the texture initializer method
	 * @param readjustX Texture readjustment along the X axis
	 * @param readjustY Texture readjustment along the Y axis
	 * @param readjustSize Texture readjustment along the size
	 * @param tileDepth
	 */
	public void draw(GL10 gl,int glx,int gly,int textureIndex,float readjustX,float readjustY,int readjustSize,float tileDepth) {
		
		x = glx;
		// Negated so a larger gly places the tile lower, since GL y grows upward.
		y = 0 - gly;
		tileSize = readjustSize;

		// Counter-clockwise winding.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId=textures[textureIndex]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glColor4f(1, 1, 1, 0);
		// Corners follow textureCoords A to D. For example, glx=2, gly=1, size 256 and no
		// readjustment give x from 512 to 768 and y from -512 to -256.
		vertices[0] = x * tileSize + readjustX;
		vertices[1] = (y * tileSize - tileSize)+readjustY;
		vertices[2] = tileDepth;
		
		vertices[3] = x * tileSize + tileSize + readjustX;
		vertices[4] = (y * tileSize - tileSize)+readjustY;
		vertices[5] = tileDepth;
		
		vertices[6] = x * tileSize + readjustX;
		vertices[7] = (y * tileSize)+readjustY;
		vertices[8] = tileDepth;
		
		vertices[9] = x * tileSize + tileSize + readjustX;
		vertices[10] = (y * tileSize)+readjustY;
		vertices[11] = tileDepth;
		// floatBuffer gets a new buffer here, so the vertex pointer keeps this one after the field
		// is reused for textureCoords.
		floatBuffer(vertices);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);// Texture
		floatBuffer(textureCoords);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBuffer);
		shortBuffer(indices);
		// The type element is GL UNSIGNED SHORT because indices is a short
		// array.
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT,
				shortBuffer);
		
		
		// Undo the enabled states so later drawing, such as MyLocator, is not textured.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);// Texture
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	
	/**
	 * Must run before loadTexture or draw, or every entry of textures stays 0.
	 */
	public void loadTextureInitializer(GL10 gl, Context context){
		 gl.glGenTextures(numberOfTexture, textures, 0);
		 
	}
	
	/**
	 * Load the textures
	 * 
	 * @param gl
	 *            - The GL context
	 * @param context
	 *            - The Activity context
	 * @param assetName
	 * 			  - asset name
	 * @param index
	 *            - The index in the texture array
	 * @param bitmap
	 */
	public void loadTexture(GL10 gl, Context context, String assetName,
			int index,Bitmap bitmap) {
		// ...and bind it to our array
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId = textures[index]);

		// Create Nearest
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		// Different possible texture parameters, e.g. GL10.GL_CLAMP_TO_EDGE
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);

		// With a null bitmap the texture name gets its parameters but no image.
		if(bitmap != null)
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

	}
	
}
