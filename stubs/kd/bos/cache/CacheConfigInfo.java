// Stand-in for the host platform's cache settings.
package kd.bos.cache;

public class CacheConfigInfo {
    int timeout;
    boolean timeToLive;
    int maxItemSize;
    int maxMemSize;

    /** Seconds an entry lives after it was put; 0 or less keeps it. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTimeToLive(boolean timeToLive) {
        this.timeToLive = timeToLive;
    }

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

    public void setMaxMemSize(int maxMemSize) {
        this.maxMemSize = maxMemSize;
    }
}
