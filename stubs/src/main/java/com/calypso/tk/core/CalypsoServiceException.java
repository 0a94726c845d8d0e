package com.calypso.tk.core;

/**
 * Stand-in for Calypso's CalypsoServiceException (proprietary, served by no registry):
 * what a DataServer call may throw.
 */
public class CalypsoServiceException extends Exception {
    private static final long serialVersionUID = 1L;
}
