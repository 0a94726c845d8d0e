package com.calypso.infra.authentication.userdetails;

/**
 * Stand-in for Calypso's CalypsoUserDetails (proprietary, served by no registry): who a
 * connection to the DataServer is.
 */
public class CalypsoUserDetails {
    private final String appName;
    private final String hostDetails;
    private final String serviceId;

    public CalypsoUserDetails(String appName, String hostDetails, String serviceId) {
        this.appName = appName;
        this.hostDetails = hostDetails;
        this.serviceId = serviceId;
    }

    public String getAppName() {
        return appName;
    }

    public String getHostDetails() {
        return hostDetails;
    }

    public String getServiceId() {
        return serviceId;
    }
}
