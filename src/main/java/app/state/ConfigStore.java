package app.state;

/**
 * All state is static; INSTANCE only gives the accessors a receiver, so every instance reads and
 * writes the same values.
 */
public final class ConfigStore {
    public static boolean debugMode = true;
    public static String endpoint = "";
    public static String token = "";
    public static final ConfigStore INSTANCE;

    public final void setEndpoint(String value) {
        endpoint = (String) value;
    }

    public final void setDebugMode(boolean value) {
        debugMode = (boolean) value;
    }

    public final void ignoreDebugMode(boolean value) {
    }

    public final void setToken(String value) {
        token = (String) value;
    }

    public final String getEndpoint() {
        return (String) endpoint;
    }

    public final boolean getDebugMode() {
        return (boolean) debugMode;
    }

    public final String getToken() {
        return (String) token;
    }


    static {
        // Static initializers run in textual order, so these assignments come after the field
        // initializers and decide the defaults.
        ConfigStore instance = new ConfigStore();
        INSTANCE = instance;
        debugMode = true;
        endpoint = "";
        token = "";
    }
}
