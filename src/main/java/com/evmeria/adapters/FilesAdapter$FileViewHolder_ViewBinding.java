/*
 * Copies a file row's child views into a FileViewHolder's fields by id and clears them again. Each
 * typed lookup fails when its id is missing or the view has another class. unbind releases the
 * holder and its views; a second call throws because the holder reference is already null.
 */
package com.evmeria.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evmeria.R;

public class FilesAdapter$FileViewHolder_ViewBinding implements Unbinder {
    private FilesAdapter.FileViewHolder fileHolder;

    public FilesAdapter$FileViewHolder_ViewBinding(FilesAdapter.FileViewHolder holder, View view) {
        this.fileHolder = holder;
        holder.icon = Utils.findRequiredViewAsType(view, R.id.icon, "field 'icon'", ImageView.class);
        holder.more = Utils.findRequiredViewAsType(view, R.id.more, "field 'more'", ImageView.class);
        holder.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
        holder.subtitle = Utils.findRequiredViewAsType(view, R.id.subtitle, "field 'subtitle'", TextView.class);
        holder.checkbox = Utils.findRequiredViewAsType(view, R.id.checkbox, "field 'checkbox'", CheckBox.class);
        // The divider is fetched untyped, so any View class is accepted for it.
        holder.divider = Utils.findRequiredView(view, R.id.divider, "field 'divider'");
    }

    @Override
    public void unbind() {
        FilesAdapter.FileViewHolder holder = this.fileHolder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the holder reference before the fields makes a repeated unbind fail at the
        // check above.
        this.fileHolder = null;
        holder.icon = null;
        holder.more = null;
        holder.title = null;
        holder.subtitle = null;
        holder.checkbox = null;
        holder.divider = null;
    }
}
