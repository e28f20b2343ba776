/*
 * Each folder level is a fresh AlertDialog built by the private show(dir). It lists the folder's
 * children sorted by path, keeps only folders unless the mode is file selection, and puts ".."
 * first below the root. A tap on a folder or on ".." opens a new dialog for that folder. A result
 * reaches onSelected as a one-element path array. Title, message and callback are read each time a
 * dialog is built, so set them before show().
 */
package dialogs;

import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import chooser.FileChooserConfig;

/**
 * Browses external storage from its root: a tap on a folder opens it, ".." goes up. In directory
 * mode OK picks the open folder; in file mode a tap on a file picks it. The message shows under
 * the list.
 */
public class FileChooserDialog {

    private final Context context;
    private final FileChooserConfig config;
    /**
     * Both the starting folder and the top limit of navigation, since ".." is not offered here.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private int title;
    private String message;
    private Consumer<String[]> onSelected;

    public FileChooserDialog(Context context, FileChooserConfig config) {
        this.context = context;
        this.config = config;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOnSelected(Consumer<String[]> onSelected) {
        this.onSelected = onSelected;
    }

    public void show() {
        show(root);
    }

    private void show(File dir) {
        List<File> entries = new ArrayList<>();
        // listFiles returns null for a missing or unreadable folder; the list is then left empty
        // instead of failing.
        File[] children = dir.listFiles();
        if (children != null) {
            // On Android, File compares paths lexicographically, so upper-case names sort before
            // lower-case ones.
            Arrays.sort(children);
            for (File child : children) {
                // Directory mode drops files. Folders stay in both modes so the user can go down
                // into them.
                if (child.isDirectory() || config.selectionMode == FileChooserConfig.MODE_FILE) {
                    entries.add(child);
                }
            }
        }
        boolean atRoot = dir.equals(root);
        List<String> names = new ArrayList<>();
        if (!atRoot) {
            names.add("..");
        }
        for (File entry : entries) {
            names.add(entry.getName());
        }
        // A title id of 0 means no title text, so only the current path is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title != 0 ? context.getString(title) + ": " + dir.getPath() : dir.getPath())
                .setItems(names.toArray(new String[0]), (d, which) -> {
                    // Row indices shift by one when ".." takes row 0. Below the root, row 3 is
                    // entries.get(2); at the root, row 3 is entries.get(3).
                    File picked = atRoot ? entries.get(which) : which == 0 ? dir.getParentFile() : entries.get(which - 1);
                    // In directory mode every entry is a folder, so a tap reaches onSelected only
                    // in file mode.
                    if (picked.isDirectory()) {
                        // Tapping an item dismisses the current dialog and a new one opens; no
                        // stack of dialogs is kept.
                        show(picked);
                    } else if (onSelected != null) {
                        onSelected.accept(new String[]{picked.getPath()});
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (config.selectionMode == FileChooserConfig.MODE_DIRECTORY) {
            // OK returns the folder this dialog shows, not a tapped row.
            builder.setPositiveButton(android.R.string.ok, (d, which) -> {
                if (onSelected != null) {
                    onSelected.accept(new String[]{dir.getPath()});
                }
            });
        }
        // The message is a custom view under the list, padded 16dp on the top and sides (32 px at
        // density 2.0).
        if (message != null) {
            TextView text = new TextView(context);
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, 0);
            text.setText(message);
            builder.setView(text);
        }
        builder.show();
    }
}
