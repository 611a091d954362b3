// Stand-in for ExoPlayer 2.10 (com.google.android.exoplayer2.C), written from the app's calls.
package com.google.android.exoplayer2;

public final class C {
    /** No index (no window chosen yet). */
    public static final int INDEX_UNSET = -1;
    /** No time known (for example the duration before a source is prepared). */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {}
}
