/*
 * Shows one project's details: title, author name and login, publication date, linkified
 * description, remaining time until expiry, and budget. onCreateView reads the "detail" map and
 * "project_id" from the arguments. onActivityCreated then uses a non-null saved state to replace
 * that map, and shows the map if there is one or else starts RequestTask for the id. RequestTask
 * hides the scroll view while loading and decodes the JSON reply into the same details map that
 * setContent renders and onSaveInstanceState stores. Tapping the author block opens the people
 * detail screen for that login.
 */
package com.project.freelancehunt.project;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.project.freelancehunt.JSONencoding;
import com.project.freelancehunt.MainActivity;
import com.project.freelancehunt.R;
import com.project.freelancehunt.Util;
import com.project.freelancehunt.WheelLoading;
import com.project.freelancehunt.people.PeopleDetailFragment;

import java.util.HashMap;

public class ProjectFragmentFirst extends Fragment {
	private MainActivity mainActivity;
	private View rootView;
	private ScrollView scrollView;
	WheelLoading mWheelLoading;
	private HashMap<String, String> details;
	private TextView name;
	private TextView login;
	private TextView date;
	private TextView text;
	private LinearLayout profile;
	private TextView finish_date;
	private TextView price;

	private String PROJECT_ID;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.project_fragment_first, container,
				false);
		mWheelLoading = new WheelLoading(rootView);

		name = (TextView) rootView.findViewById(R.id.name);
		login = (TextView) rootView.findViewById(R.id.login);
		date = (TextView) rootView.findViewById(R.id.date);
		text = (TextView) rootView.findViewById(R.id.text);
		// Auto-linking plus LinkMovementMethod make URLs, emails and numbers in the description
		// tappable, and the text stays selectable for copying.
		text.setAutoLinkMask(Linkify.ALL);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setTextIsSelectable(true);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);

		profile = (LinearLayout) rootView.findViewById(R.id.about_user);

		profile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PeopleDetailFragment f = new PeopleDetailFragment();
				Bundle bundle = new Bundle();
				// The author's login is sent under the key "user_id"; this relies on details
				// having been loaded before the tap.
				bundle.putString("user_id", details.get("login"));
				f.setArguments(bundle);
				mainActivity.switchContentBack(f);
			}
		});

		finish_date = (TextView) rootView.findViewById(R.id.finish_date);
		price = (TextView) rootView.findViewById(R.id.price);

		mainActivity = (MainActivity) getActivity();
		// "detail" is the row map handed over by the project list; when it is present no request
		// is needed.
		if (getArguments().getSerializable("detail") != null)
			details = (HashMap<String, String>) getArguments().getSerializable(
					"detail");

		PROJECT_ID = getArguments().getString("project_id");
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Saves the loaded map so a recreated fragment can render without fetching again; it is
		// null if the request had not finished.
		bundle.putSerializable("value", details);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null)
			details = (HashMap<String, String>) savedInstanceState
					.getSerializable("value");

		if (details != null) {
			setContent(details);
			// The wheel is stopped here because no request will run; on the fetch path RequestTask
			// stops it.
			mWheelLoading.stopAnimate();
		} else {
			// The request URL is the base, the projects path, "/" and the id, for example base +
			// path + "/42" for id 42.
			new RequestTask().execute(Util.URL_BASE + Util.URL_PROJ + "/"
					+ PROJECT_ID);
		}

	}

	private void setContent(HashMap<String, String> map) {
		mainActivity.setTitle(map.get("name"));
		name.setText(map.get("fname") + " " + map.get("sname"));
		login.setText(map.get("login"));

		date.setText(Util.getDateNice(map.get("publication_time")));
		// The HTML description is rendered to styled text, and Util.noTrailingwhiteLines strips
		// its trailing blank lines.
		text.setText(Util.noTrailingwhiteLines(Html.fromHtml(map
				.get("description"))));
		// expire_time goes through Util.getDateLong and then Util.getBackTime to produce the
		// remaining-time text.
		finish_date.setText(Util.getBackTime(Util.getDateLong(map
				.get("expire_time"))));
		// The budget is shown as the amount followed directly by the display form of the currency
		// code from Util.CurenncyCode.
		price.setText(map.get("budget_amount")
				+ Util.CurenncyCode.getCurrencyCode(map
						.get("budget_currency_code")));
	}

	@Override
	public void onStart() {
		super.onStart();
		// The title is restored here only when details are already known; after a fetch,
		// setContent sets it instead.
		if (details != null)
			getActivity().getActionBar().setTitle(details.get("name"));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// On detach the action bar goes back to the app's default title string.
		getActivity().getActionBar().setTitle(getString(R.string.title));
	}

	class RequestTask extends AsyncTask<String, String, String> {

		String response;
		boolean error;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			scrollView.setVisibility(View.GONE);
			mWheelLoading.startAnimate();

		}

		@Override
		protected String doInBackground(String... uri) {
			try {
				// Any exception sets error and leaves response null; onPostExecute checks error
				// before decoding anything.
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
			mWheelLoading.stopAnimate();
			// On failure the scroll view stays hidden and only the error toast is shown.
			if (error)
				mainActivity.viewToastError();
			else {
				details = JSONencoding.DecodingProjectDetail(JSONencoding
						.toJSONObject(result));
				setContent(details);
				scrollView.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}
}
