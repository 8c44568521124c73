package com.q1.sdk.apm.perf.stream;

/**
 * Thrown when checkid authentication times out.
 */
final class AuthTimeoutException extends RuntimeException {
    AuthTimeoutException(String message) {
        super(message);
    }
}
