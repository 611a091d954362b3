package stubs.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host stand-in (Robolectric shadows, registered for every run in robolectric.properties): the phone's back camera,
 * which Robolectric lists no camera for and whose captures it never answers. The phone has one back camera taking
 * 640x480 JPEG stills; every capture request is answered, and a still aimed at an image reader puts in it a JPEG of
 * what the camera sees, a grey scene as bright as the request's exposure compensation makes it. A preview's
 * TextureView gets its texture once laid out, as the phone's display gives it one.
 */
public final class Camera {

    private static final Size STILL = new Size(640, 480);

    /** The readers by the surface they hand to the camera. */
    private static final Map<Surface, Reader> readers = Collections.synchronizedMap(new WeakHashMap<>());

    /** The camera list: one back camera. */
    @Implements(CameraManager.class)
    public static class Manager extends ShadowCameraManager {
        @Implementation
        @Override
        protected String[] getCameraIdList() throws CameraAccessException {
            if (super.getCameraIdList().length == 0) {
                CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
                ShadowCameraCharacteristics shadow = Shadow.extract(back);
                shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
                shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
                shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(StreamConfigurationMap.HAL_PIXEL_FORMAT_BLOB, STILL).addOutputSize(STILL).build());
                addCamera("0", back);
            }
            return super.getCameraIdList();
        }
    }

    /** The camera device: a session asked for with no handler calls back on the asking thread, as on a phone. */
    @Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
    public static class Device extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException {
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /** A capture session: each request is answered, and a still aimed at a reader is exposed into it. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject private CameraCaptureSessionImpl session;

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            handler.post(() -> {
                for (Surface target : request.getTargets()) {
                    Reader reader = readers.get(target);
                    if (reader != null) reader.expose(request);
                }
                callback.onCaptureCompleted(session, request, TotalCaptureResultBuilder.newBuilder().build());
            });
            return 1;
        }
    }

    /** An image reader: holds the stills the camera puts in it. */
    @Implements(value = ImageReader.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class Reader extends ShadowNativeImageReader {
        @RealObject private ImageReader reader;
        private final Deque<Image> stills = new ArrayDeque<>();

        @Implementation
        @Override
        protected Surface getSurface() {
            Surface surface = super.getSurface();
            readers.put(surface, this);
            return surface;
        }

        @Implementation
        protected Image acquireLatestImage() {
            Image latest = stills.pollLast();
            stills.clear();
            return latest;
        }

        void expose(CaptureRequest request) {
            Integer compensation = request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION);
            int grey = Math.max(0, Math.min(255, 128 + 24 * (compensation == null ? 0 : compensation)));
            Bitmap scene = Bitmap.createBitmap(reader.getWidth(), reader.getHeight(), Bitmap.Config.ARGB_8888);
            scene.eraseColor(0xff000000 | grey << 16 | grey << 8 | grey);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            scene.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            stills.add(new Still(ByteBuffer.wrap(jpeg.toByteArray()), reader.getWidth(), reader.getHeight()));
            ReflectionHelpers.callStaticMethod(ImageReader.class, "postEventFromNative",
                    ClassParameter.from(Object.class, new WeakReference<>(reader)));
        }
    }

    /** A preview's TextureView: gets its texture once it has a size. */
    @Implements(TextureView.class)
    public static class Preview extends ShadowTextureView {
        @RealObject private TextureView view;

        @Implementation
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            reflector(TextureViewReflector.class, view).onSizeChanged(width, height, oldWidth, oldHeight);
            if (view.getSurfaceTexture() == null && width > 0 && height > 0) {
                SurfaceTexture texture = new SurfaceTexture(false);
                view.setSurfaceTexture(texture);
                if (view.getSurfaceTextureListener() != null) {
                    view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, width, height);
                }
            }
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }

    /** One JPEG still. */
    private static final class Still extends Image {
        private final ByteBuffer jpeg;
        private final int width;
        private final int height;

        Still(ByteBuffer jpeg, int width, int height) {
            this.jpeg = jpeg;
            this.width = width;
            this.height = height;
        }

        @Override public int getFormat() { return ImageFormat.JPEG; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return jpeg; }
            }};
        }
    }
}
