/*
 * Unchecked exception that offers the four standard RuntimeException constructors, each passing
 * its message and cause through unchanged, so code that throws it needs no throws clause.
 */
package com.renvivex.library.push.common;

/**
 * Wraps exceptions thrown by using the Reflect API
 *
 */
@SuppressWarnings("serial")
class ReflectException extends RuntimeException {

    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReflectException() {
        super();
    }

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
