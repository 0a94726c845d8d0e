/*
 * Records each incoming queue message in Calypso as a BOMessage plus an AdviceDocument that holds
 * the raw text. createMessage drives the sequence. It builds a new message and copies the
 * consumer's connection properties onto it through setMessageAttr. It stores the message with
 * save, attaches the payload with saveDocument, then stores the message again with ACK or NACK.
 * Because save returns a reloaded copy, later changes apply to the stored message. Save failures
 * surface as RuntimeException, except a failed document save, which becomes a NACK.
 */
package com.telbedex.integrations.process;

import com.telbedex.integrations.consumer.BTGIBMMQConsumer;
import com.calypso.infra.util.Util;
import com.calypso.tk.bo.BOMessage;
import com.calypso.tk.bo.document.AdviceDocument;
import com.calypso.tk.core.Action;
import com.calypso.tk.core.CalypsoServiceException;
import com.calypso.tk.core.JDatetime;
import com.calypso.tk.core.Log;
import com.calypso.tk.core.Status;
import com.calypso.tk.service.DSConnection;

public class BTGListenerMessageIntegration {

    /**
     * Keys read from the consumer's properties and copied onto the message as attributes of the
     * same name; BTG_USER and BTG_PASSWD are read but stored under other attribute names.
     */
    public static final String CAL_SENDPARTY_INP_QUEUE_ACK_TYPE = "CAL.SENDPARTY.INP.queue.ackType";
    public static final String CAL_SENDPARTY_INP_QUEUE_TRANSACTED = "CAL.SENDPARTY.INP.queue.transacted";
    public static final String CAL_SENDPARTY_INP_QUEUE_PERSIST = "CAL.SENDPARTY.INP.queue.persist";
    public static final String JMS_MODETYPECLASS = "jms.modetypeclass";
    public static final String INPUT_QUEUE_NAME = "input.queue.name";
    public static final String BTG_PASSWD = "btg.passwd";
    public static final String BTG_USER = "btg.user";
    public static final String JMS_QUEUE_CHANNEL = "jms.queue.channel";
    public static final String JMS_QUEUE_MANAGER = "jms.queue.manager";
    public static final String JMS_PORT = "jms.port";
    public static final String JMS_HOST = "jms.host";
    /**
     * Fixed values that createMessage writes into every message it builds.
     */
    public static final String ADDRESS_METHOD = "IBMMQ";
    public static final String ADDRESS_METHOD_SAG = "SAG";
    public static final String ADDRESS_METHOD_ACIS = "ACIS";
    public static final String SYSTEM_SAG = "SAG";
    public static final String SYSTEM_ACIS = "ACIS";
    public static final String MESSAGE_TYPE = "BTG_CLIENT_MESSAGE";
    public static final String GATEWAY = "BTGClients";
    public static final String DESCRIPTION = "Mensagens recebidas por meio de Cliente Calypso";
    public static final String FORMAT_TYPE = "XML";


    /**
     * Needs a consumer whose process name is non-null; messageInternalServiceOK is the caller's
     * verdict on internal processing and only chooses between ACK and NACK.
     */
    public void createMessage(BTGIBMMQConsumer consumer, String jmsMessage, boolean messageInternalServiceOK) {
        Log.info(Log.CALYPSOX, String.format("MessageRedundancy.createMessage[%s],[%s],[%s]", consumer, jmsMessage,
                messageInternalServiceOK));
        BOMessage message = new BOMessage();
        message.setAction(Action.NEW);
        message.setAddressMethod(ADDRESS_METHOD);
        message.setCreationDate(new JDatetime());
        message.setDescription(DESCRIPTION);
        message.setFormatType(FORMAT_TYPE);
        message.setGateway(GATEWAY);
        String processName = consumer.getProcessName();
        // Event type is cut to at most 32 characters: a 40-character process name keeps its first
        // 32, and a 10-character one is used whole.
        message.setEventType(processName.substring(0, processName.length() > 32 ? 32 : processName.length()));
        message.setMessageType(MESSAGE_TYPE);
        message.setStatus(Status.S_NONE);
        message.setSubAction(Action.NEW);
        // Attributes are set before the first save so they are stored with the new message.
        setMessageAttr(message, consumer);
        // Reassigned because save returns a reloaded copy with the id given on storage, which both
        // saveDocument and the second save depend on.
        message = save(message);

        Log.info(Log.CALYPSOX, String.format("MessageRedundancy.createMessage Step1[%s]", message.getLongId()));

        AdviceDocument document = saveDocument(jmsMessage, message);

        Log.info(Log.CALYPSOX, String.format("MessageRedundancy.createMessage Step2[%s],[%s]", message.getLongId(), document));
        // ACK only when the caller reported success and the document was stored; a null document
        // means saveDocument has already saved a NACK.
        if (messageInternalServiceOK && document != null) {
            message.setAction(Action.ACK);
        } else {
            message.setAction(Action.NACK);
        }

        Log.info(Log.CALYPSOX, String.format("MessageRedundancy.createMessage Step3[%s],[%s],[%s]", message.getLongId(), message.getVersion(), message.getAction().toString()));

        // Second save records the outcome on the same stored message; the copy it returns is not
        // used.
        save(message);
    }

    /**
     * Wraps the raw text in an AdviceDocument tied to the saved message; on a Calypso service
     * error it saves the message as NACK and returns null instead of throwing.
     */
    protected AdviceDocument saveDocument(String jmsItem, BOMessage boMessage) {

        AdviceDocument document = new AdviceDocument(boMessage, new JDatetime());
        document.setDocument(new StringBuffer(jmsItem));

        // Saves the document
        try {
            DSConnection.getDefault().getRemoteBackOffice().save(document);
        } catch (CalypsoServiceException e) {
            document = null;
            saveMessageError(boMessage);
        }

        return document;
    }

    /**
     * A failure to store the NACK is not swallowed: it is wrapped in RuntimeException and escapes
     * through saveDocument and createMessage.
     */
    protected void saveMessageError(BOMessage boMessage) {
        Log.error(Log.CALYPSOX, String.format("MessageRedundancy.saveMessageError[%s]", boMessage.getLongId()));
        Action action = Action.NACK;
        try {
            // Saves the message with the NACK action
            boMessage.setAction(action);
            DSConnection.getDefault().getRemoteBackOffice().save(boMessage, 0, null);
        } catch (CalypsoServiceException e1) {
            Log.error(Log.CALYPSOX, String.format("MessageRedundancy.saveMessageError[%s],[%s]", boMessage.getLongId(), action));
            throw new RuntimeException(e1);
        }
    }

    /**
     * Saves through the remote back office, then fetches the stored message by the returned id and
     * clones it, so the caller gets the server's copy rather than the object it passed in. Any
     * exception, including one from the fetch, is rethrown as RuntimeException, which stops
     * createMessage before any document is saved.
     */
    protected BOMessage save(BOMessage message) {
        Log.debug(Log.CALYPSOX, String.format("MessageRedundancy.save[%s]", message));
        try {
            long messageId = DSConnection.getDefault().getRemoteBackOffice().save(message, 0, null);
            Log.info(Log.CALYPSOX, String.format("MessageRedundancy.save Mensagem salva com sucesso: messageId[%s]", messageId));
            return (BOMessage) DSConnection.getDefault().getRemoteBackOffice().getMessage(messageId).clone();
        } catch (Exception e) {
            Log.error(Log.CALYPSOX, String.format("MessageRedundancy.save Ocorreu um erro ao salvar a mensagem[%s]", message));
            throw new RuntimeException(e);
        }
    }


    /**
     * Copies the listed consumer properties onto the message as they are, nulls included. The
     * password never reaches the attributes or the log: the attribute holds "****" when a password
     * is set, and the log line only shows whether it is empty.
     */
    public void setMessageAttr(BOMessage message, BTGIBMMQConsumer consumer){
        String hostName = consumer.getProperty(BTGListenerMessageIntegration.JMS_HOST);
        String port = consumer.getProperty(BTGListenerMessageIntegration.JMS_PORT);
        String queueManager = consumer.getProperty(BTGListenerMessageIntegration.JMS_QUEUE_MANAGER);
        String channel = consumer.getProperty(BTGListenerMessageIntegration.JMS_QUEUE_CHANNEL);
        String btgu = consumer.getProperty(BTGListenerMessageIntegration.BTG_USER);
        String btgp = consumer.getProperty(BTGListenerMessageIntegration.BTG_PASSWD);
        String queue = consumer.getProperty(BTGListenerMessageIntegration.INPUT_QUEUE_NAME);
        String modetypeclass = consumer.getProperty(BTGListenerMessageIntegration.JMS_MODETYPECLASS);
        String calPersist = consumer.getProperty(BTGListenerMessageIntegration.CAL_SENDPARTY_INP_QUEUE_PERSIST);
        String calTransacted = consumer.getProperty(BTGListenerMessageIntegration.CAL_SENDPARTY_INP_QUEUE_TRANSACTED);
        String calAckType = consumer.getProperty(BTGListenerMessageIntegration.CAL_SENDPARTY_INP_QUEUE_ACK_TYPE);

        Log.info(Log.CALYPSOX, String.format("MessageRedundancy.setMessageAttr[%s],[%s],[%s],[%s],[%s],[%s],[%s],[%s],[%s],[%s],[%s]",hostName,port,queueManager,channel,btgu,Util.isEmpty(btgp),queue,modetypeclass,calPersist,calTransacted,calAckType));

        message.setAttribute(JMS_HOST, hostName);
        message.setAttribute(JMS_PORT, port);
        message.setAttribute(JMS_QUEUE_MANAGER, queueManager);
        message.setAttribute(JMS_QUEUE_CHANNEL, channel);
        message.setAttribute("message.btgu", btgu);
        message.setAttribute("message.btgp", btgp == null ? null : "****");
        message.setAttribute(INPUT_QUEUE_NAME, queue);
        message.setAttribute(JMS_MODETYPECLASS, modetypeclass);
        message.setAttribute(CAL_SENDPARTY_INP_QUEUE_PERSIST, calPersist);
        message.setAttribute(CAL_SENDPARTY_INP_QUEUE_TRANSACTED, calTransacted);
        message.setAttribute(CAL_SENDPARTY_INP_QUEUE_ACK_TYPE, calAckType);
    }
}
