/*
 * A single-method contract for anything that can produce a list of items on demand.
 */
package app.news;

import java.util.ArrayList;

public interface ItemSource {
    ArrayList<MessageItemData> fetch();
}
