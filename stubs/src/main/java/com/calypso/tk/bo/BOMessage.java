package com.calypso.tk.bo;

import com.calypso.tk.core.Action;
import com.calypso.tk.core.JDatetime;
import com.calypso.tk.core.Status;

import java.util.HashMap;

/**
 * Stand-in for Calypso's BOMessage (proprietary, served by no registry): a back-office message
 * that the DataServer stand-in keeps.
 */
public class BOMessage implements Cloneable {
    private long longId;
    private int version;
    private Action action;
    private Action subAction;
    private String addressMethod;
    private JDatetime creationDate;
    private String description;
    private String formatType;
    private String gateway;
    private String eventType;
    private String messageType;
    private Status status;
    private HashMap<String, String> attributes = new HashMap<String, String>();

    public long getLongId() {
        return longId;
    }

    public void setLongId(long longId) {
        this.longId = longId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setSubAction(Action subAction) {
        this.subAction = subAction;
    }

    public void setAddressMethod(String addressMethod) {
        this.addressMethod = addressMethod;
    }

    public void setCreationDate(JDatetime creationDate) {
        this.creationDate = creationDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object clone() {
        try {
            BOMessage copy = (BOMessage) super.clone();
            copy.attributes = (HashMap<String, String>) attributes.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "BOMessage [id=" + longId + ", version=" + version + ", action=" + action + ", subAction=" + subAction
                + ", status=" + status + ", messageType=" + messageType + ", gateway=" + gateway + ", eventType="
                + eventType + ", formatType=" + formatType + ", addressMethod=" + addressMethod + ", creationDate="
                + creationDate + ", description=" + description + "]";
    }
}
