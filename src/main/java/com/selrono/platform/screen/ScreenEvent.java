package com.selrono.platform.screen;

/**
 * Posted by Screen whenever a screen on or off broadcast arrives.
 */
public class ScreenEvent {
    public ScreenEvent(boolean on) { }
}
