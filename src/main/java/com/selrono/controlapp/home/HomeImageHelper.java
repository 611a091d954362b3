/*
 * Shows a blurred, colour-tinted background for the current room, or the home, in a replaceable
 * ImageView, and reloads it when a matching image update arrives on the event bus. Registration is
 * guarded by isRegistered, so start and stop can be called repeatedly. One shared attach-state
 * listener ties registration to the view being attached. Setting a new target first releases the
 * old one, and an optional listener hears about every file passed to loadImageFile.
 */
package com.selrono.controlapp.home;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.selrono.Savant;
import com.selrono.control.events.settings.SavantImageEvent;
import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.SavantUtils;
import com.selrono.core.images.ImageKeyProvider;
import com.selrono.core.images.SavantImageManager;
import com.selrono.effects.BlurTransformation;
import com.selrono.effects.ColorFilterTransformation;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.ref.WeakReference;

public class HomeImageHelper {

    public static final int BLUR_NORMAL = 0;
    public static final int BLUR_HIGH = 1;
    private final int mBlurType;
    private final boolean mAllowRoomImages;
    private WeakReference<ImageView> mTarget;
    private OnImageHelperUpdateListener mListener;
    /**
     * Makes start and stop idempotent, so a direct start plus an attach callback registers only
     * once.
     */
    private boolean isRegistered;
    private ImageKeyProvider mRegisteredKey;

    public HomeImageHelper() {
        this(BLUR_HIGH, true);
    }

    public HomeImageHelper(int blurType, boolean allowRoomImages) {
        mBlurType = blurType;
        mAllowRoomImages = allowRoomImages;
    }

    public HomeImageHelper(ImageView imageTarget) {
        this(BLUR_HIGH, true);
        setImageTarget(imageTarget);
    }

    public HomeImageHelper(ImageView imageTarget, int blurType, boolean allowRoomImages) {
        this(blurType, allowRoomImages);
        setImageTarget(imageTarget);
    }

    public void setImageTarget(@NonNull ImageView imageView) {
        // Remove current image target, if one exists
        removeImageTarget();

        mTarget = new WeakReference<>(imageView);
        imageView.setVisibility(View.VISIBLE);
        // The same listener object is added here and later removed, which is why it is a field
        // rather than a new instance per call.
        imageView.addOnAttachStateChangeListener(stateListener);
        if (ViewCompat.isAttachedToWindow(imageView)) {
            start();
        }
        loadImageFile(getImageFile());
    }

    /**
     * Cancels any pending Picasso load into the old view so it cannot land after the switch, then
     * drops the weak reference and unregisters.
     */
    public void removeImageTarget() {
        ImageView imageTarget = getTarget();
        if (imageTarget != null) {
            Picasso.get().cancelRequest(imageTarget);
            imageTarget.removeOnAttachStateChangeListener(stateListener);
        }
        mTarget = null;
        stop();
    }

    public void start() {
        if (!isRegistered) {
            Savant.bus.register(this);
            mRegisteredKey = getKeyProvider();
            Savant.images.registerImageUpdate(mRegisteredKey);
        }
        isRegistered = true;
    }

    public void stop() {
        if (isRegistered) {
            Savant.images.unregisterImageUpdate(mRegisteredKey);
            // Cleared so the next start reads the key afresh for whichever room or home is current
            // then.
            mRegisteredKey = null;
            Savant.bus.unregister(this);
        }
        isRegistered = false;
    }

    @Subscribe
    public void onImageUpdateReceived(SavantImageEvent event) {
        // Events with eventType 2 are skipped; the others reload only when their key matches the
        // current room or home key.
        if (event.eventType != 2 && getKeyProvider() != null && getKeyProvider().getImageKey().equals(event.imageKey)) {
            loadImageFile(event.file);
        }
    }

    public void setImageUpdateListener(OnImageHelperUpdateListener listener) {
        mListener = listener;
    }

    public File getImageFile() {
        SavantImageManager.RequestBuilder requestBuilder = Savant.images.requestFile(getKeyProvider());
        requestBuilder.size(SavantImageManager.ImageSize.MEDIUM);
        return requestBuilder.send();
    }

    public void loadImageFile(File file) {
        ImageView imageTarget = getTarget();
        if (imageTarget != null) {
            RequestCreator requestCreator;
            if (file != null && file.exists()) {
                requestCreator = Picasso.get().load(file);
            } else {
                // If no file, load a default image
                if (mAllowRoomImages && Savant.context.getRoom() != null) {
                    // Room images supported and a room has been set, load default room image
                    requestCreator = Picasso.get().load(SavantUtils.getDefaultRoomImageRes());
                } else {
                    // Room images not supported or room is null, load default home image
                    requestCreator = Picasso.get().load(R.drawable.img_bg_home);
                }
            }

            Resources res = imageTarget.getResources();
            // BLUR_NORMAL requests 768 by 768 and other types 256 by 256, both center-cropped
            // before the same radius-10 blur, tint and placeholder.
            if (mBlurType == BLUR_NORMAL) {
                requestCreator.resize(768, 768);
                requestCreator.centerCrop();
            } else {
                // Request smaller image
                requestCreator.resize(256, 256);
                requestCreator.centerCrop();
            }
            requestCreator.transform(new BlurTransformation(imageTarget.getContext(), 10.0F));
            requestCreator.transform(new ColorFilterTransformation(res.getColor(R.color.color02shade03)));
            // The placeholder colour shows in the view while Picasso loads.
            requestCreator.placeholder(R.color.color02shade01);
            requestCreator.into(imageTarget);

        }
        // The listener is told even when there is no target view, and receives the file as given,
        // which may be null or missing.
        if (mListener != null) {
            mListener.onImageUpdate(file);
        }
    }

    private ImageKeyProvider getKeyProvider() {
        ImageKeyProvider key = Savant.context.getRoom();
        // With room images allowed and a room set, the room is the key; with allowRoomImages
        // false, the current home is used even when a room is set.
        return mAllowRoomImages && key != null ? key : Savant.control.getCurrentHome();
    }

    private ImageView getTarget() {
        return mTarget == null ? null : mTarget.get();
    }

    /**
     * Field initializers run before any constructor body, so this listener exists by the time the
     * constructors call setImageTarget.
     */
    private View.OnAttachStateChangeListener stateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            start();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            stop();
        }
    };

    public interface OnImageHelperUpdateListener {
        void onImageUpdate(File imageFile);
    }

}
