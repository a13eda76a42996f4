package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Adjust's SDK, which is not to be had here: it records the events tracked.
 */
public class Adjust {

    public static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }
}
