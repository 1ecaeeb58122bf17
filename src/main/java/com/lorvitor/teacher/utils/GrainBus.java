/*
 * Thin access to EventBus's default bus, plus BusEvent, which pairs a numeric id with an optional
 * Bundle. Posting and subscribing both go through the one default instance. The one-argument
 * constructor leaves data null, so receivers of such events find no bundle.
 */
package com.lorvitor.teacher.utils;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

public class GrainBus {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }

    public static class BusEvent {
        public int eventId;
        public Bundle data;

        public BusEvent(int eventId) {
            this.eventId = eventId;
        }

        public BusEvent(int eventId, Bundle data) {
            this.eventId = eventId;
            this.data = data;
        }
    }
}
