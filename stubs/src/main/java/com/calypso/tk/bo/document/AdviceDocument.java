package com.calypso.tk.bo.document;

import com.calypso.tk.bo.BOMessage;
import com.calypso.tk.core.JDatetime;

/**
 * Stand-in for Calypso's AdviceDocument (proprietary, served by no registry): the text of a
 * BOMessage, saved in the DataServer stand-in under the message's id.
 */
public class AdviceDocument {
    private final long messageId;
    private final JDatetime datetime;
    private StringBuffer document;

    public AdviceDocument(BOMessage message, JDatetime datetime) {
        this.messageId = message.getLongId();
        this.datetime = datetime;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setDocument(StringBuffer document) {
        this.document = document;
    }

    @Override
    public String toString() {
        return "AdviceDocument [messageId=" + messageId + ", datetime=" + datetime + ", document=" + document + "]";
    }
}
