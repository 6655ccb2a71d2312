package app.state;

/**
 * Proxy and connection settings kept as static state, shared by all callers through INSTANCE.
 */
public final class NetStore {
    public static boolean useProxy = true;
    public static boolean keepAlive = true;
    public static String host = "";
    /**
     * Held as text; nothing here checks that it is numeric or in range.
     */
    public static String port = "";
    public static final NetStore INSTANCE;

    public final void setHost(String value) {
        host = (String) value;
    }

    public final void setPort(String value) {
        port = (String) value;
    }

    public final void setUseProxy(boolean value) {
        useProxy = (boolean) value;
    }

    public final void setKeepAlive(boolean value) {
        keepAlive = (boolean) value;
    }

    public final String getHost() {
        return (String) host;
    }

    public final boolean getUseProxy() {
        return (boolean) useProxy;
    }

    public final String getPort() {
        return (String) port;
    }

    public final boolean getKeepAlive() {
        return (boolean) keepAlive;
    }


    static {
        // Runs after the field initializers, so these assignments set the values the class starts
        // with.
        NetStore instance = new NetStore();
        INSTANCE = instance;
        useProxy = true;
        keepAlive = true;
        host = "";
        port = "";
    }
}
