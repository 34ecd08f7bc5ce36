package com.facebook;

/** Stand-in for the Facebook SDK's error type (facebook-core, not served). */
public class FacebookException extends RuntimeException {
}
