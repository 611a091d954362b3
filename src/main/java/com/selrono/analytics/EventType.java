package com.selrono.analytics;

/**
 * Event categories. OTHER covers anything outside the four named kinds.
 */
public enum EventType {
        DEVICE,
        SERVICE,
        SCENE,
        FAVORITE,
        OTHER
    }
