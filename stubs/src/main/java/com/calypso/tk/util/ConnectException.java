package com.calypso.tk.util;

/**
 * Stand-in for Calypso's ConnectException (proprietary, served by no registry).
 */
public class ConnectException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnectException(String message) {
        super(message);
    }
}
