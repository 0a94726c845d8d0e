package com.calypso.tk.core;

import java.util.Date;

/**
 * Stand-in for Calypso's JDatetime (proprietary, served by no registry): a date and time, now when new.
 */
public class JDatetime extends Date {
    private static final long serialVersionUID = 1L;
}
