// Stand-in for Facebook SDK com.facebook.GraphResponse (the "me" request here never fails).
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }

    public FacebookRequestError getError() {
        return null;
    }
}
