// Stand-in for Facebook SDK com.facebook.FacebookRequestError.
package com.facebook;

public class FacebookRequestError {
}
