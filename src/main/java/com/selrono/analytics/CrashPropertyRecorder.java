/*
 * Keeps a rolling history of the last ten events as crash-report properties. recordEvent pushes
 * events into a PublishSubject, which turns them into strings and appends them to the history. The
 * whole history and the newest event are then written through the abstract setProperty under two
 * fixed keys. The chain is subscribed in the constructor, so subclasses only supply setProperty;
 * flush does nothing.
 */
package com.selrono.analytics;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public abstract class CrashPropertyRecorder implements AnalyticRecorder {

    private static final String INTERACTION_HISTORY = "Interaction History";
    private static final String LAST_INTERACTION = "Last Interaction";

    private static final int INTERACTION_HISTORY_SIZE = 10;

    /**
     * Oldest entry first; trimmed to INTERACTION_HISTORY_SIZE after each add.
     */
    private List<String> interactionHistory = new ArrayList<>();

    private PublishSubject<AnalyticEvent> eventSubject = PublishSubject.create();

    public CrashPropertyRecorder() {
        eventSubject
                .map(AnalyticEvent::toString)
                .map(event -> {
                    interactionHistory.add(event);
                    if (interactionHistory.size() > INTERACTION_HISTORY_SIZE) {
                        // After the eleventh event the first is dropped, so the history holds
                        // events two to eleven.
                        interactionHistory.remove(0);
                    }
                    StringBuilder builder = new StringBuilder();
                    for (String history : interactionHistory) {
                        // Each entry starts on its own tab-indented line; two events "a - {}" and
                        // "b - {}" give "\n\ta - {}\n\tb - {}".
                        builder.append("\n\t").append(history);
                    }
                    return new InteractionProperties(builder.toString(), event);
                })
                .subscribe(InteractionProperties::set);
    }

    @Override
    public void recordEvent(AnalyticEvent event) {
        eventSubject.onNext(event);
    }

    @Override
    public void flush() {

    }

    protected abstract void setProperty(String key, String value);

    class InteractionProperties {

        String history;
        String interaction;

        public InteractionProperties(String history, String interaction) {
            this.history = history;
            this.interaction = interaction;
        }

        public void set() {
            setProperty(INTERACTION_HISTORY, history);
            setProperty(LAST_INTERACTION, interaction);
        }
    }
}
