/*
 * Reads the installed applications on a background thread and shows them in a grid with a search
 * filter. doInBackground builds the beans and sorts them. onPostExecute appends them to the
 * caller's list and installs a GridAdapter that shows a filtered copy of that list. It also hooks
 * the search field and item taps to that adapter. The same list is also handed to SingleAppDialog
 * together with the grid and the search field.
 */
package com.evmeria.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeria.dialogs.SingleAppDialog;
import com.evmeria.model.ApplicationBean;
import com.evmeria.shrethis.appshare.R;

import app.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Loads the installed applications (system ones only when preference_show_systemapps is set),
 * sorted by name, into the given list, and shows them in the grid: the search field filters it by
 * name, and tapping an application opens its SingleAppDialog.
 */
public class ApplicationLoaderTask extends AsyncTask<Void, Void, List<ApplicationBean>> {

    Context app_Context;
    Activity activity;
    EditText et_search;
    GridView gv;
    List<ApplicationBean> applist;

    public ApplicationLoaderTask(Context app_Context, Activity activity, EditText et_search, GridView gv,
            List<ApplicationBean> applist) {
        this.app_Context = app_Context;
        this.activity = activity;
        this.et_search = et_search;
        this.gv = gv;
        this.applist = applist;
    }

    @Override
    protected List<ApplicationBean> doInBackground(Void... params) {
        PackageManager pm = app_Context.getPackageManager();
        // The setting is read once per load, so a change to it shows only on the next load.
        boolean showSystem = AppPreferences.isShowSystemApps();
        List<ApplicationBean> loaded = new ArrayList<ApplicationBean>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Masking with FLAG_SYSTEM drops system packages unless the setting allows them.
            if (!showSystem && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            // Labels and icons are loaded here, off the main thread, since both go through the
            // package manager.
            loaded.add(new ApplicationBean(info.loadLabel(pm).toString(), info.packageName, info.sourceDir,
                    info.loadIcon(pm)));
        }
        // The sort ignores case, so an app named "alpha" comes before "Beta".
        Collections.sort(loaded, (a, b) -> a.getAppName().compareToIgnoreCase(b.getAppName()));
        return loaded;
    }

    @Override
    protected void onPostExecute(List<ApplicationBean> loaded) {
        // The loaded beans are appended to the list that was passed in, after anything it already
        // holds, and the adapter filters from that list.
        applist.addAll(loaded);
        final GridAdapter adapter = new GridAdapter();
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position indexes adapter.shown, not applist: with a filter showing 3 of
                // 40 apps, position 1 is the second match.
                new SingleAppDialog(app_Context, activity, adapter.shown.get(position), et_search, gv, applist)
                        .shareDialog().show();
            }
        });
        // A reload replaces the previous task's search watcher instead of adding a second one.
        TextWatcher previous = (TextWatcher) et_search.getTag();
        // On the first load the tag is still null and nothing is removed.
        if (previous != null) {
            et_search.removeTextChangedListener(previous);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        };
        et_search.setTag(watcher);
        et_search.addTextChangedListener(watcher);
        // Filtering at once with the current text keeps a query typed before a reload in effect,
        // and fills shown, which starts empty.
        adapter.filter(et_search.getText().toString());
    }

    class GridAdapter extends BaseAdapter {

        List<ApplicationBean> shown = new ArrayList<ApplicationBean>();

        void filter(String query) {
            // Trimming and lower-casing in the default locale make the match case-insensitive; an
            // empty query matches every name, since every string contains the empty string.
            String q = query.trim().toLowerCase(Locale.getDefault());
            // shown is rebuilt from applist on each call, so beans added to applist later appear
            // only after the next filter.
            shown.clear();
            for (ApplicationBean bean : applist) {
                if (bean.getAppName().toLowerCase(Locale.getDefault()).contains(q)) {
                    shown.add(bean);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public ApplicationBean getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(app_Context).inflate(R.layout.package_grid_item, parent, false);
            }
            // Rows read from shown, so the grid matches the filtered list that taps also index.
            ApplicationBean bean = shown.get(position);
            ((ImageView) convertView.findViewById(R.id.package_grid_icon)).setImageDrawable(bean.getAppIcon());
            ((TextView) convertView.findViewById(R.id.package_grid_name)).setText(bean.getAppName());
            return convertView;
        }
    }
}
