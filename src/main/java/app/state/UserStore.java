package app.state;

/**
 * Login preferences and credentials kept only in static fields; a new process starts again from
 * the defaults below.
 */
public final class UserStore {
    public static boolean rememberLogin = true;
    public static boolean autoConnect = true;
    public static String username = "";
    public static String password = "";
    public static final UserStore INSTANCE;

    public final void setUsername(String value) {
        username = (String) value;
    }

    public final void setPassword(String value) {
        password = (String) value;
    }

    public final void setRememberLogin(boolean value) {
        rememberLogin = (boolean) value;
    }

    public final void setAutoConnect(boolean value) {
        autoConnect = (boolean) value;
    }

    public final String getUsername() {
        return (String) username;
    }

    public final boolean getRememberLogin() {
        return (boolean) rememberLogin;
    }

    public final String getPassword() {
        return (String) password;
    }

    public final boolean getAutoConnect() {
        return (boolean) autoConnect;
    }


    static {
        // Runs after the field initializers in textual order, so these values are the ones in
        // force; keep both in step when changing a default.
        UserStore instance = new UserStore();
        INSTANCE = instance;
        rememberLogin = true;
        autoConnect = true;
        username = "";
        password = "";
    }
}
