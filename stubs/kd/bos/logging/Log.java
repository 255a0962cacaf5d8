// Stand-in for the host platform's logger: hands on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(Class<?> clazz) {
        this.logger = Logger.getLogger(clazz.getName());
    }

    public void error(String msg) {
        logger.log(Level.SEVERE, msg);
    }

    public void error(Throwable e) {
        logger.log(Level.SEVERE, String.valueOf(e), e);
    }

    public void error(String msg, Throwable e) {
        logger.log(Level.SEVERE, msg, e);
    }

    /** Fills each "{}" in msg with the next arg, in order. */
    public void error(String msg, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int i = 0;
        int at;
        while (i < args.length && (at = msg.indexOf("{}", from)) >= 0) {
            sb.append(msg, from, at).append(args[i++]);
            from = at + 2;
        }
        logger.log(Level.SEVERE, sb.append(msg.substring(from)).toString());
    }

    public void warn(String msg) {
        logger.log(Level.WARNING, msg);
    }
}
