/*
 * Draws a flat-colored rectangle whose placement relative to a point is chosen by an integer type,
 * using a uniform translucent white texture tinted by the caller's r, g and b. LoadTexture must
 * run first to build and upload that texture and record its name in mTextureId; before that, draw
 * binds name 0. draw fills vertices for the chosen placement, copies them and the fixed index and
 * texture-coordinate arrays into direct native-order buffers, and enables texturing, blending and
 * culling only around its glDrawElements call.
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

public class DrawSquare {
	   /**
	    * Four corners of three floats, rewritten every draw and always listed lower row first,
	    * then upper row, in negated y.
	    */
	   protected float[] vertices = new float[3 * 4];	 
	   /**
	    * Triangles 0-1-2 and 2-1-3 share the 1-2 diagonal and wind counter-clockwise for the
	    * corner order every case uses.
	    */
	   protected  short[] indices = new short[]{0,1,2, 2,1,3};
	   protected  float[] textureCoordinates = new float[]{0,1,
			                                                   1,1, 
			                                                   0,0, 
			                                                   1,0};
	   
	    /**
	     * 0 until LoadTexture stores a generated name, so draw binds the default texture before
	     * then.
	     */
	    private int mTextureId = 0;
	    
	    private FloatBuffer floatBuffer;
	    private ShortBuffer shortBuffer;

	    /**
	     * Allocates a new direct native-order buffer on each call so GL can read raw floats, and
	     * rewinds it to the start.
	     */
	    private void floatBuffer(float[] values) {
		    ByteBuffer vfb = ByteBuffer.allocateDirect(values.length * 4);
		    vfb.order(ByteOrder.nativeOrder());
		    floatBuffer = vfb.asFloatBuffer();
		    floatBuffer.put(values);
		    floatBuffer.position(0);
		}

	    /**
	     * Reserves 4 bytes per value, double what shorts need; only values.length entries are
	     * written and the draw reads indices.length of them.
	     */
	    private void shortBuffer(short[] values) {
			ByteBuffer vbb = ByteBuffer.allocateDirect(values.length * 4);
	        vbb.order(ByteOrder.nativeOrder());
	        shortBuffer = vbb.asShortBuffer();
	        shortBuffer.put(values);
	        shortBuffer.position(0);
		}

	   
	    /**
	     * w and h size the rectangle and type picks which corner or centre sits at (x, -y);
	     * glColor4f clamps r, g and b to the 0 to 1 range.
	     */
	    public void draw(GL10 gl,float x,float y,int w, int h,int type,float r,float g,float b) {
	    	
	    	//type决定矩形相对于(x,y)的位置

	    	switch(type){
	    	// Spans x to x+w and -y up to -y+h, so (x, -y) is the lower-left corner.
	    	case 0:                                                  
	    	    vertices[0] = x;               
			    vertices[1] = -  y ;  //屏幕坐标y轴向下，取反得到OpenGL坐标
			    vertices[2] = 1.0f;
	                                                                                                                                  
			    vertices[3] = x+w;
			    vertices[4] =  -  y ;
			    vertices[5] = 1.0f;
		                                                          
			    vertices[6] = x;	          
			    vertices[7] = - y + h; 
			    vertices[8] = 1.0f;	
			    
			    vertices[9] = x + w; 
			    vertices[10] = - y + h;
			    vertices[11] = 1.0f;	   
		       break;
	    	// Spans x-w to x and -y up to -y+h, so (x, -y) is the lower-right corner.
	    	case 1:                                                  
	    	    vertices[0] = x - w;               
			    vertices[1] = -  y ;  //屏幕坐标y轴向下，取反得到OpenGL坐标
			    vertices[2] = 1.0f;
	                                                                                                                                  
			    vertices[3] = x;
			    vertices[4] = - y ;
			    vertices[5] = 1.0f;
		                                                          
			    vertices[6] = x - w;	          
			    vertices[7] = - y + h; 
			    vertices[8] = 1.0f;	
			    
			    vertices[9] = x;    
			    vertices[10] = - y + h;
			    vertices[11] = 1.0f;	   
		       break;
	    	// Spans x-w to x and -y-h up to -y, so (x, -y) is the upper-right corner; the lower
	    	// row is still listed first, keeping the winding of the other cases.
	    	case 2:               
	    		
	    	    vertices[0] = x-w;               
			    vertices[1] = - y - h ;  //屏幕坐标y轴向下，取反得到OpenGL坐标
			    vertices[2] = 1.0f;
	                                                                                                                                    
			    vertices[3] = x;
			    vertices[4] =  - y - h;
			    vertices[5] = 1.0f;
		                                                          
			    vertices[6] = x-w;	               
			    vertices[7] = -  y;  
			    vertices[8] = 1.0f;	
			    
			    vertices[9] = x;  
			    vertices[10] = - y ;
			    vertices[11] = 1.0f;	   
		       break;
	    	// Centred across with int division: w=9 gives 4, so the span is x-4 to x+4, 8 wide,
	    	// while vertically it runs from -y up to -y+h.
	    	case 3:             
	    		
	    	    vertices[0] = x-w /2;               
			    vertices[1] = -  y ;  //屏幕坐标y轴向下，取反得到OpenGL坐标
			    vertices[2] = 1.0f;
	                                                                                                                                    
			    vertices[3] = x + w/2;
			    vertices[4] =  - y ;
			    vertices[5] = 1.0f;
		                                                          
			    vertices[6] = x-w /2;	               
			    vertices[7] = -  y + h;  
			    vertices[8] = 1.0f;	
			    
			    vertices[9] = x + w/2 ;  
			    vertices[10] = - y + h;
			    vertices[11] = 1.0f;	   
		       break;
	    	// Any other type, negatives included, centres the rectangle on (x, -y); w=7, h=5 gives
	    	// halves 3 and 2, so the quad is 6 by 4.
	    	default:                                             
	    	    vertices[0] = x - w / 2;  
			    vertices[1] = - y - h / 2 ;  //屏幕坐标y轴向下，取反得到OpenGL坐标
			    vertices[2] = 1.0f;
	                                                 
			    vertices[3] = x + w / 2; 
			    vertices[4] = - y - h / 2; 
			    vertices[5] = 1.0f;	
			    
			    vertices[6] =x - w / 2;
			    vertices[7] =	- y + h / 2;
			    vertices[8] = 1.0f;	
			    
			    vertices[9] = x + w / 2;      
			    vertices[10] = - y + h / 2;   
			    vertices[11] = 1.0f;	 
		       break;
	    		        
	    	}
	    	    	
            gl.glEnable(GL10.GL_TEXTURE_2D);  //启用纹理类型
		    gl.glEnable(GL10.GL_BLEND);
		    // The destination keeps 1 minus source alpha of its color, so under the default
		    // modulate mode the alpha painted into the texture decides how much background shows
		    // through.
		    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);//Set the blending function
	        gl.glFrontFace(GL10.GL_CCW);  //GL_CCW表示逆时针，GL_CW表示顺时针
	        // With counter-clockwise fronts and back faces culled, positive w and h keep the quad
	        // visible; a negative one mirrors the winding and moves it to the other side of the
	        // cull test.
	        gl.glEnable(GL10.GL_CULL_FACE);  // 启用剔除
	        gl.glCullFace(GL10.GL_BACK);
	        
		    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		    floatBuffer(vertices);
		    // Set while floatBuffer still holds the corners, since the call below replaces the
		    // field with texture coordinates.
		    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBuffer);
		    shortBuffer(indices);
		    
	        //纹理相关
	        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	        gl.glColor4f(r, g, b, 0xff);
	       
	        floatBuffer(textureCoordinates);
	        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBuffer);
	        // Binds name 0 if LoadTexture has not run yet.
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);

	        gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, shortBuffer);
	        //结束
	        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	        // Turns off each state enabled above so later drawing starts without texturing,
	        // blending or culling.
	        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	        gl.glDisable(GL10.GL_CULL_FACE);
	        gl.glDisable(GL10.GL_BLEND);
	        gl.glDisable(GL10.GL_TEXTURE_2D);

	      
	    }

	    /**
	     * Each call generates a new name and replaces mTextureId with it; the local array only
	     * carries that name out of glGenTextures.
	     */
	    public void LoadTexture(GL10 gl, Context mContext) {
		    	
		    int textures[] = new int[1];
		    //用半透明白色填满的位图作为纹理
		   	    Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		  	    // The canvas draws straight into bitmap, so the fill below becomes the texture
		  	    // data.
		  	    Canvas canvas = new Canvas(bitmap);

	            // Cleared to transparent first; drawPaint then covers every pixel, leaving a
	            // uniform white at alpha 221 of 255.
	            bitmap.eraseColor(Color.TRANSPARENT);
			    Paint paint = new  Paint();
			    paint.setARGB(255, 255, 255, 255);
			    // Overrides the 255 alpha set by setARGB, so only the alpha drops while the color
			    // stays white.
			    paint.setAlpha(221);
		        canvas.drawPaint(paint); 

		    //创建纹理
		    gl.glGenTextures(1, textures, 0);
		    gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId=textures[0]);
		    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR );  // Linear Filtering
		    gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);   // Linear Filtering
		    // GL_REPEAT wrapping makes no visible difference here because every texel is
		    // identical.
		    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);   
		   
		     // Uploads into the texture bound above as level 0; the bind must precede it.
		     GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		        
		     // Safe to free once uploaded, since GL keeps its own copy of the pixels.
		     bitmap.recycle();
		    
		    
	}

}
