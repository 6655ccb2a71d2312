/*
 * Describes one home-screen entry as a label, an address for WebActivity and an icon resource id,
 * with value equality over all three fields.
 */
package app.home;

public final class HomeModule {
    public String label;
    public String path;
    public int iconRes;

    public HomeModule(String label, String path, int iconRes) {
        super();
        this.label = label;
        this.path = path;
        this.iconRes = iconRes;
    }

    @Override
    public String toString() {
        // Prints iconRes under the name drawable.
        return "HomeModule(label=" + this.label + ", path=" + this.path + ", drawable=" + this.iconRes + ")";
    }

    @Override
    public int hashCode() {
        String label = this.label;
        int result = (label != null ? label.hashCode() : 0) * 31;
        String path = this.path;
        // With label hash L, path hash P and iconRes I, the result is (L*31 + P)*31 + I, with
        // overflow wrapping; a null field counts as 0.
        return (result + (path != null ? path.hashCode() : 0)) * 31 + this.iconRes;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof HomeModule) {
                HomeModule other = (HomeModule)o;
                if ((this.label == null ? other.label == null : this.label.equals(other.label))
                        && (this.path == null ? other.path == null : this.path.equals(other.path))
                        && this.iconRes == other.iconRes) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
