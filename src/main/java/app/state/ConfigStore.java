/*
 * Holds a username, password and auto-fill flag in static fields, so every caller, whether through
 * INSTANCE or any other instance, reads and writes the same values. The static block creates
 * INSTANCE, then resets auto-fill to true and both strings to empty.
 */
package app.state;

public final class ConfigStore {
    public static boolean autoFill = true;
    public static String username = "";
    public static String password = "";
    public static final ConfigStore INSTANCE;

    public final void setUsername(String value) {
        username = value;
    }

    public final void setAutoFill(boolean value) {
        autoFill = value;
    }

    public final void ignoreAutoLogin(boolean value) {
    }

    public final void setPassword(String value) {
        password = value;
    }

    public final String getUsername() {
        return username;
    }

    public final boolean getAutoFill() {
        return autoFill;
    }

    public final String getPassword() {
        return password;
    }


    static {
        ConfigStore instance = new ConfigStore();
        INSTANCE = instance;
        autoFill = true;
        username = "";
        password = "";
    }
}
