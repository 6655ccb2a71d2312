package app.state;

/**
 * Process-wide settings held in static fields; nothing here persists them.
 */
public final class GlobalStore {
    public static boolean autoLogin;
    public static boolean notifyEnabled = true;
    public static String userName;

    public static final void setUserName(String value) {
        userName = value;
    }

    public static final void setNotifyEnabled(boolean value) {
        notifyEnabled = value;
    }

    public static final boolean getNotifyEnabled() {
        return notifyEnabled;
    }

    public static final void setAutoLogin(boolean value) {
        autoLogin = value;
    }

    public static final boolean getAutoLogin() {
        return autoLogin;
    }

    public static final String getUserName() {
        return userName;
    }

    static {
        // Keeps getUserName from returning null until setUserName(null) is called.
        userName = "";
    }
}
