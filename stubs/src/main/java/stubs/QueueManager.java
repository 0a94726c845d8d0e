package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * Stand-in for the IBM MQ queue manager (none can be had here): a non-persistent ActiveMQ broker on
 * tcp://localhost:PORT that puts each line read from standard input on QUEUE as a text message,
 * and runs until it is stopped. Usage: QueueManager PORT QUEUE
 */
public class QueueManager {

    public static void main(String[] args) throws Exception {
        String url = "tcp://localhost:" + args[0];
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector(url);
        broker.start();
        System.out.println("QueueManager em " + url + ", fila " + args[1] + ": uma mensagem por linha");

        Connection connection = new ActiveMQConnectionFactory(url).createConnection();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageProducer producer = session.createProducer(session.createQueue(args[1]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            producer.send(session.createTextMessage(line));
        }
        connection.close();
        broker.waitUntilStopped();
    }
}
