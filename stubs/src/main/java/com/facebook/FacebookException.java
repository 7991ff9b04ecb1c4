// Stand-in for the Facebook SDK (com.facebook): not the vendor's code.
package com.facebook;

/**
 * An error reported to a {@link FacebookCallback}.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
