/*
 * Checked exception that carries a message and its cause; IProcess.process declares it.
 */
package com.telbedex.integrations.exception;

public class ProcessException extends Exception {
    private static final long serialVersionUID = -8104312120709031455L;

    public ProcessException(String message, Throwable th) {
        super(message, th);
    }
}
