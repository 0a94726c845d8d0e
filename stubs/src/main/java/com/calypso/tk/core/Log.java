package com.calypso.tk.core;

import org.apache.log4j.Logger;

/**
 * Stand-in for Calypso's Log (proprietary, served by no registry): forwards each
 * call to the log4j logger named by its category.
 */
public class Log {
    public static final String CALYPSOX = "CALYPSOX";

    public static void system(String category, String message) {
        Logger.getLogger(category).info(message);
    }

    public static void info(String category, String message) {
        Logger.getLogger(category).info(message);
    }

    public static void debug(String category, String message) {
        Logger.getLogger(category).debug(message);
    }

    public static void error(String category, String message) {
        Logger.getLogger(category).error(message);
    }

    public static void error(String category, String message, Throwable throwable) {
        Logger.getLogger(category).error(message, throwable);
    }

    public static void error(String message, Throwable throwable) {
        Logger.getLogger(CALYPSOX).error(message, throwable);
    }
}
