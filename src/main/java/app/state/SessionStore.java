package app.state;

/**
 * Campus Wi-Fi login settings shared across the process; every instance accessor touches the same
 * static fields.
 */
public final class SessionStore {
    /**
     * Both flags start true, so code reading them before any setter runs sees auto-fill and
     * auto-login on.
     */
    public static boolean autoFill = true;
    public static boolean autoLogin = true;
    public static String username = "";
    public static String password = "";
    public static final SessionStore INSTANCE;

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
        // Reassigns the same values as the field initializers; coming later in textual order,
        // these win.
        SessionStore instance = new SessionStore();
        INSTANCE = instance;
        autoFill = true;
        autoLogin = true;
        username = "";
        password = "";
    }
}
