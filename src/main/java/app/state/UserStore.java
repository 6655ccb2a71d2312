/*
 * Keeps a username, password and two flags, auto-fill and auto-login, as process-wide static
 * state. Instance accessors read and write those statics, so INSTANCE and the public fields always
 * agree.
 */
package app.state;

public final class UserStore {
    public static boolean autoFill = true;
    public static boolean autoLogin = true;
    public static String username = "";
    public static String password = "";
    public static final UserStore INSTANCE;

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
        // The implicit constructor touches no fields, so creating INSTANCE before the resets below
        // leaves the same defaults: flags true, strings empty.
        UserStore instance = new UserStore();
        INSTANCE = instance;
        autoFill = true;
        autoLogin = true;
        username = "";
        password = "";
    }
}
