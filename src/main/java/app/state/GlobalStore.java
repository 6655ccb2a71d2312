/*
 * Keeps code-picture display settings in static fields behind static accessors: whether to show
 * the picture, whether the background is light, and the picture's path. Values are shared across
 * the whole process, and the latest write is what every reader sees.
 */
package app.state;

public final class GlobalStore {
    public static boolean showCodePicture;
    /**
     * Starts true, while showCodePicture keeps the boolean default of false until its setter runs.
     */
    public static boolean lightBackground = true;
    public static String codePicturePath;

    public static final void setCodePicturePath(String value) {
        codePicturePath = value;
    }

    public static final void setLightBackground(boolean value) {
        lightBackground = value;
    }

    public static final boolean getLightBackground() {
        return lightBackground;
    }

    public static final void setShowCodePicture(boolean value) {
        showCodePicture = value;
    }

    public static final boolean getShowCodePicture() {
        return showCodePicture;
    }

    public static final String getCodePicturePath() {
        return codePicturePath;
    }

    static {
        // Keeps getCodePicturePath from returning null until setCodePicturePath(null) is called.
        codePicturePath = "";
    }
}
