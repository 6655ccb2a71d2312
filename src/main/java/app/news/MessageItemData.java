/*
 * One displayed row: a label, a time string and a path that is either a file path or a URL,
 * depending on the producer. The constructor rejects nulls, and equals and hashCode compare all
 * three fields, in the same order.
 */
package app.news;

import kotlin.jvm.internal.Intrinsics;

public final class MessageItemData {
    public String label;
    public String path;
    public String time;

    public MessageItemData(String label, String time, String path) {
        // Each null argument throws through checkNotNullParameter with the parameter's name, so
        // the throw null after it is never reached.
        if (label == null) {
            Intrinsics.checkNotNullParameter(label, "label");
            throw null;
        } else if (time == null) {
            Intrinsics.checkNotNullParameter(time, "time");
            throw null;
        } else if (path == null) {
            Intrinsics.checkNotNullParameter(path, "path");
            throw null;
        } else {
            this.label = label;
            this.time = time;
            this.path = path;
        }
    }

    @Override
    public int hashCode() {
        // The fields are public and can be set to null after construction, hence the null checks
        // here.
        int i = 0;
        String str = this.label;
        // Standard 31-multiplier hash over label, time and path. With "a", "b" and "c" (97, 98,
        // 99) it gives (97*31+98)*31+99 = 96354.
        int i2 = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.time;
        i2 = ((str2 != null ? str2.hashCode() : 0) + i2) * 31;
        String str3 = this.path;
        if (str3 != null) {
            i = str3.hashCode();
        }
        return i2 + i;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MessageItemData(label=");
        builder.append(this.label);
        builder.append(", time=");
        builder.append(this.time);
        builder.append(", path=");
        builder.append(this.path);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MessageItemData)) {
            return false;
        }
        MessageItemData messageItemData = (MessageItemData) other;
        // areEqual treats two nulls as equal and otherwise calls equals, matching the null
        // handling in hashCode.
        return Intrinsics.areEqual(this.label, messageItemData.label) && Intrinsics.areEqual(this.time, messageItemData.time) && Intrinsics.areEqual(this.path, messageItemData.path);
    }
}
