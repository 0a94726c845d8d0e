package com.calypso.infra.util;

/**
 * Stand-in for Calypso's Util (proprietary, served by no registry).
 */
public class Util {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
