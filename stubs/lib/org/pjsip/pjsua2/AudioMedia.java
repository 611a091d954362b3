// Stand-in for the PJSIP pjsua2 Java binding (AudioMedia), written from the app's calls: an audio
// port that can send its audio to others (the stand-in connects ports without moving audio).
package org.pjsip.pjsua2;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AudioMedia extends Media {
    private final Set<AudioMedia> sinks = new CopyOnWriteArraySet<>();

    AudioMedia() {
        super(pjmedia_type.PJMEDIA_TYPE_AUDIO);
    }

    public static AudioMedia typecastFromMedia(Media media) {
        if (!(media instanceof AudioMedia)) throw new ClassCastException("Not an audio media");
        return (AudioMedia) media;
    }

    public void startTransmit(AudioMedia sink) {
        sinks.add(sink);
    }
}
