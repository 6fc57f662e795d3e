package com.cynebex.utils.helpers;

import com.squareup.otto.Bus;

/** The app's one Otto event bus. Register, unregister and post on the main thread. */
public final class BusHelper {

    private static final Bus BUS = new Bus();

    public static void register(Object object) {
        BUS.register(object);
    }

    public static void unregister(Object object) {
        BUS.unregister(object);
    }

    public static void post(Object event) {
        BUS.post(event);
    }
}
