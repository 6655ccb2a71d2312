/*
 * Holds one grid cell's icon and label and the intent started when the cell is tapped, with value
 * equality and hashing over all three fields.
 */
package app.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public final class HomeItemData {
    public Drawable icon;
    public String label;
    /**
     * Started as-is by HomeFragment.onItemClick.
     */
    public Intent intent;

    public HomeItemData(Drawable icon, String label, Intent intent) {
        super();
        this.icon = icon;
        this.label = label;
        this.intent = intent;
    }

    @Override
    public String toString() {
        return "HomeItemData(icon=" + this.icon + ", label=" + this.label + ", intent=" + this.intent + ")";
    }

    @Override
    public int hashCode() {
        Drawable icon = this.icon;
        // Combines the three hashes with the factor 31, and a null counts as 0: (icon*31 +
        // label)*31 + intent, with overflow wrapping.
        int result = (icon != null ? icon.hashCode() : 0) * 31;
        String label = this.label;
        result = (result + (label != null ? label.hashCode() : 0)) * 31;
        Intent intent = this.intent;
        return result + (intent != null ? intent.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof HomeItemData) {
                HomeItemData other = (HomeItemData)o;
                // Each field is compared with equals and a null matches only a null, which keeps
                // equal objects hashing alike.
                if ((this.icon == null ? other.icon == null : this.icon.equals(other.icon))
                        && (this.label == null ? other.label == null : this.label.equals(other.label))
                        && (this.intent == null ? other.intent == null : this.intent.equals(other.intent))) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
