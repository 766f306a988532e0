/*
 * Draws one textured square per call, choosing its texture from a set of generated names and
 * placing it by scaling a point by 2^zoom and fragScale, then shifting it by offsets. Callers run
 * initializeDrawLetter once to fill textures, then loadGLTexture for each slot to upload a raw
 * image resource into it, and only then draw, which binds the slot chosen by number. draw rebuilds
 * the four corners, copies them and the fixed index and texture-coordinate arrays into direct
 * native-order buffers, and enables texturing, blending and culling only around its own
 * glDrawElements call.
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

public class DrawLetter {
    /**
     * Four corners of three floats each, rewritten on every draw call and listed as lower-left,
     * lower-right, upper-left, upper-right in the negated y direction.
     */
    protected float[] vertices = new float[3 * 4];
    /**
     * Two triangles, 0-1-2 and 2-1-3, share the 1-2 diagonal; with the corner order in vertices
     * both wind counter-clockwise when y points up, so they survive the back-face culling set in
     * draw.
     */
    protected short[] indices = new short[]{0, 1, 2, 2, 1, 3};
    /**
     * Vertices 0 and 1 get t=1 and vertices 2 and 3 get t=0, so the image row uploaded first lands
     * on the higher-y edge of the quad.
     */
    protected float[] textureCoordinates = new float[]{0, 1, 1, 1, 0, 0, 1, 0};

    //FloatBuffer: 一个由float型构成的缓冲区
    private FloatBuffer floatBuffer;
    private ShortBuffer shortBuffer;

    /**
     * Must run before loadGLTexture and draw; glGenTextures writes ten names into textures[0..9],
     * and slots 10 to 19 keep the value 0.
     */
    public void initializeDrawLetter(GL10 gl, Context mContext) {
        //创建纹理
        gl.glGenTextures(10, textures, 0); //存到textures数组中,第一个参数:纹理个数 最后一个参数:从textures的第几个元素开始存
    }

    /**
     * Binds the name in slot textureId, sets linear filtering and edge clamping, and uploads the
     * decoded resource as level 0 of that texture; a textureId outside 0 to 19 makes the array
     * access throw.
     */
    public void loadGLTexture(GL10 gl, Context mContext, int image, int textureId) {
        //Typical GL Configuration for Textures:
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId = textures[textureId]);//绑定指定序号的纹理

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR );  // Linear Filtering
        //当放大的时候就使用GL10.GL_LINEAR(线性)滤波
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);   // Linear Filtering

        //设置环绕方向及纹理循环惯例
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        //读取图片 ,得到InputStream
        InputStream is = mContext.getResources().openRawResource(image);
        //Bitmap基本上就是一个 2D 图像文件或者一个含有色彩像素的矩阵
        Bitmap bitmap;
        // The finally block closes the stream even when decoding throws; an IOException from close
        // is swallowed, so only a decode failure reaches the caller.
        try {
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        //从指定的位图载入纹理图片
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        //回收位图所占内存
        bitmap.recycle();
    }

    /**
     * The square is centred on x and -y, both scaled by 2^zoom and fragScale, then
     * shifted by the offsets, with y also raised by windowHeight. Both sides equal windowWidth.
     * Example: x=10, zoom=3, fragScale=0.5 gives 40. With windowWidth=41, int division gives
     * 41/2=20, so x runs from 20+OffsetX to 60+OffsetX.
     */
    public void draw(GL10 gl, //GL10类是所有基本的OpenGL ES渲染方法的主要渲染类
                     float x,
                     float y,
                     int windowWidth,
                     int windowHeight,
                     int zoom,
                     float fragScale,
                     float OffsetX,
                     float OffsetY,
                     int number) {

            // number selects a slot filled by loadGLTexture; a value outside 0 to 19 throws
            // ArrayIndexOutOfBoundsException before any GL state is touched.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId = textures[number]);
            //移动一个区域，边长为windowWidth
            vertices[0] = (float) (x * Math.pow(2, zoom) * fragScale - windowWidth / 2) + OffsetX;
            //y取反后再加上windowHeight
            vertices[1] = (float) ((0.0f - y) * Math.pow(2, zoom) * fragScale - windowWidth / 2) + OffsetY + windowHeight;
            // Every corner gets the same depth, 0.5, so the square lies in one plane parallel to
            // the screen.
            vertices[2] = 0.5f;

            vertices[3] = (float) (x * Math.pow(2, zoom) * fragScale + windowWidth / 2) + OffsetX;
            vertices[4] = (float) ((0.0f - y) * Math.pow(2, zoom) * fragScale - windowWidth / 2) + OffsetY + windowHeight;
            vertices[5] = 0.5f;

            vertices[6] = (float) (x * Math.pow(2, zoom) * fragScale - windowWidth / 2) + OffsetX;
            vertices[7] = (float) ((0.0f - y) * Math.pow(2, zoom) * fragScale + windowWidth / 2) + OffsetY + windowHeight;
            vertices[8] = 0.5f;

            vertices[9] = (float) (x * Math.pow(2, zoom) * fragScale + windowWidth / 2) + OffsetX;
            vertices[10] = (float) ((0.0f - y) * Math.pow(2, zoom) * fragScale + windowWidth / 2) + OffsetY + windowHeight;
            vertices[11] = 0.5f;

            gl.glEnable(GL10.GL_TEXTURE_2D);  //启用纹理类型
            // With source factor GL_ONE and destination factor 1 minus source alpha, texel color
            // is added unscaled, which suits color already multiplied by alpha, while fully
            // transparent texels with zero color leave the background as it was.
            gl.glEnable(GL10.GL_BLEND);
            //dest factor 1-alpha of pixel
            //用源像素的alpha来作为混合因子
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);//Set the blending function
            gl.glFrontFace(GL10.GL_CCW);  //GL_CCW表示逆时针，GL_CW表示顺时针
            // Triangles whose screen winding is clockwise are dropped; a positive windowWidth
            // keeps both triangles counter-clockwise, while a negative one mirrors the corners and
            // moves the quad to the other side of the cull test.
            gl.glEnable(GL10.GL_CULL_FACE);  // 启动剔除隐藏面的设置
            gl.glCullFace(GL10.GL_BACK);

            //启用顶点坐标数组（就是告诉ogl我们会使用到顶点坐标数据进行绘图）；
            //每次渲染此物体的时候都需要调用这个
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            floatBuffer(vertices);//4个顶点的坐标

            // The vertex pointer is set now, while floatBuffer still holds the corners, because
            // the next floatBuffer call replaces the field with the texture coordinates.
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBuffer);

            shortBuffer(indices);//顶点索引，顶点的顺序
            //这一部分是纹理的代码
            //首先启用纹理坐标数组，每次渲染此物体的时候都需要调用
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // Under the default modulate texture mode each texel is multiplied by this dark grey,
            // so the image is drawn at 20 percent of its brightness.
            gl.glColor4f(0.2f, 0.2f, 0.2f, 1.0f);
            floatBuffer(textureCoordinates);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBuffer);
            //纹理的绑定
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);

            //绘画  以纹理映射的图片为填充，三角形的顶点坐标取得方式：0 1 2一个三角形  2 1 3三角形
            gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, shortBuffer);
            // Disabling each state enabled above leaves texturing, blending and culling off for
            // whatever is drawn after this call.
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisable(GL10.GL_CULL_FACE);
            gl.glDisable(GL10.GL_BLEND);
            gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    /**
     * Allocates values.length*4 bytes, room for twice as many shorts as values holds; only the
     * first values.length are written, and glDrawElements reads just indices.length of them.
     */
    private void shortBuffer(short[] values) {
        ByteBuffer vbb = ByteBuffer.allocateDirect(values.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        shortBuffer = vbb.asShortBuffer();
        shortBuffer.put(values);
        shortBuffer.position(0);
    }

    /**
     * Each call allocates a fresh direct buffer in native byte order, since GL reads this memory
     * outside the Java heap, and rewinds it to 0 so reading starts at the first float.
     */
    private void floatBuffer(float[] values) {
        ByteBuffer vfb = ByteBuffer.allocateDirect(values.length * 4);
        vfb.order(ByteOrder.nativeOrder());
        floatBuffer = vfb.asFloatBuffer();
        floatBuffer.put(values);
        floatBuffer.position(0);
    }

    /**
     * Generated texture names, indexed by the textureId given to loadGLTexture and the number
     * given to draw.
     */
    int[] textures = new int[20];
    /**
     * Name of the texture last bound by loadGLTexture or draw; -1 until one of them runs.
     */
    private int mTextureId = -1;
}
