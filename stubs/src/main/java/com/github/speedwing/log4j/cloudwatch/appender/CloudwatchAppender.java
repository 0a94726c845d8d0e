package com.github.speedwing.log4j.cloudwatch.appender;

import java.util.Optional;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Stand-in for the log4j CloudWatch appender (not served by Maven Central, and CloudWatch can't be
 * reached): writes each event, through its layout, to standard error behind the log group and stream.
 */
public class CloudwatchAppender extends AppenderSkeleton {
    private final String logGroupName;
    private final String logStreamName;

    public CloudwatchAppender(Layout layout, String logGroupName, String logStreamName, Optional<String> region) {
        this.layout = layout;
        this.logGroupName = logGroupName;
        this.logStreamName = logStreamName;
    }

    @Override
    protected void append(LoggingEvent event) {
        System.err.print("[" + logGroupName + "/" + logStreamName + "] " + layout.format(event));
    }

    @Override
    public boolean requiresLayout() {
        return true;
    }

    @Override
    public void close() {
        closed = true;
    }
}
