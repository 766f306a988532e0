/*
 * Draws one of up to ten direction images as a textured square in OpenGL ES 1.x.
 * initializeDrawDirection reserves ten texture names in textures. loadGLTexture decodes a raw
 * image resource into slot id. draw binds slot directionid and places a square at a position
 * scaled by 2 to the power zoomLevel. The calls must come in that order on one GL context, and
 * every slot index must lie in 0..9.
 */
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

public class DrawDirection {

	protected float [] vertices = new float[12];
	protected short[] indices =  {0, 1, 2, 2, 1, 3};
	protected float [] textureCoordinates = {0.0f,1.0f,1.0f,1.0f,0.0f,0.0f,1.0f,0.0f};
	
	private FloatBuffer floatBuffer;
	private ShortBuffer shortBuffer;
	/**
	 * Holds the texture names indexed by slot, which initializeDrawDirection fills; they are all 0
	 * until then.
	 */
	int []textures = new int[10];
	
	
	public DrawDirection() {
		// Stays -1 until a slot is bound, then holds the name last bound by draw or loadGLTexture.
		mTextureId=-1;
		
	}
	public void draw(GL10 gl, float longi, float lati,int textureWidth,int textureHeight,int zoomLevel,float zoomLevelScale,float ancXOffset,float ancYOffset, int directionid){
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D,mTextureId=textures[directionid]);
		
		// the half width offsets both axes; the full height shifts the quad vertically
		vertices[0]= (float) (Math.pow(2, zoomLevel)*longi*zoomLevelScale-textureWidth/2)+ancXOffset;
		// Every coordinate scales the position by 2^zoomLevel times zoomLevelScale. Example:
		// zoomLevel 3, zoomLevelScale 1, longi 2, lati 1, textureWidth 32, textureHeight 40 and
		// zero offsets give x 0..32 and y 16..48. textureWidth/2 is integer division, so an odd
		// width of 33 yields a square 32 wide.
		vertices[1]= (float) (Math.pow(2, zoomLevel)*(0-lati)*zoomLevelScale-textureWidth/2)+ancYOffset+textureHeight;
		// All four corners share a depth of 0.5.
		vertices[2]=0.5f;
		
		vertices[3]= (float) (longi*Math.pow(2, zoomLevel)*zoomLevelScale+textureWidth/2)+ancXOffset;
		vertices[4]= (float) (Math.pow(2, zoomLevel)*(0-lati)*zoomLevelScale-textureWidth/2)+ancYOffset+textureHeight;
		vertices[5]=0.5f;
		
		vertices[6]= (float) (longi*Math.pow(2, zoomLevel)*zoomLevelScale-textureWidth/2)+ancXOffset;
		vertices[7]= (float) ((0-lati)*Math.pow(2, zoomLevel)*zoomLevelScale+textureWidth/2)+ancYOffset+textureHeight;
		vertices[8]=0.5f;
		
		vertices[9]= (float) (longi*Math.pow(2, zoomLevel)*zoomLevelScale+textureWidth/2)+ancXOffset;
		vertices[10]= (float) ((0-lati)*Math.pow(2, zoomLevel)*zoomLevelScale+textureWidth/2)+ancYOffset+textureHeight;
		vertices[11]=0.5f;
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);


		floatBuffer(vertices);
		gl.glVertexPointer(3, GL10.GL_FLOAT,0,floatBuffer);
		shortBuffer(indices);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Under the default modulate texture environment, this colour darkens the image to 40
		// percent of its brightness while keeping full alpha.
		gl.glColor4f(0.4f, 0.4f, 0.4f,1f);

		floatBuffer(textureCoordinates);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBuffer);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, shortBuffer);

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		
	
	}
	
	/**
	 * The buffer is direct and in native order so GL reads it in place, and rewinding lets reading
	 * start at the first element.
	 */
	private void floatBuffer(float [] array)
	{
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length*4);
		byteBuffer.order(ByteOrder.nativeOrder());
		floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put(array);
		floatBuffer.position(0);
		
	}
	private int mTextureId;
	
	
	
	private void shortBuffer(short[] array) {
		
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length*4);
		byteBuffer.order(ByteOrder.nativeOrder());
		shortBuffer = byteBuffer.asShortBuffer();
		shortBuffer.put(array);
		shortBuffer.position(0);
	}
	public void initializeDrawDirection(GL10 gl, Context context) {
		// Must run before loadGLTexture or draw, since both index into textures.
		gl.glGenTextures(10, textures, 0);
	}
	public void loadGLTexture(GL10 gl, Context context,int imageID,int id){

		// Binding first makes the parameters and the upload below apply to slot id.
		gl.glBindTexture(GL10.GL_TEXTURE_2D,mTextureId=textures[id]);
		    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
		    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		    // Clamping stops linear filtering at the edges from blending in pixels from the
		    // opposite edge.
		    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
			
		InputStream is = context.getResources().openRawResource(imageID);

		Bitmap bitmap;
		// The finally block closes the stream even if decoding throws, and a failure to close is
		// ignored.
		try{

		bitmap = BitmapFactory.decodeStream(is);
		}finally{
		try{
		is.close();
		}catch(IOException e){

		}
		}
		
		
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// The pixels are freed once uploaded, since GL keeps its own copy.
		bitmap.recycle();
		}
		
}
