/*
 * Stores login credentials plus auto-fill and auto-login flags in static fields. The instance
 * setters and getters only forward to those fields, so a change made through INSTANCE is also
 * visible to code that reads the public fields directly. The static block reapplies the defaults:
 * both flags true, username and password empty.
 */
package app.state;

/**
 * Smart-campus login settings kept as static state, shared by all callers through INSTANCE.
 */
public final class NetStore {
    public static boolean autoFill = true;
    public static boolean autoLogin = true;
    public static String username = "";
    public static String password = "";
    public static final NetStore INSTANCE;

    public final void setUsername(String value) {
        username = value;
    }

    public final void setPassword(String value) {
        password = value;
    }

    public final void setAutoFill(boolean value) {
        autoFill = value;
    }

    public final void setAutoLogin(boolean value) {
        autoLogin = value;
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

    public final boolean getAutoLogin() {
        return autoLogin;
    }


    static {
        NetStore instance = new NetStore();
        INSTANCE = instance;
        autoFill = true;
        autoLogin = true;
        username = "";
        password = "";
    }
}
