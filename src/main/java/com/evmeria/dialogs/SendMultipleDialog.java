/*
 * Shows a full-width dialog listing apps with checkboxes and shares the APK files of the checked
 * ones in one send intent. Row taps record checked positions in checkedStatus. The share button
 * clears appBeanChecked and starts ShareApksTask, which turns those positions into beans from
 * appsList and then into file URIs off the main thread. onPostExecute hands the URIs to a chooser,
 * or shows a toast and keeps the dialog open when nothing was checked. shareDialog must run before
 * the button can be tapped, since it creates the dialog and the list state the task reads.
 */
package com.evmeria.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.evmeria.adapters.ListAdapter;
import com.evmeria.model.ApplicationBean;
import com.evmeria.shrethis.appshare.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SendMultipleDialog
{
    // Application objects
    List<ApplicationBean> appsList;
    List<ApplicationBean> appBeanChecked;

    // Android framework objects
    Context app_Context;
    Dialog dialog;
    ProgressDialog progressDialog;
    /**
     * Keys are list positions of checked rows, and a row is removed when unchecked, so every
     * stored value is true and each position appears at most once.
     */
    HashMap<Integer, Boolean> checkedStatus = new HashMap<Integer, Boolean>();

    public SendMultipleDialog(Context app_Context, List<ApplicationBean> appsList)
    {
	this.app_Context = app_Context;
	this.appsList = appsList;

    }

    // Share Dialog method
    public Dialog shareDialog()
    {
	appBeanChecked = new ArrayList<ApplicationBean>();

	// Dialog code
	dialog = new Dialog(app_Context);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	dialog.setContentView(R.layout.share_multiple_dialog);
	Button share_button = (Button) dialog.findViewById(R.id.share_multi_button);
	ListView list = (ListView) dialog.findViewById(R.id.share_multi_list);

	// Add code to ListView
	list.setAdapter(new ListAdapter(app_Context, this.appsList));
	list.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    {
		CheckBox cb = (CheckBox) view.findViewById(R.id.checkBoxMultiple);
		// Tapping anywhere on the row toggles the checkbox first, so the state read below is the
		// new one: tapping unchecked row 3 stores 3, and tapping it again removes 3.
		cb.performClick();

		if (cb.isChecked())
		{
		    checkedStatus.put(position, true);
		} else if (!cb.isChecked())
		{
		    checkedStatus.remove(position);
		}

	    }
	});

	share_button.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View v)
	    {
		try
		{
		    // Cleared before the task is queued, so only the task's own adds touch the list
		    // while it runs.
		    appBeanChecked.clear();
		    new ShareApksTask().execute();
		} catch (Exception err)
		{
		    err.printStackTrace();
		    dialog.dismiss();
		}
	    }

	});

	return dialog;

    }

    // AsyncTask to create multiple apk Uri for share
    class ShareApksTask extends AsyncTask<Void, Void, ArrayList<Uri>>
    {
	@Override
	protected void onPreExecute()
	{
	    super.onPreExecute();
	    // Showing Progress Dialog
	    progressDialog = ProgressDialog.show(app_Context,
		    app_Context.getString(R.string.share_multi_title),
		    app_Context.getString(R.string.share_multi_message), false, false);

	}

	@Override
	protected ArrayList<Uri> doInBackground(Void... params)
	{
	    ArrayList<Uri> uris = new ArrayList<Uri>();
	    try
	    {

		// Collect the checked ApplicationBeans into appBeanChecked
		Iterator<Map.Entry<Integer, Boolean>> entryIterator;
		Map.Entry<Integer, Boolean> pairs;
		// HashMap iteration order is not list order, so the shared files may come out in a
		// different order than the rows.
		entryIterator = checkedStatus.entrySet().iterator();
		while (entryIterator.hasNext())
		{
		    pairs = entryIterator.next();
		    if (pairs.getValue() == true)
		    {
			// Positions index appsList directly, which lines up because the adapter was built from
			// the same list.
			appBeanChecked.add(appsList.get(pairs.getKey()));
		    }
		}
		for (int i = 0; i < appBeanChecked.size(); i++)
		{
		    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		    StrictMode.setVmPolicy(builder.build());
		    uris.add(Uri.fromFile(new File(appBeanChecked.get(i).getAppApkPath())));
		}

	    } catch (Exception e)
	    {
		// On an exception the URIs built so far are still returned and shared.
		e.printStackTrace();
	    }
	    return uris;
	}

	@Override
	protected void onPostExecute(ArrayList<Uri> uris)
	{
	    progressDialog.dismiss();
	    if (uris.size() != 0)
	    {
		final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("application/vnd.android.package-archive");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		app_Context.startActivity(Intent.createChooser(intent,
			app_Context.getString(R.string.share_multi_send)));
		dialog.dismiss();
	    } else
	    {
		Toast.makeText(app_Context, R.string.share_multi_noselected, Toast.LENGTH_SHORT)
			.show();
	    }
	}

    }

}
