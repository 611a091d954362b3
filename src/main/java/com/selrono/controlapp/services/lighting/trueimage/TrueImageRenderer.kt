/*
 * Renders a pair of bitmaps blended by a colour onto a TextureView's surface, using a private
 * HandlerThread that owns the EGL context and all GL state. The view's surface callbacks start and
 * stop that thread: availability creates the context and draws, a size change redraws, and
 * destruction queues the GL teardown and then quits the thread. setImages and setColor only store
 * values under the lock and, when a thread is running, queue an upload and/or a redraw. Whether
 * there are images still to upload is tracked by a flag that initGL and releaseGL recompute, so a
 * surface that is recreated gets them again.
 */
package com.selrono.controlapp.services.lighting.trueimage

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.TextureView
import com.selrono.trueimage.GLHelper
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLSurface

/**
 * Draws a TrueImage pair (the room photographed with the load on and with it off) on a
 * TextureView with OpenGL ES 2.0. Each pixel goes from the 'off' photo towards the 'on' photo by
 * the light colour, channel by channel: black shows the room with the load off, white at full
 * brightness shows it fully lit, and a colour tints only the light the load adds. The images are
 * centre-cropped to the view.
 *
 * It is the view's surface listener and draws on its own thread, with the EGL display and config
 * that GLHelper holds. Images and colour may be set before the surface exists; they are drawn
 * once it does.
 */
class TrueImageRenderer : TextureView.SurfaceTextureListener {

    private val lock = Any()
    /**
     * Thread and handler are set and cleared under the lock and are null while there is no
     * surface, so setImages and setColor then only store their values.
     */
    private var thread: HandlerThread? = null
    private var handler: Handler? = null

    // Set from the UI thread under lock, used on the render thread.
    private var onImage: Bitmap? = null
    private var offImage: Bitmap? = null
    /**
     * True while the stored bitmaps are not yet in the textures; cleared by uploadImages.
     */
    private var imagesChanged = false
    private val color = floatArrayOf(1f, 1f, 1f)

    // Render thread only.
    private var eglContext: EGLContext = EGL10.EGL_NO_CONTEXT
    private var eglSurface: EGLSurface = EGL10.EGL_NO_SURFACE
    private var program = 0
    private val textures = IntArray(2)
    private var hasTextures = false
    private var imageWidth = 0
    private var imageHeight = 0
    private var width = 0
    private var height = 0
    /**
     * Full-screen quad in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     * texCoords holds one pair per vertex in the same order.
     */
    private val positions = floatBuffer(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
    private val texCoords = floatBuffer(FloatArray(8))

    fun setImages(onImage: Bitmap, offImage: Bitmap) {
        synchronized(lock) {
            this.onImage = onImage
            this.offImage = offImage
            imagesChanged = true
            // Posting to the single render thread keeps the upload ahead of the draw, and ahead of
            // any draw queued later.
            handler?.post { uploadImages(); draw() }
        }
    }

    /**
     * Each channel is 0..1, already scaled by the brightness.
     */
    fun setColor(red: Float, green: Float, blue: Float) {
        // Taking the lock lets draw read all three channels from one call, not a mix of two calls.
        synchronized(lock) {
            color[0] = red
            color[1] = green
            color[2] = blue
            handler?.post { draw() }
        }
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        synchronized(lock) {
            val renderThread = HandlerThread("TrueImageRenderer").also { it.start() }
            thread = renderThread
            handler = Handler(renderThread.looper).also {
                it.post {
                    // The size is stored on the render thread because width and height are read
                    // only there.
                    this.width = width
                    this.height = height
                    // If GL cannot be set up, eglSurface stays at no surface, so every later
                    // upload and draw returns at once.
                    if (initGL(surfaceTexture)) {
                        uploadImages()
                        draw()
                    }
                }
            }
        }
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        synchronized(lock) {
            handler?.post {
                this.width = width
                this.height = height
                draw()
            }
        }
    }

    /**
     * Returns true so the view releases the SurfaceTexture; GL is torn down on the render thread
     * before it ends.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        synchronized(lock) {
            // quitSafely still runs messages already queued, so releaseGL runs before the looper
            // stops.
            handler?.post { releaseGL() }
            thread?.quitSafely()
            handler = null
            thread = null
        }
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}

    private fun initGL(surfaceTexture: SurfaceTexture): Boolean {
        val egl = GLHelper.egl
        val display = GLHelper.eglDisplay
        // The attribute list asks for an OpenGL ES 2.0 context, which the shaders need.
        eglContext = egl.eglCreateContext(display, GLHelper.eglConfig, EGL10.EGL_NO_CONTEXT,
                intArrayOf(EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE))
        if (eglContext == EGL10.EGL_NO_CONTEXT) {
            Log.e(TAG, "Could not create an EGL context: ${egl.eglGetError()}")
            return false
        }
        eglSurface = egl.eglCreateWindowSurface(display, GLHelper.eglConfig, surfaceTexture, null)
        if (eglSurface == EGL10.EGL_NO_SURFACE || !egl.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)) {
            Log.e(TAG, "Could not use the view's surface: ${egl.eglGetError()}")
            // Also destroys the context just created.
            releaseGL()
            return false
        }
        program = createProgram()
        GLES20.glGenTextures(2, textures, 0)
        textures.forEach { texture ->
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        }
        // Images set before this surface existed, or left over from a released one, are marked for
        // the upload that follows.
        synchronized(lock) { imagesChanged = onImage != null && offImage != null }
        return program != 0
    }

    private fun uploadImages() {
        // Returning before the flag is touched keeps a pending upload for when GL is ready.
        if (eglSurface == EGL10.EGL_NO_SURFACE) return
        val (on, off) = synchronized(lock) {
            if (!imagesChanged) return
            imagesChanged = false
            onImage to offImage
        }
        if (on == null || off == null) return
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, on, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1])
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, off, 0)
        // The crop uses the size of the 'on' image for both textures.
        imageWidth = on.width
        imageHeight = on.height
        hasTextures = true
    }

    private fun draw() {
        // Clears to transparent and swaps even with no images yet, so the view never shows stale
        // content.
        if (eglSurface == EGL10.EGL_NO_SURFACE) return
        GLES20.glViewport(0, 0, width, height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // A zero view size would divide by zero in updateTexCoords.
        if (hasTextures && width > 0 && height > 0) {
            GLES20.glUseProgram(program)
            updateTexCoords()
            val position = GLES20.glGetAttribLocation(program, "aPosition")
            val texCoord = GLES20.glGetAttribLocation(program, "aTexCoord")
            GLES20.glEnableVertexAttribArray(position)
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions)
            GLES20.glEnableVertexAttribArray(texCoord)
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords)

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uOn"), 0)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1])
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uOff"), 1)
            synchronized(lock) {
                GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uColor"), color[0], color[1], color[2])
            }
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            GLES20.glDisableVertexAttribArray(position)
            GLES20.glDisableVertexAttribArray(texCoord)
        }
        GLHelper.egl.eglSwapBuffers(GLHelper.eglDisplay, eglSurface)
    }

    /**
     * Centre crop: the image is scaled to cover the view and the overflowing side is cut evenly.
     * Bitmap rows start at the top, so t runs downwards.
     */
    private fun updateTexCoords() {
        val imageAspect = imageWidth.toFloat() / imageHeight
        val viewAspect = width.toFloat() / height
        var s = 1f
        var t = 1f
        // Example: a 1600x900 image in an 800x800 view gives imageAspect 1.78 > viewAspect 1, so s
        // = 0.5625 and t = 1; s0 = 0.21875, so the middle 56% of the width is shown and 22% is cut
        // from each side.
        if (imageAspect > viewAspect) s = viewAspect / imageAspect else t = imageAspect / viewAspect
        val s0 = (1f - s) / 2
        val t0 = (1f - t) / 2
        // The bottom vertices get t0 + t, the lower rows of the bitmap, so the image is not drawn
        // upside down.
        texCoords.put(floatArrayOf(s0, t0 + t, s0 + s, t0 + t, s0, t0, s0 + s, t0)).position(0)
    }

    private fun releaseGL() {
        val egl = GLHelper.egl
        val display = GLHelper.eglDisplay
        if (eglSurface != EGL10.EGL_NO_SURFACE) {
            // Textures and program are deleted only if they were created; this runs while the
            // context is still current.
            if (hasTextures || program != 0) {
                GLES20.glDeleteTextures(2, textures, 0)
                GLES20.glDeleteProgram(program)
            }
            // The surface is released from the context before it is destroyed.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
            egl.eglDestroySurface(display, eglSurface)
        }
        if (eglContext != EGL10.EGL_NO_CONTEXT) egl.eglDestroyContext(display, eglContext)
        eglSurface = EGL10.EGL_NO_SURFACE
        eglContext = EGL10.EGL_NO_CONTEXT
        program = 0
        hasTextures = false
        // Stored bitmaps stay and are marked for upload into the next context.
        synchronized(lock) { imagesChanged = onImage != null && offImage != null }
    }

    private fun createProgram(): Int {
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER)
        val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)
        // A failed shader leaves program at 0, and initGL then reports failure.
        if (vertexShader == 0 || fragmentShader == 0) return 0
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] == 0) {
            Log.e(TAG, "Could not link the program: ${GLES20.glGetProgramInfoLog(program)}")
            GLES20.glDeleteProgram(program)
            return 0
        }
        return program
    }

    private fun compileShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            Log.e(TAG, "Could not compile a shader: ${GLES20.glGetShaderInfoLog(shader)}")
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }

    private companion object {
        const val TAG = "TrueImage"
        const val EGL_CONTEXT_CLIENT_VERSION = 0x3098

        const val VERTEX_SHADER = """
            attribute vec2 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = vec4(aPosition, 0.0, 1.0);
                vTexCoord = aTexCoord;
            }
        """

        const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform sampler2D uOn;
            uniform sampler2D uOff;
            uniform vec3 uColor;
            varying vec2 vTexCoord;
            void main() {
                vec3 on = texture2D(uOn, vTexCoord).rgb;
                vec3 off = texture2D(uOff, vTexCoord).rgb;
                gl_FragColor = vec4(mix(off, on, uColor), 1.0);
            }
        """

        fun floatBuffer(values: FloatArray): FloatBuffer =
                ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                    put(values)
                    position(0)
                }
    }
}
