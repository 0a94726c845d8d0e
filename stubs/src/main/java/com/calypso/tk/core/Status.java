package com.calypso.tk.core;

/**
 * Stand-in for Calypso's Status (proprietary, served by no registry): the status of a new BOMessage.
 */
public enum Status {
    S_NONE
}
