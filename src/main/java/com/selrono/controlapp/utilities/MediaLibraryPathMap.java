package com.selrono.controlapp.utilities;

import com.selrono.elements.media.MediaLibraryPath;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide static state in an unsynchronized HashMap, shared by every caller.
 */
public class MediaLibraryPathMap {
    // Shared registry of MediaLibraryPath objects by key
    public static Map<String, MediaLibraryPath> mediaPathMap = new HashMap<>();
    public static Boolean isOrientationionChanged = false;
}
