// Stand-in for the Facebook SDK's com.facebook.FacebookException, which can't be had here: the SDK
// is an outside sign-in service, not rebuilt. The stand-in's sign-in never fails, so none is thrown.
package com.facebook;

public class FacebookException extends RuntimeException {
}
