/*
 * Draws a single fixed image resource as a grey-tinted square centred on a point whose y is
 * negated. loadGLTexture must run first: it generates one texture name, stores it in mTextureId
 * and uploads the resource. draw then rebuilds the corners, copies them and the fixed index and
 * texture-coordinate arrays into direct native-order buffers, and enables texturing, blending and
 * culling only around its glDrawElements call.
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

import v3.h2g.R;

public class DrawRefresh {
	   protected float[] vertices = new float[3 * 4];
	   protected  short[] indices = new short[]{0,1,2, 2,1,3};
	   protected  float[] textureCoordinates = new float[]{0,1, 1,1, 0,0, 1,0};
	   /**
	    * One slot, filled by glGenTextures inside loadGLTexture.
	    */
	   int[] textures = new int[1];
	   /**
	    * -1 until loadGLTexture runs; draw binds whatever value it holds.
	    */
	   private int mTextureId = -1;
	   private FloatBuffer floatBuffer;
	   private ShortBuffer shortBuffer;
	   
		//绘制实际的刷新图标，颜色灰色	   
	    public void draw(GL10 gl,float x ,float y,int size){
	    	
		    
		    //移动一个区域		
		    vertices[0] = x-size/2;  
		    // size/2 is int division: size=25 gives 12, so with x=100, y=40 the quad spans 88 to
		    // 112 across and -52 to -28 vertically, 24 units each way.
		    vertices[1] =-y- size/2;  //屏幕坐标y轴向下，取反得到OpenGL坐标
		    // Every corner shares depth 0.5, so the square stays flat.
		    vertices[2] = 0.5f;
                                                 
		    vertices[3] = x+size/2;   
		    vertices[4] = -y- size/2;   
		    vertices[5] = 0.5f;
		    
		    vertices[6] =x-size/2;
		    vertices[7] = -y+size/2;
		    vertices[8] = 0.5f;
		    
		    vertices[9] = x+size/2;  
		    vertices[10] = -y+size/2; 
		    vertices[11] = 0.5f;

            gl.glEnable(GL10.GL_TEXTURE_2D);  //启用纹理类型

            // GL_ONE with 1 minus source alpha adds texel color unscaled and keeps the background
            // wherever the image is transparent, matching color already multiplied by alpha.
            gl.glEnable(GL10.GL_BLEND);
            //用源像素的alpha来作为混合因子
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);//Set the blending function

            gl.glFrontFace(GL10.GL_CCW);  //GL_CCW表示逆时针，GL_CW表示顺时针
            // Corners listed lower row first and indices 0-1-2, 2-1-3 keep the quad
            // counter-clockwise for a positive size; a negative size mirrors it and moves it to
            // the other side of the cull test.
            gl.glEnable(GL10.GL_CULL_FACE);  // 启动剔除隐藏面的设置
            gl.glCullFace(GL10.GL_BACK);

            //每次渲染此物体的时候都需要调用这个

            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            floatBuffer(vertices);//4个顶点的坐标

            // Set before floatBuffer is reused, because the call below replaces the field with
            // texture coordinates.
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBuffer);

            shortBuffer(indices);//顶点索引，顶点的顺序

            //这一部分是纹理的代码
            //首先启用纹理坐标数组，每次渲染此物体的时候都需要调用
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // Under the default modulate mode the texture is multiplied by this grey, drawing it
            // at 30 percent brightness.
            gl.glColor4f(0.3f, 0.3f, 0.3f, 1.0f);
            floatBuffer(textureCoordinates);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBuffer);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);


            //绘画  以纹理映射的图片为填充，三角形的顶点坐标取得方式：0 1 2一个三角形  2 1 3三角形
            gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, shortBuffer);
            // Undoes each enable above so later drawing starts without texturing, blending or
            // culling.
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisable(GL10.GL_CULL_FACE);
            gl.glDisable(GL10.GL_BLEND);
            gl.glDisable(GL10.GL_TEXTURE_2D);
    }


	   /**
	    * Each call builds a fresh direct buffer in native byte order, since GL reads it as raw
	    * memory, and rewinds it so reading starts at the first float.
	    */
	   private void floatBuffer(float[] values) {
	    	ByteBuffer vfb = ByteBuffer.allocateDirect(values.length * 4);
			//4是float占用的字节数
	        vfb.order(ByteOrder.nativeOrder());// 可以按照本地字节存储
	        floatBuffer = vfb.asFloatBuffer();
	        floatBuffer.put(values);
	        floatBuffer.position(0); //设置目前FloatBuffer的位置
	}

	   
	   /**
	    * Reserves 4 bytes per value, twice what the shorts need; only values.length entries are
	    * written and glDrawElements reads indices.length of them.
	    */
	   private void shortBuffer(short[] values) {
		    ByteBuffer vbb = ByteBuffer.allocateDirect(values.length * 4);

	        vbb.order(ByteOrder.nativeOrder());
	        shortBuffer = vbb.asShortBuffer();
	        shortBuffer.put(values);
	        shortBuffer.position(0);
}

	   
	   /**
	    * Each call generates a fresh name, stores it in mTextureId and binds it, so the filtering,
	    * wrap and upload below apply to that new texture.
	    */
	   public void loadGLTexture(GL10 gl, Context mContext) {
	     //创建纹理
		gl.glGenTextures(1, textures, 0); //第一个参数:纹理个数 最后一个参数:数组起始位置，一般为0
//	      Typical GL Configuration for Textures:
	      gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId=textures[0]);//绑定新创建的纹理
	      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR );  // Linear Filtering
	      //当放大的时候就使用GL10.GL_LINEAR(线性)滤波
	      gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);   // Linear Filtering
	      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);    
	      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);//设置环绕方向及纹理循环惯例
	          // The image is fixed to the refresh drawable; callers cannot choose another
	          // resource.
	          int image=R.drawable.refresh;
		      //读取图片 ,得到InputStream
		      InputStream is = mContext.getResources().openRawResource(image); 
		      Bitmap bitmap;
		      // The finally block closes the stream whether or not decoding throws; an IOException
		      // from close is ignored.
		      try {
		          //Bitmap基本上就是一个 2D 图像文件或者一个含有色彩像素的矩阵
		          bitmap = BitmapFactory.decodeStream(is);
		      } finally {
		          try {
		              is.close();
		          }
		          catch(IOException e) {
		              // Ignore.
		          }
		      }
		      // Uploads into the texture bound above as level 0; recycling afterwards is possible
		      // because GL now holds its own copy of the pixels.
		      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);//bitmap转成Texture
		      bitmap.recycle();//回收图片所占内存
		  
	}
}
