package com.calypso.tk.core;

/**
 * Stand-in for Calypso's Action (proprietary, served by no registry): the actions a BOMessage takes.
 */
public enum Action {
    NEW, ACK, NACK
}
