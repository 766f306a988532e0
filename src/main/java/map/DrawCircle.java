/*
 * Draws a translucent cyan disc as a textured square in OpenGL ES 1.x. LoadTexture paints the disc
 * into a bitmap, uploads it and keeps the texture name in mTextureId. draw then builds a square of
 * the given radius around a zoom-scaled point and binds that name. LoadTexture must therefore run
 * first, on the same GL context, or draw binds texture 0.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DrawCircle {
	/**
	 * Holds the four corners as x, y, z triples and is rewritten on every draw.
	 */
	protected float [] vertices = new float[12];
	/**
	 * Corners 0,1,2 and 2,1,3 form two counter-clockwise triangles, so culling of back faces
	 * leaves both visible.
	 */
	protected short [] indices = {0,1,2, 2,1,3};
	/**
	 * The first corner, at the lower y, gets t of 1, because bitmap rows are uploaded top row
	 * first; this keeps the image upright.
	 */
	protected float [] textureCoordinates = {0.0f,1.0f,1.0f,1.0f,0.0f,0.0f,1.0f,0.0f};
	
	private FloatBuffer floatBuffer;
	private ShortBuffer shortBuffer;
	
	private int mTextureId;
	
	
	public DrawCircle() 
	{
		mTextureId=0;
	}
	private void floatBuffer(float [] array)
	{
		// GL reads a direct, native-order buffer in place. Rewinding to 0 makes it read from the
		// first element. A new buffer replaces the field on each call.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length*4);
		byteBuffer.order(ByteOrder.nativeOrder());
		floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put(array);
		floatBuffer.position(0);
		
	}
	
	private void shortBuffer(short [] array)
	{
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length*4);
		byteBuffer.order(ByteOrder.nativeOrder());
		shortBuffer = byteBuffer.asShortBuffer();
		shortBuffer.put(array);
		shortBuffer.position(0);
		
	}
	
	public void draw(GL10 gl,float x, float y,int radius,float zoomLevel,float ancXOffset,float ancYOffset){		
		
		// Example: x 10, y 5, zoomLevel 2, radius 4 and zero offsets give a square spanning x
		// 16..24 and y -14..-6.
		x= x*zoomLevel;
		y= y*zoomLevel;
		
		vertices[0] = x-radius+ancXOffset;
		vertices[1] = (0-y)-radius+ancYOffset;
		vertices[2] = 1f;

		vertices[3] = x+radius+ancXOffset;
		vertices[4] = (0-y)-radius+ancYOffset;
		vertices[5] = 1f;

		vertices[6] = x-radius+ancXOffset;
		vertices[7] = (0-y)+radius+ancYOffset;
		vertices[8] = 1f;

		vertices[9] = x+radius+ancXOffset;
		vertices[10] = (0-y)+radius+ancYOffset;
		vertices[11] = 1f;


		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// A source factor of ONE matches the premultiplied alpha of bitmaps uploaded through
		// GLUtils.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);


		floatBuffer(vertices);
		// GL reads the vertex data only at glDrawElements, so this must still be the vertex buffer
		// then. The texture coordinates below go into a new buffer and do not overwrite it.
		gl.glVertexPointer(3, GL10.GL_FLOAT,0,floatBuffer);
		shortBuffer(indices);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glColor4f(255f, 255f, 255f,255f);

		floatBuffer(textureCoordinates);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBuffer);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, shortBuffer);

		// Client states and capabilities are switched off again so that later drawing in the same
		// context does not inherit texturing, blending or culling.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
	
	
	
	public void LoadTexture(GL10 gl, Context context) 
	{		
		int[] textures = new int[1];

		// The bitmap is 256 pixels square, a power of two as OpenGL ES 1.x textures require. It is
		// cleared to transparent so that only the disc shows.
		Bitmap tmpImg = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmpImg);
        tmpImg.eraseColor(Color.TRANSPARENT);
        
        Paint mPaintFill = new Paint();
			mPaintFill.setARGB(255, 64, 255, 255);
			// setAlpha replaces the 255 set by setARGB, so the fill is 112 of 255 opaque.
			mPaintFill.setAlpha(112);

			
		// A radius of 125 around the centre at 128 leaves a transparent margin of about 3 pixels.
		canvas.drawCircle(tmpImg.getWidth() / 2, tmpImg.getHeight() / 2, 125, mPaintFill);
		
		
			gl.glGenTextures(1, textures, 0);
		    gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		 gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
		 gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		    
		 
		 
		 gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT);
		 gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT);

		 // texImage2D loads into whichever texture is bound, so the bind above must come first.
		 // The bitmap can be recycled after the upload because GL keeps its own copy.
		 mTextureId=textures[0];
		    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tmpImg, 0);
		    tmpImg.recycle();
			    
			   
		}

}
