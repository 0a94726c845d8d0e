/*
 * Consumes text messages from an IBM MQ queue in an endless loop and hands each one to the
 * IProcess chosen by the processIBMMQ property, then records the outcome through
 * BTGListenerMessageIntegration. Each pass of process builds a client-mode connection factory,
 * connection, CLIENT_ACKNOWLEDGE session and receiver from the jms.* and btg.* properties, then
 * drains messages via receive. Afterwards it closes the JMS objects and logs out of the Calypso
 * DataServer, sleeps ten seconds and starts again. Before each message the DataServer connection
 * is checked and, if needed, re-established through calypsoConnect, which retries every ten
 * seconds.
 */
package com.telbedex.integrations.consumer;

import com.telbedex.integrations.exception.ProcessException;
import com.telbedex.integrations.factory.ProcessMQFactory;
import com.telbedex.integrations.process.BTGListenerMessageIntegration;
import com.telbedex.integrations.process.IProcess;
import com.calypso.infra.authentication.userdetails.CalypsoUserDetails;
import com.calypso.tk.core.Log;
import com.calypso.tk.service.DSConnection;
import com.calypso.tk.util.ConnectException;
import com.calypso.tk.util.ConnectionUtil;
import com.ibm.mq.jms.MQQueue;
import com.ibm.mq.jms.MQQueueConnection;
import com.ibm.mq.jms.MQQueueConnectionFactory;
import com.ibm.mq.jms.MQQueueReceiver;
import com.ibm.mq.jms.MQQueueSession;
import com.ibm.msg.client.wmq.WMQConstants;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

public class BTGIBMMQConsumer {
	
	private String envName;
	/**
	 * Epoch millis of the last calypsoConnect attempt; it starts at 0, so the first reloadTime
	 * call always reports a gap of over an hour.
	 */
	private long lastConnection = 0;
	private Properties properties;
	private String processName;
	private IProcess processIBMMQ;
	
	/**
	 * Receives each processed message text with its success flag; createMessage is also given this
	 * consumer.
	 */
	protected BTGListenerMessageIntegration integration;
	
	public BTGIBMMQConsumer(Properties properties, String envName, String processName) {
		this.processName = processName;
		this.properties = properties;
		this.envName = envName;
		
		initialize();
	}
	
	/**
	 * Called from the constructor, so a missing processIBMMQ property or a name the factory cannot
	 * resolve makes construction fail with a RuntimeException.
	 */
	protected void initialize() {
		String processIBMMQName = properties.getProperty("processIBMMQ");
		
		integration = new BTGListenerMessageIntegration();
		processIBMMQ = ProcessMQFactory.getProcessIBMMQ(processIBMMQName);
		
		if(processIBMMQName == null || processIBMMQ == null)
			throw new RuntimeException(String.format("Nao foi possivivel criar o processIBMMQ[%s]",processIBMMQName));
	}
	
	public void process() throws ConnectException, JMSException {
		while(true)
			process(true);
	}
	
	/**
	 * One connect-receive-close cycle; any exception during setup or receiving is logged and
	 * swallowed, so only the finally cleanup and the optional 10-second pause follow.
	 */
	protected void process(boolean isRecursive) throws ConnectException, JMSException {
		Log.system(Log.CALYPSOX,String.format("E X E C U T A N D O     P R O C E S S . . .     isRecursive[%s]",isRecursive));
		
		MQQueueConnectionFactory connectionFactory = null;
		MQQueueConnection connection = null;
		MQQueueSession session = null;
		MQQueue queue = null;
		MQQueueReceiver receiver = null;
		
		try {
			connectionFactory = getMQQueueConnectionFactory();
			
			connection = getMQQueueConnection(connectionFactory);
			session = getMQQueueSession(connection);
			queue = getMQQueue(session);
			receiver = getMQQueueReceiver(session,queue);
			
			// Delivery to the receiver begins only once the connection is started.
			connection.start();
			
			receive(receiver);
		} catch (Exception e) {
			Log.error(Log.CALYPSOX,String.format("Ocorreu um erro durante o processamento das mensagens. MQQueueConnectionFactory[%s], MQQueueConnection[%s], MQQueueSession[%s], MQQueue[%s], MQQueueReceiver[%s],",
					connectionFactory,connection,session,queue,receiver), e);
		}finally {
			// Runs on both success and failure, so every cycle ends logged out of the DataServer
			// and the next message reconnects through checkCalypsoConnection.
			closeAndLogout(connection, session, receiver);
		}
		
		if(isRecursive) {
			sleep(10, "process");
		}
	}

	/**
	 * Close failures are caught here so that a JMS error never prevents the DataServer logout.
	 */
	protected void closeAndLogout(MQQueueConnection connection, MQQueueSession session, MQQueueReceiver receiver) {
		try {
			close(connection, session, receiver);
		} catch (Exception e) {
			Log.error(Log.CALYPSOX,"Ocorreu um erro ao fechar as conexoes", e);
		}
		
		logoutDataServer();
	}

	protected void logoutDataServer() {
		try {
			DSConnection.getDefault();
			DSConnection.logout();
		} catch (Exception e) {
			Log.error(Log.CALYPSOX,"Ocorreu um erro ao fazer logout no calypso", e);
		}
	}
	
	/**
	 * Closes in reverse order of creation; if one close throws, the later ones are skipped and the
	 * exception reaches closeAndLogout.
	 */
	protected void close(MQQueueConnection connection, MQQueueSession session, MQQueueReceiver receiver) throws JMSException {
		if(receiver != null)
			receiver.close();
		if(session != null)
			session.close();
		if(connection != null)
			connection.close();
	}
	
	/**
	 * Starts with an empty string and stops only when processMessage returns null, which happens
	 * when a received message's text is null; a JMSException leaves the loop by propagating to
	 * process.
	 */
	protected void receive(MQQueueReceiver receiver) throws JMSException {
		for(String resMessage="";resMessage != null;) {
			resMessage = processMessage(receiver, resMessage);
		}
	}

	protected String processMessage(MQQueueReceiver receiver, String resMessage) throws JMSException {
		TextMessage receivedMessage = null;
		try {
			// receive() with no timeout blocks until a message arrives; a null result leaves
			// resMessage at its previous value, so the loop keeps going.
			receivedMessage = (TextMessage)receiver.receive();
			
			if(receivedMessage != null) {
				// Done before processing so the handler works against a live DataServer
				// connection.
				checkCalypsoConnection();
				
				resMessage = receivedMessage.getText();
				
				boolean success = processIBMMQ.process(resMessage);
				
				integration.createMessage(this, resMessage, success);
				
				// Under CLIENT_ACKNOWLEDGE the message is acknowledged only after processing and
				// recording both returned; a ProcessException skips this line.
				receivedMessage.acknowledge();
			}
		} catch (JMSException e) {
			Log.error(Log.CALYPSOX,"Ocorreu um erro no recebimento da mensagem",e);
			throw e;
		} catch (ProcessException e) {
			Log.error(Log.CALYPSOX,resMessage);
			Log.error(Log.CALYPSOX,receivedMessage != null ? receivedMessage.toString() : "is null");
			
			Log.error(Log.CALYPSOX,"Ocorreu um erro no processamento da mensagem",e);
		}
		
		return resMessage;
	}

	/**
	 * Any exception from the status probe is taken as a lost connection: the session is logged out
	 * and calypsoConnect blocks until a new one is made.
	 */
	protected void checkCalypsoConnection() {
		try {
			DSConnection.getDefault().isApplicationRunning("DataServer");
		} catch (Exception e) {
			logoutDataServer();
			
			calypsoConnect(envName);
		}
	}
	
	protected MQQueue getMQQueue(MQQueueSession session) throws JMSException {
		MQQueue queue = (MQQueue) session.createQueue(properties.getProperty("input.queue.name"));
		
		Log.debug(Log.CALYPSOX,"MQQueue: "+ queue.toString());
		
		return queue;
	}
	
	protected MQQueueReceiver getMQQueueReceiver(MQQueueSession session, MQQueue queue) throws JMSException {
		MQQueueReceiver receiver = (MQQueueReceiver)session.createReceiver(queue);
		
		Log.debug(Log.CALYPSOX,"MQQueueReceiver: "+ receiver.toString());
		
		return receiver;
	}
	
	protected MQQueueSession getMQQueueSession(MQQueueConnection connection) throws JMSException {
		// Non-transacted session with client acknowledgement, so messages count as consumed only
		// when processMessage calls acknowledge.
		MQQueueSession session = (MQQueueSession) connection.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
		
		Log.debug(Log.CALYPSOX,"MQQueueSession: "+ session.toString());
		
		return session;
	}
	
	protected MQQueueConnection getMQQueueConnection(MQQueueConnectionFactory cf) throws JMSException {
		String btgUser = properties.getProperty("btg.user");
		String btgPasswd = properties.getProperty("btg.passwd");
		
		
		MQQueueConnection connection = (MQQueueConnection) cf.createQueueConnection(btgUser, btgPasswd);
		
		// Logs only whether a password is set, as a boolean, never its value.
		Log.debug(Log.CALYPSOX,String.format("MQQueueConnection:[%s], [%s], [%s]",connection.toString(),btgUser, !(btgPasswd == null || btgPasswd.isEmpty())));
		
		return connection;
	}

	public void createCalypsoConnection() throws ConnectException, RemoteException {
		calypsoConnect(envName);
		
		validateConnection();
	}

	/**
	 * Counts connected DataServer clients whose app name equals getAppName ignoring case; more
	 * than one, e.g. two entries named IBMMQConsumer-X, throws a ConnectException listing each
	 * one's host details and service id.
	 */
	public void validateConnection() throws RemoteException, ConnectException {
		Collection<CalypsoUserDetails> clients = DSConnection.getDefault().getConnectedClients();
		
		Iterator<CalypsoUserDetails> ite = clients.iterator();
		
		Collection<CalypsoUserDetails> connecteds = new Vector<CalypsoUserDetails>();
		
		String appName = getAppName();
		
		while(ite.hasNext()) {
			CalypsoUserDetails detail = ite.next();
			
			if(detail.getAppName().equalsIgnoreCase(appName))
				connecteds.add(detail);
		}
		
		if(connecteds.size() > 1) {
			Iterator<CalypsoUserDetails> iterator = connecteds.iterator();
			
			StringBuilder message = new StringBuilder("JÃ¡ existe um processamento lendo da fila[");
			
			message.append(getAppName()).append("] - ");
			
			while(iterator.hasNext()) {
				CalypsoUserDetails detail = iterator.next();
				
				message.append("HostDetails[").append(detail.getHostDetails()).append("]");
				message.append("ServiceId[").append(detail.getServiceId()).append("]");
				
				if(iterator.hasNext())
					message.append(",");
			}
			
			throw new ConnectException(message.toString());
		}
	}

	public DSConnection calypsoConnect(String envName) {
		// Retries forever with a 10-second pause after each failure, so the caller blocks until
		// ConnectionUtil.connect succeeds.
		while(true) {
			try {
				reloadTime();

				return ConnectionUtil.connect(getAppName(), envName);
			} catch (Exception e) {
				Log.error(Log.CALYPSOX, String.format("calypsoConnect error AppName[%s], envName[%s]",getAppName(),envName), e);

				sleep(10, "calypsoConnect");
			}
		}
	}
	
	public void reloadTime() {
		long newTime = new Date().getTime();
		
		// Minutes since the previous call: e.g. calls 5,400,000 ms apart give 90.0, which exceeds
		// 60 and is logged.
		double duration = ((newTime - lastConnection) / 1000.0 / 60.0);
		
		if(duration > 60) {
			Log.info(Log.CALYPSOX, String.format("Ultima atualizacao quando superior a uma hora Minutos[%s]", duration));
		}
		
		lastConnection = newTime;
	}
	
	public void sleep(int seconds, String methodName) {
		try {
			// For example, 10 seconds becomes 10,000 ms; an interrupt is logged and the method
			// returns early.
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {
			Log.error(Log.CALYPSOX, String.format("sleep error time[%s], methodName[%s]",seconds, methodName), e);
		}
	}

	public String getAppName() {
		// Used both as the DataServer login name and as the name validateConnection matches other
		// clients against.
		return "IBMMQConsumer-"+processName;
	}
	
	public MQQueueConnectionFactory getMQQueueConnectionFactory() throws JMSException {
		MQQueueConnectionFactory cf = new MQQueueConnectionFactory();
		
		cf.setHostName(properties.getProperty("jms.host"));
		// A missing or non-numeric jms.port makes Integer.valueOf throw NumberFormatException,
		// which process logs like any other setup failure.
		cf.setPort(Integer.valueOf(properties.getProperty("jms.port")));
		cf.setQueueManager(properties.getProperty("jms.queue.manager"));
		cf.setChannel(properties.getProperty("jms.queue.channel"));
		// Client mode connects over the network through the host, port and channel set above.
		cf.setIntProperty(WMQConstants.WMQ_CONNECTION_MODE, WMQConstants.WMQ_CM_CLIENT);

		Log.debug(Log.CALYPSOX,"MQQueueConnectionFactory: "+ cf.toString());
		
		return cf;
	}

	public String getEnvName() {
		return envName;
	}

	public Properties getProperties() {
		return properties;
	}
	
	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public String getProcessName() {
		return processName;
	}
	
	protected IProcess getProcessIBMMQ() {
		return processIBMMQ;
	}

	@Override
	public String toString() {
		return "BTGIBMMQConsumer [envName=" + envName + ", lastConnection=" + lastConnection + ", processName="
				+ processName + ", processIBMMQ=" + processIBMMQ + "]";
	}
}
