/*
 * Hands callers an SLF4J logger fetched under one fixed name.
 */
package au.com.ds.app;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create loggers
 */
public class LogFactory {

    public static Logger getLogger() {
        return LoggerFactory.getLogger("");
    }
}
