package com.telbedex.integrations.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telbedex.integrations.consumer.BTGIBMMQConsumer;
import com.telbedex.integrations.process.BTGListenerMessageIntegration;
import com.telbedex.util.PanoramaUtil;
import com.calypso.tk.bo.BOMessage;
import com.calypso.tk.core.Action;
import com.calypso.tk.service.DSConnection;
import com.calypso.tk.service.RemoteBackOffice;
import com.calypso.tk.util.ConnectException;
import com.ibm.mq.jms.MQQueueConnectionFactory;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

public class StartIBMMQConsumerTest {
    private static final StringWriter log = new StringWriter();
    private static final Properties properties = PanoramaUtil.loadProperties("ibmmq");
    private static final String url = "tcp://localhost:" + properties.getProperty("jms.port");

    @BeforeClass
    public static void startQueueManager() throws Exception {
        Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector(url);
        broker.start();
    }

    @Test
    public void recordsEachAcceptedMessageInCalypso() throws Exception {
        Thread consumer = new Thread(() -> new StartIBMMQConsumer().start(new String[] { "-env", "test", "-propFileName", "ibmmq" }));
        consumer.setDaemon(true);
        consumer.start();
        for (int i = 0; i < 300 && !running("IBMMQConsumer-ibmmq"); i++) {
            Thread.sleep(100);
        }
        assertTrue(running("IBMMQConsumer-ibmmq"));

        Connection connection = new ActiveMQConnectionFactory(url).createConnection();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageProducer producer = session.createProducer(session.createQueue(properties.getProperty("input.queue.name")));
        // an external entity is left unread, and the message still accepted
        for (String text : new String[] { "<client id=\"1\"/>", "<client id=", "<client id=\"2\"/>",
                "<!DOCTYPE client [<!ENTITY id SYSTEM \"file:///no/such/file\">]><client>&id;</client>" }) {
            producer.send(session.createTextMessage(text));
        }
        connection.close();

        for (int i = 0; i < 300 && recorded("ibmmq").stream().filter(m -> m.getAction() == Action.ACK).count() < 3; i++) {
            Thread.sleep(100);
        }
        List<BOMessage> recorded = recorded("ibmmq");
        assertEquals(3, recorded.size());
        for (BOMessage message : recorded) {
            assertEquals(Action.ACK, message.getAction());
            assertEquals("BTG.CLIENT.IN", message.getAttribute(BTGListenerMessageIntegration.INPUT_QUEUE_NAME));
            assertEquals("localhost", message.getAttribute(BTGListenerMessageIntegration.JMS_HOST));
            assertEquals("1414", message.getAttribute(BTGListenerMessageIntegration.JMS_PORT));
            assertEquals("****", message.getAttribute("message.btgp"));
        }
        assertTrue(log.toString().contains("Ocorreu um erro no processamento da mensagem"));
    }

    @Test
    public void aMessageThatCalypsoFailsToRecordStaysOnTheQueue() throws Exception {
        Properties retry = (Properties) properties.clone();
        retry.setProperty(BTGListenerMessageIntegration.INPUT_QUEUE_NAME, "BTG.CLIENT.RETRY");
        Connection connection = new ActiveMQConnectionFactory(url).createConnection();
        connection.start();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Queue queue = session.createQueue("BTG.CLIENT.RETRY");
        session.createProducer(queue).send(session.createTextMessage("<client id=\"4\"/>"));
        BTGIBMMQConsumer consumer = new BTGIBMMQConsumer(retry, "test", "retry") {
            {
                integration = new BTGListenerMessageIntegration() {
                    @Override
                    public void createMessage(BTGIBMMQConsumer consumer, String jmsMessage, boolean messageInternalServiceOK) {
                        throw new IllegalStateException("Calypso fora do ar");
                    }
                };
            }

            @Override
            public void sleep(int seconds, String methodName) {
                throw new IllegalStateException(methodName);
            }
        };
        assertThrows(IllegalStateException.class, consumer::process);
        TextMessage message = (TextMessage) session.createConsumer(queue).receive(5000);
        connection.close();
        assertEquals("<client id=\"4\"/>", message.getText());
    }

    @Test
    public void retriesWithoutDeepeningTheStack() {
        List<Integer> depths = new ArrayList<Integer>();
        BTGIBMMQConsumer consumer = new BTGIBMMQConsumer(properties, "test", "depth") {
            @Override
            public void reloadTime() {
                if (depths.size() < 3)
                    throw new IllegalStateException("Calypso fora do ar");
            }

            @Override
            public MQQueueConnectionFactory getMQQueueConnectionFactory() throws JMSException {
                throw new JMSException("fila fora do ar");
            }

            @Override
            public void sleep(int seconds, String methodName) {
                depths.add(Thread.currentThread().getStackTrace().length);
                if (depths.size() == 6)
                    throw new IllegalStateException(methodName);
            }
        };
        consumer.calypsoConnect("test");
        assertThrows(IllegalStateException.class, consumer::process);
        assertEquals(Arrays.asList(depths.get(0), depths.get(0), depths.get(0), depths.get(3), depths.get(3), depths.get(3)), depths);
    }

    @Test
    public void refusesASecondReaderOfTheSameQueue() throws Exception {
        new BTGIBMMQConsumer(properties, "test", "dup").createCalypsoConnection();
        ConnectException e = assertThrows(ConnectException.class,
                () -> new BTGIBMMQConsumer(properties, "test", "dup").createCalypsoConnection());
        assertTrue(e.getMessage().contains("[IBMMQConsumer-dup]"));
    }

    @Test
    public void recordsARefusedMessageAsNack() throws Exception {
        BTGIBMMQConsumer consumer = new BTGIBMMQConsumer(properties, "test", "nack");
        consumer.createCalypsoConnection();
        new BTGListenerMessageIntegration().createMessage(consumer, "<client id=\"3\"/>", false);
        List<BOMessage> recorded = recorded("nack");
        assertEquals(1, recorded.size());
        assertEquals(Action.NACK, recorded.get(0).getAction());
    }

    @Test
    public void settingsWithoutAProcessFailToCreateTheConsumer() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new BTGIBMMQConsumer(new Properties(), "test", "none"));
        assertTrue(e.getMessage().contains("processIBMMQ[null]"));
        Properties misspelled = new Properties();
        misspelled.setProperty("processIBMMQ", "BTGClientMesageProcess");
        e = assertThrows(RuntimeException.class, () -> new BTGIBMMQConsumer(misspelled, "test", "none"));
        assertTrue(e.getMessage().contains("processIBMMQ[BTGClientMesageProcess]"));
    }

    private static boolean running(String appName) {
        DSConnection connection = DSConnection.getDefault();
        return connection != null && connection.isApplicationRunning(appName);
    }

    private static List<BOMessage> recorded(String eventType) throws Exception {
        RemoteBackOffice backOffice = DSConnection.getDefault().getRemoteBackOffice();
        List<BOMessage> recorded = new ArrayList<BOMessage>();
        BOMessage message;
        for (long id = 1; (message = backOffice.getMessage(id)) != null; id++) {
            if (eventType.equals(message.getEventType())) {
                recorded.add(message);
            }
        }
        return recorded;
    }
}
