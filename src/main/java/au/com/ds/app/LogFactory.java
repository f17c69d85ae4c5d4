package au.com.ds.app;

import org.b.c;

/**
 * Create loggers
 */
public class LogFactory {

    public static org.b.b_2 getLogger() {
        return c.a("");
    }
}
