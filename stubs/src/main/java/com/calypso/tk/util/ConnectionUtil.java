package com.calypso.tk.util;

import com.calypso.tk.service.DSConnection;

/**
 * Stand-in for Calypso's ConnectionUtil (proprietary, served by no registry): connects the
 * application to the in-memory DataServer of the DSConnection stand-in, whatever the environment.
 */
public class ConnectionUtil {

    public static DSConnection connect(String appName, String envName) {
        return new DSConnection(appName);
    }
}
