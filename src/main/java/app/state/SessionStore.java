package app.state;

/**
 * Session state shared across the process; every instance accessor touches the same static fields.
 */
public final class SessionStore {
    /**
     * Both flags start true, so code reading them before any setter runs sees a logged-in, offline
     * session.
     */
    public static boolean loggedIn = true;
    public static boolean offlineMode = true;
    public static String sessionId = "";
    public static String nickname = "";
    public static final SessionStore INSTANCE;

    public final void setSessionId(String value) {
        sessionId = (String) value;
    }

    public final void setNickname(String value) {
        nickname = (String) value;
    }

    public final void setLoggedIn(boolean value) {
        loggedIn = (boolean) value;
    }

    public final void setOfflineMode(boolean value) {
        offlineMode = (boolean) value;
    }

    public final String getSessionId() {
        return (String) sessionId;
    }

    public final boolean getLoggedIn() {
        return (boolean) loggedIn;
    }

    public final String getNickname() {
        return (String) nickname;
    }

    public final boolean getOfflineMode() {
        return (boolean) offlineMode;
    }


    static {
        // Reassigns the same values as the field initializers; coming later in textual order,
        // these win.
        SessionStore instance = new SessionStore();
        INSTANCE = instance;
        loggedIn = true;
        offlineMode = true;
        sessionId = "";
        nickname = "";
    }
}
