/*
 * Command-line entry point that starts an IBM MQ consumer. main sets up Calypso logging and sends
 * log4j records of WARN and above to CloudWatch Logs in sa-east-1. start then reads -propFileName
 * and -env, builds the consumer from the loaded properties, opens its Calypso connection and runs
 * it. Any startup failure is logged with the password masked, and the process then exits.
 */
package com.telbedex.integrations.startup;

import com.telbedex.integrations.consumer.BTGIBMMQConsumer;
import com.telbedex.integrations.process.BTGListenerMessageIntegration;
import com.telbedex.util.PanoramaUtil;
import com.calypso.apps.startup.AppStarter;
import com.calypso.tk.core.Log;
import com.github.speedwing.log4j.cloudwatch.appender.CloudwatchAppender;

import java.util.Optional;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;

public class StartIBMMQConsumer {

    public static void main(String[] args) {

        // Inicializa o LOG Padrão do Calypso
        AppStarter.startLog(args, "IBMMQConsumer");

        // Inicia o LOG
        Log.info(Log.CALYPSOX, "-----------------Iniciou o Log do Calypso-------------------------");

        /**
         * Configuração do Log para o CloudWatch
         */
        PatternLayout layout = new PatternLayout();
        layout.setConversionPattern("%d [%t] %-5p %c - %m%n");
        
        CloudwatchAppender cloudwatchAppender = new CloudwatchAppender(layout, "panorama-calypso-publisher",
            "MyStreamName",Optional.of("sa-east-1") );
        // This threshold keeps lower-priority records local, so only WARN and higher reach
        // CloudWatch.
        cloudwatchAppender.setThreshold(Priority.WARN);
        Logger.getRootLogger().addAppender(cloudwatchAppender);

        new StartIBMMQConsumer().start(args);
    }

    protected void start(String[] args) {
        Log.info(Log.CALYPSOX, "StartIBMMQConsumer . . .");
        BTGIBMMQConsumer ibmmqConsumer = null;
        String propertiesName = null;
        try {

            propertiesName = getOption(args, "-propFileName");
            String envName = getOption(args, "-env");

            ibmmqConsumer = createIBMMQConsumer(propertiesName, envName);
            // The Calypso connection must be opened before process runs the consumer.
            ibmmqConsumer.createCalypsoConnection();
            ibmmqConsumer.process();

        } catch (Exception e) {
            String msgError = null;
            if (ibmmqConsumer != null) {
                // Works on a clone so that masking the password leaves the consumer's own
                // properties unchanged; replace only acts when btg.passwd is present.
                Properties properties = (Properties) ibmmqConsumer.getProperties().clone();
                properties.replace(BTGListenerMessageIntegration.BTG_PASSWD, "****");
                msgError = String.format("Ocorreu um erro ao iniciar o consumer. envName[%s], propFileName[%s], properties[%s]", ibmmqConsumer.getEnvName(), propertiesName, properties);
            } else {
                msgError = String.format("Ocorreu um erro ao iniciar o consumer. propertiesName[%s]", propertiesName);
            }

            Log.error(Log.CALYPSOX, msgError, e);
            // Ends the JVM right after logging, so nothing runs after a failed start.
            System.exit(0);
        }
    }

    /**
     * Protected hooks so that a subclass can supply options or build the consumer differently.
     */
    protected String getOption(String[] args, String option) {
        return AppStarter.getOption(args, option);
    }

    protected BTGIBMMQConsumer createIBMMQConsumer(String propertiesName, String envName) {
        return new BTGIBMMQConsumer(PanoramaUtil.loadProperties(propertiesName), envName, propertiesName);
    }
}
