/*
 * Draws one text label as a textured rectangle with OpenGL ES 1.0. LoadTexture paints the text
 * onto a bitmap, uploads it to a newly generated texture and keeps its id. draw then rebuilds four
 * corners around a map point scaled by 2 to the power zoom, and draws two triangles with that
 * texture. LoadTexture has to run first, since draw binds mTextureId, which starts at -1.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class DrawText
{
    /**
     * Four corners of x, y, z each, rewritten on every draw.
     */
    protected float vertices[] = new float[12];
    /**
     * Triangles 0-1-2 and 2-1-3 wind the same way, so back-face culling keeps or drops both
     * together.
     */
    protected short indices[] = { 0, 1, 2, 2, 1, 3 };
    /**
     * Corners 2 and 3, the plus text_size/2 edge, get t = 0, which is the first row of the
     * uploaded bitmap.
     */
    protected float textureCoordinates[] =
            {
                    0.0f, 1.0f,
                    1.0f, 1.0f,
                    0.0f, 0.0f,
                    1.0f, 0.0f
            };

    private FloatBuffer floatBuffer;
    private ShortBuffer shortBuffer;

    /**
     * Builds a direct, native-order buffer with four bytes per float, rewound so GL reads from the
     * first value.
     */
    private void floatBuffer(float[] vertices)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * vertices.length);
        byteBuffer.order(ByteOrder.nativeOrder());
        floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(vertices);
        floatBuffer.position(0);
    }

    /**
     * Allocates four bytes per short, so the view has twice indices.length slots; glDrawElements
     * reads only the first indices.length of them.
     */
    private void shortBuffer(short[] indices)
    {
        ByteBuffer indicesBuffer = ByteBuffer.allocateDirect(indices.length * 4);
        indicesBuffer.order(ByteOrder.nativeOrder());
        shortBuffer = indicesBuffer.asShortBuffer();
        shortBuffer.put(indices);
        shortBuffer.position(0);
    }

    /**
     * Each corner is 2^zoom * size * coordinate plus the view centre, with y negated and shifted
     * by modifiedWindowSize. It is widened by 3*text_size on each side and by text_size/2 (integer
     * division) up and down, a 6:1 box matching the 192x32 texture. Example: zoom 2, size 1, x 10,
     * text_size 20 and view_center_x 100 give 40 - 60 + 100 = 80 to 40 + 60 + 100 = 200.
     */
    public void draw(GL10 gl, float x, float y, int text_size, int zoom, float size, float view_center_x, float view_center_y, float modifiedWindowSize)
    {
        vertices[0] = (float) (Math.pow(2, zoom) * x * size - text_size * 3) + view_center_x;
        vertices[1] = (float) (Math.pow(2, zoom) * (0 - y) * size - text_size/2) + view_center_y + modifiedWindowSize;
        vertices[2] = (float)0.5;
        vertices[3] = (float) (Math.pow(2, zoom) * x * size + text_size * 3) + view_center_x;
        vertices[4] = (float) (Math.pow(2, zoom) * (0 - y) * size - text_size/2) + view_center_y + modifiedWindowSize;
        vertices[5] = (float)0.5;
        vertices[6] = (float) (Math.pow(2, zoom) * x * size - text_size * 3) + view_center_x;
        vertices[7] = (float) ((0 - y) * Math.pow(2, zoom) * size + text_size/2) + view_center_y + modifiedWindowSize;
        vertices[8] = (float)0.5;
        vertices[9] = (float) (x * Math.pow(2, zoom) * size + text_size * 3) + view_center_x;
        vertices[10] = (float) ((0 - y) * Math.pow(2, zoom) * size + text_size/2) + view_center_y + modifiedWindowSize;
        vertices[11] = (float)0.5;

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // GL_ONE as the source factor treats texel colours as already multiplied by alpha, which
        // is how Android bitmaps are stored.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glFrontFace(GL10.GL_CCW);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        floatBuffer(vertices);
        // The vertex buffer is handed to GL here, before floatBuffer is replaced by the texture
        // coordinates below.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBuffer);

        shortBuffer(indices);

        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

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

    private int mTextureId = -1;

    public void LoadTexture(GL10 gl, Context context,String text)
    {
        int[] textures = new int[1];
        //Create Nearest Filtered Texture
        Bitmap canvasbitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasbitmap);
        Paint text_paint = new Paint();

        canvasbitmap.eraseColor(0x00000000);
        text_paint.setTextSize(32);
        text_paint.setAntiAlias(true);
        text_paint.setARGB(0xff, 0xff, 0xff, 0xff);
        text_paint.setTextAlign(Paint.Align.CENTER);

        canvas.drawARGB(0xff, 0x00, 0x33, 0xff);

        // Centred at x 96 with its baseline at y 28, so the 32-pixel text lands inside the 192x32
        // crop below, 96 being half of 192.
        canvas.drawText(text, 96, 28, text_paint);

        gl.glGenTextures(1, textures, 0);

        mTextureId = textures[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
        //Different possible texture parameters, e.g. GL10.GL_CLAMP_TO_EDGE
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_REPEAT);

        // Crops to 256*3/4 = 192 by 256/8 = 32 before upload.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, CustomMessageBox.getRoundedCornerBitmap(Bitmap.createBitmap(canvasbitmap,0,0,canvasbitmap.getWidth()*3/4,canvasbitmap.getHeight()/8)), 0);

        canvasbitmap.recycle();
    }
}
