// Stand-in for the Facebook SDK's com.facebook.HttpMethod, which can't be had here: the SDK is an
// outside sign-in service, not rebuilt.
package com.facebook;

public enum HttpMethod {
    GET, POST
}
