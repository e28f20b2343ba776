/*
 * Binds each ApplicationBean to a recycled row of icon, name and checkbox. Checkbox states are
 * kept in a map keyed by list position rather than in the views, and getView restores them on
 * every bind.
 */
package com.evmeria.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeria.model.ApplicationBean;
import com.evmeria.shrethis.appshare.R;

import java.util.List;

/**
 * Rows of SendMultipleDialog's checklist: icon, name and the checkbox R.id.checkBoxMultiple, which
 * the dialog toggles on a row tap. Each row's checked state is kept here, so a recycled row
 * shows its own.
 */
public class ListAdapter extends BaseAdapter {

    Context app_Context;
    List<ApplicationBean> appsList;
    /**
     * Positions never touched read as false, so every row starts unchecked; the keys are
     * positions, so they stay right only while appsList keeps its order.
     */
    SparseBooleanArray checked = new SparseBooleanArray();

    public ListAdapter(Context app_Context, List<ApplicationBean> appsList) {
        this.app_Context = app_Context;
        this.appsList = appsList;
    }

    @Override
    public int getCount() {
        return appsList.size();
    }

    @Override
    public ApplicationBean getItem(int position) {
        return appsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(app_Context).inflate(R.layout.share_multiple_item, parent, false);
        }
        ApplicationBean bean = appsList.get(position);
        ((ImageView) convertView.findViewById(R.id.share_multi_item_icon)).setImageDrawable(bean.getAppIcon());
        ((TextView) convertView.findViewById(R.id.share_multi_item_name)).setText(bean.getAppName());
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkBoxMultiple);
        // The listener must be removed before setChecked, because a recycled view still carries
        // its old position's listener; binding row 7 into the view that held row 2 would otherwise
        // write row 7's state under row 2.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(checked.get(position));
        // The new listener captures this row's position, so later taps update only this row's
        // entry.
        cb.setOnCheckedChangeListener((button, isChecked) -> checked.put(position, isChecked));
        return convertView;
    }
}
