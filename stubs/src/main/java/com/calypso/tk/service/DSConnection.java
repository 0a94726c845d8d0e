package com.calypso.tk.service;

import com.calypso.infra.authentication.userdetails.CalypsoUserDetails;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Calypso's DSConnection (proprietary, served by no registry): a connection to a
 * DataServer that runs in this JVM and keeps what is saved in memory, across logout and reconnect.
 */
public class DSConnection {
    private static final List<DSConnection> connections = new ArrayList<DSConnection>();
    private static final RemoteBackOffice backOffice = new RemoteBackOffice();
    private static DSConnection defaultConnection;
    private static int lastServiceId = 0;

    private final CalypsoUserDetails userDetails;

    public DSConnection(String appName) {
        synchronized (connections) {
            userDetails = new CalypsoUserDetails(appName, ManagementFactory.getRuntimeMXBean().getName(),
                    String.valueOf(++lastServiceId));
            connections.add(this);
            defaultConnection = this;
        }
    }

    public static DSConnection getDefault() {
        synchronized (connections) {
            return defaultConnection;
        }
    }

    public static void logout() {
        synchronized (connections) {
            connections.remove(defaultConnection);
            defaultConnection = null;
        }
    }

    public boolean isApplicationRunning(String appName) {
        for (CalypsoUserDetails client : getConnectedClients()) {
            if (client.getAppName().equals(appName)) {
                return true;
            }
        }
        return "DataServer".equals(appName);
    }

    public Collection<CalypsoUserDetails> getConnectedClients() {
        synchronized (connections) {
            List<CalypsoUserDetails> clients = new ArrayList<CalypsoUserDetails>();
            for (DSConnection connection : connections) {
                clients.add(connection.userDetails);
            }
            return clients;
        }
    }

    public RemoteBackOffice getRemoteBackOffice() {
        return backOffice;
    }
}
