package com.cynebex.events;

/**
 * Asks KeyService, through the bus, to look up the active media session again.
 */
public class RefreshMediaSessionEvent {
}
