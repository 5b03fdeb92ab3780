/*
 * Shows one photo with an optional colour filter on a GLSurfaceView, and can save the filtered
 * photo. The filter is not applied in a shader: updateShownLocked computes a filtered bitmap on
 * the CPU with applyColorMatrix, and the renderer uploads that bitmap as a texture and draws it
 * with a pass-through shader. Fields used by both the caller's thread and the GL thread are
 * guarded by lock, and textureDirty tells the GL thread to upload again. The setters only store
 * values; loadImage (or render) applies them and asks for a frame. saveFilteredImage decodes the
 * file again at a larger size and does not use the shown bitmap.
 */
package ctrip.android.destination.story.travelshot.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import ctrip.android.destination.story.travelshot.util.ExifUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * One photo of the filter screen, shown on its GLSurfaceView. The photo is decoded upright (EXIF
 * rotation applied), the chosen filter (a colour matrix of FilterModelProvider) is computed on its
 * pixels, and the result is drawn as a texture fitted into the view. loadImage and releaseImage may
 * run on any thread; render draws the current filter choice.
 */
public class FilterPage {

    /**
     * Longest side of the bitmap kept for display; saving allows up to MAX_SAVE_SIDE.
     */
    private static final int MAX_DISPLAY_SIDE = 2048;
    private static final int MAX_SAVE_SIDE = 4096;

    /**
     * Passes positions and texture coordinates straight through, because all colour work is
     * already done on the bitmap.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = aTexCoord;\n"
                    + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                    + "}\n";

    private final GLSurfaceView surfaceView;
    /**
     * Guards every field below that the GL thread also reads: the chosen filter, the bitmaps and
     * textureDirty.
     */
    private final Object lock = new Object();
    private String imagePath;
    private String filterModel;
    private boolean filterEnabled;
    /**
     * sourceBitmap is the upright decoded photo. shownBitmap is either that same object (no
     * filter) or a filtered copy of it, so only a separate copy may be recycled on its own.
     */
    private Bitmap sourceBitmap;
    private Bitmap shownBitmap;
    /**
     * The filter that shownBitmap was made with, null for the unfiltered photo; it is compared
     * with the wanted filter to avoid computing the same copy again.
     */
    private String shownModel;
    /**
     * Set whenever shownBitmap changes or the GL context is new; onDrawFrame clears it after
     * uploading or deleting the texture.
     */
    private boolean textureDirty;

    /**
     * @param filterModel the filter to start with, or null for none
     */
    public FilterPage(Context context, GLSurfaceView surfaceView, String filterModel) {
        this.surfaceView = surfaceView;
        this.filterModel = filterModel;
        this.filterEnabled = filterModel != null;
        // OpenGL ES 2 is needed for the shaders. Keeping the context over a pause keeps the
        // texture, and RENDERMODE_WHEN_DIRTY draws a frame only after requestRender.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setPreserveEGLContextOnPause(true);
        surfaceView.setRenderer(new PageRenderer());
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setImagePath(String imagePath) {
        synchronized (lock) {
            this.imagePath = imagePath;
        }
    }

    public void setFilterEnabled(boolean filterEnabled) {
        synchronized (lock) {
            this.filterEnabled = filterEnabled;
        }
    }

    public void setFilterModel(String filterModel) {
        synchronized (lock) {
            this.filterModel = filterModel;
        }
    }

    /**
     * Decodes the photo (once) and draws it with the current filter choice.
     */
    public void loadImage() {
        synchronized (lock) {
            // Decodes only when no bitmap is held, so after releaseImage the next call decodes
            // again; otherwise only the filter choice is re-evaluated.
            if (sourceBitmap == null) {
                sourceBitmap = decodeUpright(imagePath, MAX_DISPLAY_SIDE);
                shownBitmap = null;
                shownModel = null;
            }
            updateShownLocked();
        }
        // Called outside the lock; the GL thread takes the same lock in onDrawFrame.
        surfaceView.requestRender();
    }

    /**
     * Frees the decoded photo; the page is blank until it is loaded again.
     */
    public void releaseImage() {
        synchronized (lock) {
            // The filtered copy is recycled on its own only when it is not the source itself, so
            // the same bitmap is never recycled twice.
            if (shownBitmap != null && shownBitmap != sourceBitmap) {
                shownBitmap.recycle();
            }
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
            }
            sourceBitmap = null;
            shownBitmap = null;
            shownModel = null;
            // Makes the next frame delete the texture and clear to black.
            textureDirty = true;
        }
        surfaceView.requestRender();
    }

    /**
     * Draws the photo with the filter now chosen, loading it first if it was released.
     */
    public void render() {
        loadImage();
    }

    public void pause() {
        surfaceView.onPause();
    }

    public void resume() {
        surfaceView.onResume();
    }

    public void destroy() {
        releaseImage();
    }

    /**
     * Writes the photo at full size (up to MAX_SAVE_SIDE), upright and with the chosen filter, as a
     * JPEG to outPath. Blocks; run it off the UI thread.
     *
     * @return false when the photo cannot be read or the file cannot be written
     */
    public boolean saveFilteredImage(String outPath) {
        String path;
        float[] matrix;
        // Only the path and the matrix are read under the lock; the slow decode and filtering
        // below run without it.
        synchronized (lock) {
            path = imagePath;
            matrix = filterEnabled ? FilterModelProvider.getColorMatrix(filterModel) : null;
        }
        Bitmap bitmap = decodeUpright(path, MAX_SAVE_SIDE);
        if (bitmap == null) {
            return false;
        }
        // Without a filter the decoded bitmap is written as it is. The finally block recycles the
        // filtered copy only when one was made, then the decoded bitmap.
        Bitmap output = matrix == null ? bitmap : applyColorMatrix(bitmap, matrix);
        File outFile = new File(outPath);
        if (outFile.getParentFile() != null) {
            outFile.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(outFile)) {
            // Writes a JPEG at quality 92; a false result from compress is returned as the
            // method's result.
            return output.compress(Bitmap.CompressFormat.JPEG, 92, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (output != bitmap) {
                output.recycle();
            }
            bitmap.recycle();
        }
    }

    private void updateShownLocked() {
        if (sourceBitmap == null) {
            return;
        }
        // A disabled filter, or a model FilterModelProvider does not know, counts as no filter, so
        // shownModel is null exactly when the source itself is shown.
        String wanted = filterEnabled ? filterModel : null;
        float[] matrix = FilterModelProvider.getColorMatrix(wanted);
        if (matrix == null) {
            wanted = null;
        }
        // The wanted filter is already shown, so nothing is computed. Going from warm to cool and
        // back computes a copy each time, since only one filtered copy is kept.
        if (shownBitmap != null && (wanted == null ? shownModel == null : wanted.equals(shownModel))) {
            return;
        }
        if (shownBitmap != null && shownBitmap != sourceBitmap) {
            shownBitmap.recycle();
        }
        shownBitmap = matrix == null ? sourceBitmap : applyColorMatrix(sourceBitmap, matrix);
        shownModel = wanted;
        textureDirty = true;
    }

    /**
     * The photo at path, scaled down by powers of two until its longer side is at most maxSide,
     * turned by its EXIF rotation; null when it cannot be decoded.
     */
    private static Bitmap decodeUpright(String path, int maxSide) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size until the longer side fits: 5000x3000 with maxSide 2048 tries
        // 5000, then 2500, then 1250, settles on 4 and decodes about 1250x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The rotation is applied after scaling, so the size limit holds for the longer side
        // either way.
        int degree = ExifUtil.getRotationDegree(path);
        if (degree == 0) {
            return bitmap;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        // createBitmap may return the same bitmap, and that one must not be recycled.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * A new bitmap whose every pixel is the 4x5 colour matrix applied to the pixel of source, each
     * channel clamped to 0..255.
     */
    static Bitmap applyColorMatrix(Bitmap source, float[] m) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One row buffer is reused for every row, so the extra memory is width ints.
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            source.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int color = row[x];
                // Unsigned shift, so alpha stays in 0..255 instead of turning negative for opaque
                // pixels.
                int a = color >>> 24;
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8) & 0xFF;
                int b = color & 0xFF;
                // Row i of the matrix is m[5i] to m[5i+4], the last entry being an offset: the
                // fade filter maps red 100 to 0.8 * 100 + 30 = 110.
                int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
                int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
                int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
                int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
                row[x] = (na << 24) | (nr << 16) | (ng << 8) | nb;
            }
            output.setPixels(row, 0, width, 0, y, width, 1);
        }
        return output;
    }

    /**
     * Clamps, then rounds to the nearest integer: 109.6 gives 110, -3 gives 0 and 300 gives 255.
     */
    private static int clamp(float value) {
        if (value <= 0) {
            return 0;
        }
        if (value >= 255) {
            return 255;
        }
        return (int) (value + 0.5f);
    }

    /**
     * Draws the shown bitmap as one texture, fitted into the view and centred on black.
     */
    private class PageRenderer implements GLSurfaceView.Renderer {
        private final FloatBuffer positions = floatBuffer(8);
        private final FloatBuffer texCoords = floatBuffer(8);
        private int program;
        private int positionHandle;
        private int texCoordHandle;
        private int textureHandle;
        private int textureId;
        private int textureWidth;
        private int textureHeight;
        private int viewWidth;
        private int viewHeight;

        PageRenderer() {
            // The triangle strip's vertices go bottom-left, bottom-right, top-left, top-right. The
            // texture's t is flipped so the bitmap's first row, uploaded at t = 0, appears at the
            // top.
            texCoords.put(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f}).position(0);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            program = buildProgram();
            positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
            texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
            textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
            // A new surface means a new GL context in which the old texture id means nothing, so
            // the id is forgotten and the bitmap is marked to be uploaded again.
            textureId = 0;
            synchronized (lock) {
                textureDirty = true;
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            viewWidth = width;
            viewHeight = height;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Uploads under the lock so the bitmap cannot be recycled midway; the isRecycled check
            // covers a bitmap freed before this frame.
            synchronized (lock) {
                if (textureDirty) {
                    textureDirty = false;
                    if (shownBitmap != null && !shownBitmap.isRecycled()) {
                        if (textureId == 0) {
                            int[] ids = new int[1];
                            GLES20.glGenTextures(1, ids, 0);
                            textureId = ids[0];
                        }
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, shownBitmap, 0);
                        textureWidth = shownBitmap.getWidth();
                        textureHeight = shownBitmap.getHeight();
                    } else if (textureId != 0) {
                        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                        textureId = 0;
                    }
                }
            }
            if (textureId == 0 || viewWidth == 0 || viewHeight == 0) {
                return;
            }
            // Fits the texture inside the view and keeps its aspect ratio: a 1080x1920 view and a
            // 2000x1500 texture give scale 0.54, x = 1.0 and y about 0.42, so the photo fills the
            // width and is centred vertically.
            float scale = Math.min((float) viewWidth / textureWidth, (float) viewHeight / textureHeight);
            float x = textureWidth * scale / viewWidth;
            float y = textureHeight * scale / viewHeight;
            positions.put(new float[]{-x, -y, x, -y, -x, y, x, y}).position(0);
            GLES20.glUseProgram(program);
            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positions);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(textureHandle, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(positionHandle);
            GLES20.glDisableVertexAttribArray(texCoordHandle);
        }

        private int buildProgram() {
            int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
            int id = GLES20.glCreateProgram();
            GLES20.glAttachShader(id, vertexShader);
            GLES20.glAttachShader(id, fragmentShader);
            GLES20.glLinkProgram(id);
            return id;
        }

        private int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }

    /**
     * A direct buffer in native byte order, four bytes per float, as GLES20 needs for client-side
     * vertex arrays.
     */
    private static FloatBuffer floatBuffer(int count) {
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
