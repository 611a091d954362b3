/*
 * Enumerates audio-video, audio-only and video-only inputs, each with a numeric value and a text
 * label, and looks them up by either. fromValue matches exactly and fromLabel ignores case, so
 * "Audio" gives AUDIO_ONLY; both return null when nothing matches, including for a null label.
 */
package com.selrono.core.data;

public enum InputType {
    AUDIO_VIDEO(0, "audiovideo"),
    AUDIO_ONLY(1, "audio"),
    VIDEO_ONLY(2, "video");

    private int value;
    private String label;

    InputType(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public static InputType fromValue(int value) {
        InputType[] values = InputType.values();
        for (InputType type : values) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    public static InputType fromLabel(String label) {
        InputType[] values = InputType.values();
        for (InputType type : values) {
            if (type.getLabel().equalsIgnoreCase(label)) {
                return type;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
