package com.calypso.tk.service;

import com.calypso.tk.bo.BOMessage;
import com.calypso.tk.bo.document.AdviceDocument;
import com.calypso.tk.core.CalypsoServiceException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Calypso's RemoteBackOffice (proprietary, served by no registry): the back office
 * of the in-memory DataServer, one store for the JVM.
 */
public class RemoteBackOffice {
    private final Map<Long, BOMessage> messages = new HashMap<Long, BOMessage>();
    private final Map<Long, AdviceDocument> documents = new HashMap<Long, AdviceDocument>();
    private long lastId = 0;

    public synchronized long save(BOMessage message, long tradeId, String engineName) throws CalypsoServiceException {
        BOMessage saved = (BOMessage) message.clone();
        if (saved.getLongId() == 0) {
            saved.setLongId(++lastId);
        }
        saved.setVersion(saved.getVersion() + 1);
        messages.put(saved.getLongId(), saved);
        return saved.getLongId();
    }

    public synchronized BOMessage getMessage(long id) throws CalypsoServiceException {
        return messages.get(id);
    }

    public synchronized void save(AdviceDocument document) throws CalypsoServiceException {
        documents.put(document.getMessageId(), document);
    }
}
