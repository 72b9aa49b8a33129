// Stand-in for Facebook SDK com.facebook.FacebookException (unchecked, as in the SDK).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
