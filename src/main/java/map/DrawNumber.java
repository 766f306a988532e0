/*
 * Draws one textured square per call, picking one of ten textures by number and placing the square
 * by scaling a point by 2^zoom and fragScale, then adding offsets. initializeDrawNumber must run
 * once to generate the ten names, loadGLTexture then fills each slot from a raw image resource,
 * and draw binds the chosen slot. draw clamps number from above, rebuilds the corners, copies them
 * and the fixed index and texture-coordinate arrays into direct buffers, and enables texturing,
 * blending and culling only for its own glDrawElements call.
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

public class DrawNumber {
    /**
     * Four corners of three floats, overwritten each draw in the order lower-left, lower-right,
     * upper-left, upper-right after y is negated.
     */
    protected float[] vertices = new float[3 * 4];
    /**
     * Triangles 0-1-2 and 2-1-3 cover the square through the shared 1-2 diagonal, both
     * counter-clockwise for that corner order when y points up.
     */
    protected  short[] indices = new short[]{0,1,2, 2,1,3};
    /**
     * The lower two corners sample t=1 and the upper two t=0, so the first uploaded image row
     * appears along the upper edge.
     */
    protected  float[] textureCoordinates = new float[]{0,1, 1,1, 0,0, 1,0};
    private ShortBuffer shortBuffer;
    private FloatBuffer floatBuffer;

    /**
     * Fills all ten slots of textures with generated names; it must precede loadGLTexture and
     * draw, or each slot still holds 0.
     */
    public void initializeDrawNumber(GL10 gl, Context mContext){
//创建纹理
        gl.glGenTextures(10, textures, 0); //存到textures数组中,第一个参数:纹理个数 最后一个参数:从textures的第几个元素开始存
    }

    /**
     * Binds slot textureId, sets linear filtering and edge clamping, and uploads the decoded
     * resource into that texture; calling it for slots 0 to 9 is what lets draw select a texture
     * by number.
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
        // The finally block always closes the stream; an IOException from close is ignored, so
        // only a decoding failure propagates.
        try {
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch(IOException e) {
            }
        }
        // Uploads into whichever texture was bound above, so the bind must come first; the bitmap
        // can be recycled afterwards because GL keeps its own copy of the pixels.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    /**
     * Example: y=5, zoom=2, fragScale=1 gives -20. With windowHeight=800, the
     * centre is 780+OffsetY. windowWidth=30 gives a half side of 15, so y spans 765 to 795 plus
     * OffsetY.
     */
    public void draw(GL10 gl,
                     float x,
                     float y,
                     int windowWidth,
                     int windowHeight,
                     int zoom,
                     float fragScale,
                     float OffsetX,
                     float OffsetY,
                     int number){
        // Values above 9 fall back to slot 9; values below 0 are left unchanged and make
        // textures[number] throw.
        if(number>9){number=9;

        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId = textures[number]);
        //移动一个区域，边长为windowWidth
        vertices[0] = (float)(x * Math.pow(2, zoom)*fragScale -windowWidth/2)+OffsetX ;
        //y取反后再加上windowHeight
        vertices[1] = (float)((0.0f - y) * Math.pow(2, zoom)*fragScale -windowWidth/2)+OffsetY+windowHeight;

        // All four corners share depth 0.5, keeping the square flat.
        vertices[2] = 0.5f;

        // Example for x: x=3, zoom=1, fragScale=2 gives 12; windowWidth=10 gives a half side of 5,
        // so x spans 7+OffsetX to 17+OffsetX.
        vertices[3] = (float)(x * Math.pow(2, zoom)*fragScale +windowWidth/2) +OffsetX;
        vertices[4] = (float)((0.0f - y) * Math.pow(2, zoom)*fragScale -windowWidth/2)+OffsetY+windowHeight;
        vertices[5] = 0.5f;

        vertices[6] = (float)(x * Math.pow(2, zoom)*fragScale -windowWidth/2)+OffsetX;
        vertices[7] = (float)((0.0f - y) * Math.pow(2, zoom)*fragScale +windowWidth/2)+OffsetY+windowHeight;
        vertices[8] = 0.5f;

        vertices[9] = (float)(x * Math.pow(2, zoom)*fragScale +windowWidth/2)+OffsetX;
        vertices[10] = (float)((0.0f - y) * Math.pow(2, zoom)*fragScale +windowWidth/2)+OffsetY+windowHeight;
        vertices[11] = 0.5f;

        gl.glEnable(GL10.GL_TEXTURE_2D);  //启用纹理类型
        // GL_ONE with 1 minus source alpha adds the texel color unscaled and keeps the background
        // in proportion to transparency, which fits color already multiplied by alpha.
        gl.glEnable(GL10.GL_BLEND);
        //dest factor 1-alpha of pixel
        //用源像素的alpha来作为混合因子
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);//Set the blending function
        gl.glFrontFace(GL10.GL_CCW);  //GL_CCW表示逆时针，GL_CW表示顺时针
        // With counter-clockwise fronts and back faces culled, a positive windowWidth keeps the
        // quad visible; a negative one mirrors the winding and moves it to the other side of the
        // cull test.
        gl.glEnable(GL10.GL_CULL_FACE);  // 启动剔除隐藏面的设置
        gl.glCullFace(GL10.GL_BACK);

        //启用顶点坐标数组（就是告诉ogl我们会使用到顶点坐标数据进行绘图）；
        //每次渲染此物体的时候都需要调用这个
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        floatBuffer(vertices);//4个顶点的坐标

        // Set while floatBuffer still holds the corners; the floatBuffer call below swaps the
        // field to texture coordinates.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBuffer);

        shortBuffer(indices);//顶点索引，顶点的顺序
        //这一部分是纹理的代码
        //首先启用纹理坐标数组，每次渲染此物体的时候都需要调用
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Under the default modulate mode texels are multiplied by this grey, darkening the image
        // to 20 percent.
        gl.glColor4f(0.2f, 0.2f, 0.2f, 1.0f);
        floatBuffer(textureCoordinates);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBuffer);
        //纹理的绑定
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);


        //绘画  以纹理映射的图片为填充，三角形的顶点坐标取得方式：0 1 2一个三角形  2 1 3三角形
        gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, shortBuffer);
        // Turns off every state enabled above so later drawing starts without texturing, blending
        // or culling.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);

    }

    /**
     * values.length*4 bytes gives room for twice as many shorts as are written; glDrawElements
     * reads only the first indices.length entries.
     */
    private void shortBuffer(short[] values) {
        // 将short数组转换为ShortBuffer，为了能在后面通过指定数组内容绘制
        // allocateDirect 开辟直接内存空间，参数是字节容量
        ByteBuffer vbb = ByteBuffer.allocateDirect(values.length * 4);
        vbb.order(ByteOrder.nativeOrder());// 这里需要参数ByteOrder值为本地字序
        shortBuffer = vbb.asShortBuffer();//将byte缓冲区视为short缓冲区
        shortBuffer.put(values);//放入数组的数据给缓冲区
        shortBuffer.position(0);// 定位下标位置
    }

    /**
     * A new direct buffer in native byte order is allocated on each call so GL can read it as raw
     * floats, and rewound so reading starts at index 0.
     */
    private void floatBuffer(float[] values) {
        ByteBuffer vfb = ByteBuffer.allocateDirect(values.length * 4);
        vfb.order(ByteOrder.nativeOrder());
        floatBuffer = vfb.asFloatBuffer();
        floatBuffer.put(values);
        floatBuffer.position(0);
    }

    /**
     * Ten generated names; draw clamps number from above to stay inside this array.
     */
    int[] textures = new int[10];
    /**
     * Name of the texture last bound; -1 until loadGLTexture or draw sets it.
     */
    private int mTextureId = -1;
}
