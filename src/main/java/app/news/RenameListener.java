/*
 * Applies the rename dialog's OK button: it renames the chosen file to the typed name in the same
 * directory, then turns on the spinner and reloads the collection list.
 */
package app.news;

import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import java.io.File;

import app.ui.Ids;

public final class RenameListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final File file;
    public final ItemOptionsListener itemListener;

    public RenameListener(ItemOptionsListener itemListener, File file, EditText input) {
        this.itemListener = itemListener;
        this.file = file;
        this.input = input;
    }

    @Override public final void onClick(DialogInterface dialogInterface, int i) {
        // The target is the parent path plus "/" plus the typed text, so "/dir/a.html" with input
        // "b.html" becomes "/dir/b.html".
        File to = new File(this.file.getParent() + "/" + this.input.getText().toString());
        // The boolean result is ignored; the reload below shows the actual state of the directory
        // either way.
        this.file.renameTo(to);

        ((SwipeRefreshLayout) this.itemListener.fragment.findCachedView(Ids.collection_swiperefreshlayout)).setRefreshing(true);
        CollectionFragment.refresh(this.itemListener.fragment);
    }
}
