/*
 * Stand-in for the Facebook Android SDK (not served by any registry): a login the account
 * refused.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
