package com.cynebex.events;

/**
 * Posted on the bus when this app has been updated in place (ACTION_MY_PACKAGE_REPLACED).
 */
public class MyPackageReplacedEvent {
}
