/*
 * Receives RabbitMQ deliveries as a DefaultConsumer and passes each non-empty body, decoded to a
 * string, to the IProcess chosen by the processRabbitMQ property. A delivery is acknowledged on
 * its own only when processing returns true; a false result or any exception just logs and leaves
 * it unacknowledged.
 */
package com.telbedex.integrations.consumer;

import com.telbedex.integrations.exception.ProcessException;
import com.telbedex.integrations.factory.ProcessMQFactory;
import com.telbedex.integrations.process.IProcess;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class BTGRabbitMQConsumer extends DefaultConsumer {
private static final Logger logger = Logger.getLogger(BTGRabbitMQConsumer.class);
	
	private IProcess process;
	private Properties properties;
	
	public BTGRabbitMQConsumer(Channel channel, Properties properties) {
		super(channel);
		
		this.properties = properties;
		initialize();
	}
	
	/**
	 * Resolved through the same factory method as the IBM MQ consumer; a missing property or
	 * unresolved name throws RuntimeException out of the constructor.
	 */
	protected void initialize() {
		String processRabbitMQName = properties.getProperty("processRabbitMQ");
		
		process = ProcessMQFactory.getProcessIBMMQ(processRabbitMQName);
		
		if(processRabbitMQName == null || process == null)
			throw new RuntimeException(String.format("Nao foi possivivel criar o processIBMMQ[%s]",processRabbitMQName));
	}
	
	@Override
	public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
		
		logger.debug(String.format("consumerTag[%s], envelope[%s], properties[%s], body[%s]",consumerTag,envelope,properties,body));
    	
		String message = null;
		
		try{
			String routingKey = envelope.getRoutingKey();
			String contentType = properties.getContentType();
			long deliveryTag = envelope.getDeliveryTag();

			logger.debug(String.format("routingKey[%s], contentType[%s], deliveryTag[%s]",routingKey,contentType,deliveryTag));
			
    		if(body != null && body.length > 0) {
	    		// Decoded with the platform default charset.
	    		message = new String(body);
	    		
				logger.info(String.format("mensagem ---------------------------------- %s%s",System.getProperty("line.separator"),message));
				logger.info("###########################################################################");
		
				// basicAck with multiple=false acknowledges only this delivery tag.
				if(message.length() > 0 && processMessage(message))
					getChannel().basicAck(deliveryTag, false);
    		}
    	} catch (Exception e) {
    		// Exceptions, including ProcessException and basicAck failures, are logged rather than
    		// rethrown, so the consumer keeps receiving.
    		logger.error(String.format("Ocorreu um erro ao consumir a mensagem[%s]",message), e);
		}
	}
	
	protected boolean processMessage(String message) throws ProcessException {
		return process.process(message);
	}
}
