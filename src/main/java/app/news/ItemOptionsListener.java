/*
 * Handles a choice in the long-press dialog for one collection file: index 0 opens a rename dialog
 * backed by RenameListener, and any other index deletes the file and reloads the list.
 */
package app.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import java.io.File;

import app.ui.Ids;

public final class ItemOptionsListener implements DialogInterface.OnClickListener {
    public final MessageItemData item;
    public final CollectionFragment fragment;

    public ItemOptionsListener(CollectionFragment fragment, MessageItemData messageItemData) {
        this.fragment = fragment;
        this.item = messageItemData;
    }

    @Override public final void onClick(DialogInterface dialogInterface, int i) {
        // first option renames the file, the other one deletes it
        if (i == 0) {
            // The input starts with the current file name fully selected, so typing replaces the
            // whole name, extension included.
            EditText ipt = new EditText(this.fragment.getActivity());
            File file = new File(this.item.path);

            ipt.setText(file.getName());
            ipt.selectAll();
            new AlertDialog.Builder(this.fragment.getActivity()).setTitle("重命名").setView(ipt).setPositiveButton(android.R.string.ok, new RenameListener(this, file, ipt)).setNegativeButton(android.R.string.cancel, null).show();
        } else {
            // The boolean result of delete is ignored; the reload below runs either way and shows
            // whatever is on disk.
            new File(this.item.path).delete();

            ((SwipeRefreshLayout) this.fragment.findCachedView(Ids.collection_swiperefreshlayout)).setRefreshing(true);
            // The spinner is turned on first because AdapterRefreshRunnable turns it off when the
            // reload finishes.
            CollectionFragment.refresh(this.fragment);
        }
    }
}
