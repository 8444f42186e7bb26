/*
 * Shows the people screen: onCreateView inflates people_fragment and keeps the loading wheel and
 * MainActivity, and onActivityCreated fills a new AdapterPeople with one blank row.
 * PeopleRequestTask fetches a URL with the activity's user name and password on a background
 * thread, flagging any exception in error and optionally animating the wheel while it runs.
 */
package com.project.freelancehunt.people;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.freelancehunt.MainActivity;
import com.project.freelancehunt.R;
import com.project.freelancehunt.Util;
import com.project.freelancehunt.WheelLoading;

import java.util.ArrayList;
import java.util.List;

public class PeopleFragment extends ListFragment {
	View rootView;
	WheelLoading mWheelLoading;
	private MainActivity ma;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.people_fragment, container, false);

		mWheelLoading = new WheelLoading(rootView);
		ma = (MainActivity) getActivity();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView tv = (TextView) rootView.findViewById(R.id.date);
		// Labels the screen with the current date as formatted by Util.getDateNow.
		tv.setText(Util.getDateNow());
		AdapterPeople adapter = new AdapterPeople(getActivity());
		List<String> title = new ArrayList<String>();
		// One blank title makes getCount return 1 while the other lists stay empty, which works
		// because the adapter's getView reads no list.
		title.add("");
		List<String> image = new ArrayList<String>();
		List<String> time = new ArrayList<String>();
		List<String> user = new ArrayList<String>();
		adapter.set(title, image, time, user);

	}

	class PeopleRequestTask extends AsyncTask<String, String, String> {
		boolean error;
		String response;
		boolean showLoading = false;
		boolean isRun;

		/**
		 * Must be called before execute, since onPreExecute reads showLoading once when the task
		 * starts.
		 */
		public void setShow(boolean show) {
			showLoading = show;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showLoading)
				mWheelLoading.startAnimate();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				response = Util.connect(params[0], "", ma.getUserName(),
						ma.getUserPassword());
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
			super.onPostExecute(result);
			// Stops the wheel whether or not showLoading started it.
			mWheelLoading.stopAnimate();
		}

	}

}
