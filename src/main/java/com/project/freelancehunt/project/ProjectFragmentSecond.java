/*
 * Lists the bids made on one project. Once the activity exists, it requests the bids in the
 * background with the signed-in user's pair, turns each bid into a row, and attaches the adapter
 * on the main thread. The project id comes from the fragment's arguments, which must hold it.
 */
package com.project.freelancehunt.project;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;

import com.project.freelancehunt.JSONencoding;
import com.project.freelancehunt.MainActivity;
import com.project.freelancehunt.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The "rates" tab of a project: the bids made on the project given by "project_id". It keeps the
 * list fragment's own progress view, since WheelLoading's images belong to the task tab.
 */
public class ProjectFragmentSecond extends ListFragment {
	private MainActivity mainActivity;
	private AdapterProject adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		adapter = new AdapterProject(getActivity());
		// Shown by the list fragment while the adapter it is given holds no rows.
		setEmptyText("Ставок пока нет");
		new RequestTask().execute(Util.URL_BASE + Util.URL_PROJ + "/"
				+ getArguments().getString("project_id") + "/bids");
	}

	/**
	 * Builds five lists with one entry per bid at the same index. For a bid with 100 in amount and
	 * 5 in days_to_deliver, the price text is "100", then its currency code's mapping, then ", 5
	 * дн.".
	 */
	private void setContent(ArrayList<HashMap<String, String>> bids) {
		List<String> title = new ArrayList<String>();
		List<String> text = new ArrayList<String>();
		List<String> price = new ArrayList<String>();
		List<String> time = new ArrayList<String>();
		List<Boolean> isPremium = new ArrayList<Boolean>();

		for (HashMap<String, String> bid : bids) {
			title.add(bid.get("fname") + " " + bid.get("sname") + " (" + bid.get("login") + ")");
			text.add(bid.get("comment"));
			price.add(bid.get("amount") + Util.CurenncyCode.getCurrencyCode(bid.get("currency_code"))
					+ ", " + bid.get("days_to_deliver") + " дн.");
			time.add(bid.get("publication_time"));
			// No bid is marked premium here.
			isPremium.add(false);
		}
		adapter.set(title, text, time, price, isPremium);
	}

	class RequestTask extends AsyncTask<String, String, String> {

		String response;
		boolean error;

		@Override
		protected String doInBackground(String... uri) {
			try {
				response = Util.connect(uri[0], "", mainActivity.getUserName(),
						mainActivity.getUserPassword());
				Log.i("Main", response);
				error = false;
			} catch (Exception e) {
				error = true;
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure the adapter is still attached, which ends the list fragment's progress
			// view.
			if (error)
				mainActivity.viewToastError();
			else
				setContent(JSONencoding.DecodingBids(JSONencoding.toJSONArray(result)));
			setListAdapter(adapter);
			super.onPostExecute(result);
		}
	}
}
