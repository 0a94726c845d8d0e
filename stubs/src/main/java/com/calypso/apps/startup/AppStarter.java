package com.calypso.apps.startup;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Stand-in for Calypso's AppStarter (proprietary, served by no registry): console logging
 * through log4j and the command-line options.
 */
public class AppStarter {

    public static void startLog(String[] args, String appName) {
        Logger root = Logger.getRootLogger();
        root.addAppender(new ConsoleAppender(new PatternLayout("%d [" + appName + "] %-5p %c - %m%n")));
        root.setLevel(Level.INFO);
    }

    public static String getOption(String[] args, String option) {
        for (int i = 0; i < args.length - 1; i++) {
            if (option.equals(args[i])) {
                return args[i + 1];
            }
        }
        return null;
    }
}
