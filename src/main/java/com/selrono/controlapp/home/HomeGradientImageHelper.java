/*
 * Loads a blurred background for the current room, or for the home, into an ImageView with
 * Picasso, and reloads it when a matching image update arrives on the event bus. The view is held
 * weakly. An attach-state listener starts bus and image-update registration while the view is
 * attached and stops it when detached. The room supplies the image key only when room images are
 * allowed and a room is set; otherwise the current home does.
 */
package com.selrono.controlapp.home;

import android.graphics.Shader;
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
import com.selrono.effects.LinearGradientTransformation;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.ref.WeakReference;

public class HomeGradientImageHelper {

    public static final int BLUR_NORMAL = 0;
    public static final int BLUR_HIGH = 1;
    /**
     * BLUR_NORMAL selects fit-and-crop with a stronger blur; any other value takes the small
     * fixed-size path.
     */
    private final int mBlurType;
    private final boolean mAllowRoomImages;

    private WeakReference<ImageView> mTarget;

    /**
     * Applied only when a load is animated; the no-argument constructor leaves it null.
     */
    private Shader mGradient;

    private ImageKeyProvider mRegisteredKey;

    public HomeGradientImageHelper() {
        this(BLUR_HIGH, true, null);
    }

    public HomeGradientImageHelper(Shader gradient, boolean allowRoomImages) {
        this(BLUR_HIGH, allowRoomImages, gradient);
    }

    public HomeGradientImageHelper(int blurType, boolean allowRoomImages, Shader gradient) {
        mBlurType = blurType;
        mAllowRoomImages = allowRoomImages;
        mGradient = gradient;
    }

    public HomeGradientImageHelper(ImageView imageTarget, Shader gradient, boolean allowRoomImages) {
        this(BLUR_HIGH, allowRoomImages, gradient);
        setImageTarget(imageTarget, true);
    }

    public HomeGradientImageHelper(ImageView imageTarget, int blurType, boolean allowRoomImages, Shader gradient) {
        this(blurType, allowRoomImages, gradient);
        setImageTarget(imageTarget, true);
    }

    public void setImageTarget(@NonNull ImageView imageTarget, boolean animated) {
        mTarget = new WeakReference<>(imageTarget);

        imageTarget.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stop();
            }
        });
        // The listener fires only on later attach changes, so an already attached view is
        // registered here directly.
        if (ViewCompat.isAttachedToWindow(imageTarget)) {
            start();
        }
        // Loads whatever file is on hand now; later updates arrive through onImageUpdateReceived.
        loadImageFile(getImageFile(), animated);
    }

    public File getImageFile() {
        SavantImageManager.RequestBuilder requestBuilder = Savant.images.requestFile(getKeyProvider());
        requestBuilder.size(SavantImageManager.ImageSize.MEDIUM);
        // The returned file may be null or not yet exist; loadImageFile falls back to a bundled
        // image in that case.
        return requestBuilder.send();
    }

    public void start() {
        Savant.bus.register(this);
        // Remembers the key registered now so stop unregisters that same key even if the room
        // changes in between.
        mRegisteredKey = getKeyProvider();
        Savant.images.registerImageUpdate(mRegisteredKey);
    }

    public void stop() {
        Savant.images.unregisterImageUpdate(mRegisteredKey);
        Savant.bus.unregister(this);
    }

    @Subscribe
    public void onImageUpdateReceived(SavantImageEvent event) {
        // Compares against the current key, not the registered one, so an update for a room that
        // is no longer current is ignored.
        if (getKeyProvider() != null && getKeyProvider().getImageKey().equals(event.imageKey)) {
            loadImageFile(event.file, true);
        }
    }

    public void loadImageFile(File file, boolean animated) {
        ImageView imageTarget = getTarget();
        if (imageTarget != null) {
            RequestCreator requestCreator;
            if (file != null && file.exists()) {
                requestCreator = Picasso.get().load(file);
            } else {
                // If no file, load a default image
                if (mAllowRoomImages && Savant.context.getRoom() != null) {
                    requestCreator = Picasso.get().load(SavantUtils.getDefaultRoomImageRes());
                } else {
                    // Room images not supported or room is null, load default home image
                    requestCreator = Picasso.get().load(R.drawable.img_home_mid);
                }
            }

            // BLUR_NORMAL scales to the view's bounds and blurs with radius 20; otherwise the
            // image is shrunk to 128 by 128 and blurred with radius 10.
            if (mBlurType == BLUR_NORMAL) {
                requestCreator.fit();
                requestCreator.centerCrop();
                requestCreator.transform(new BlurTransformation(imageTarget.getContext(), 20));
            } else {
                // Scale image down to a fixed size
                requestCreator.resize(128, 128);
                requestCreator.transform(new BlurTransformation(imageTarget.getContext(), 10));
            }

            // The gradient is added only for animated loads, so setImageTarget with animated false
            // shows the plain blur.
            if (animated) {
                requestCreator.transform(new LinearGradientTransformation(mGradient));
            }
            requestCreator.into(imageTarget);

        }
    }

    private ImageKeyProvider getKeyProvider() {
        ImageKeyProvider key = Savant.context.getRoom();
        return mAllowRoomImages && key != null ? key : Savant.control.getCurrentHome();
    }

    private ImageView getTarget() {
        // Null when no target was set or the view has already been garbage collected.
        return mTarget == null ? null : mTarget.get();
    }

}
