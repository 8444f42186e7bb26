/*
 * Shows one user's profile and lets the viewer send that user a private message. The profile map
 * comes from one of three places: the "detail" argument, saved state under "value", or a
 * RequestTask fetch from the profile URL built with the "user_id" argument. setContent then fills
 * the views from that map. The map hs is shared state: the send dialog reads its private-message
 * url, and SendMessage posts a signed JSON body to that url. The content window stays hidden and
 * the loading wheel runs until setContent is reached.
 */
package com.project.freelancehunt.people;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.project.freelancehunt.JSONencoding;
import com.project.freelancehunt.MainActivity;
import com.project.freelancehunt.R;
import com.project.freelancehunt.Util;
import com.project.freelancehunt.WheelLoading;
import com.project.freelancehunt.imageLoad.ImageLoader;

import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleDetailFragment extends Fragment {
	private View rootView;
	WheelLoading mWheelLoading;
	private MainActivity ma;
	private ImageLoader imageLoader;
	private TextView name, login, type, rating, rating_all, country;
	private TextView city, posit, negat;
	private ImageView logo;
	private LinearLayout window;
	private HashMap<String, String> hs;
	private String USER_ID;
	private RelativeLayout send;
	private Dialog messageDialog;
	/**
	 * Needs arguments to be set, since both lookups dereference getArguments(). The detail map is
	 * optional, and user_id is only used when that map is absent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.people_detail_fragment, container,
				false);

		ma = (MainActivity) getActivity();
		imageLoader = new ImageLoader(getActivity().getApplicationContext());
		name = (TextView) rootView.findViewById(R.id.name);
		login = (TextView) rootView.findViewById(R.id.login);
		type = (TextView) rootView.findViewById(R.id.type);
		rating = (TextView) rootView.findViewById(R.id.rating);
		rating_all = (TextView) rootView.findViewById(R.id.all_rating);
		logo = (ImageView) rootView.findViewById(R.id.logo);
		country = (TextView) rootView.findViewById(R.id.country);
		city = (TextView) rootView.findViewById(R.id.city);
		posit = (TextView) rootView.findViewById(R.id.posit);
		negat = (TextView) rootView.findViewById(R.id.negat);
		send = (RelativeLayout)rootView.findViewById(R.id.send);
		window = (LinearLayout) rootView.findViewById(R.id.window);
		// Kept hidden until setContent runs, so empty labels are not shown while loading.
		window.setVisibility(View.INVISIBLE);
		mWheelLoading = new WheelLoading(rootView);
		if (getArguments().getSerializable("detail")!=null)
			hs =  (HashMap<String, String>)getArguments().getSerializable("detail");
		USER_ID = getArguments().getString("user_id");
		return rootView;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the map lets a recreated fragment render without a second network request.
		outState.putSerializable("value", hs);
		}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		messageDialog = new Dialog(getActivity(),R.style.MessageDialog);
		// Saved state wins over the arguments, because it is read after onCreateView set hs from
		// them.
		if (savedInstanceState != null) {
			hs = (HashMap<String, String>) savedInstanceState
					.getSerializable("value");
		}
		if (hs!=null)
		{
			setContent(hs);
			// The wheel is stopped directly here because no task runs on this path.
			mWheelLoading.stopAnimate();
		} else
		{
		
		// Fetching path. The send button is shown before the profile is known; a message needs the
		// profile's url, so nothing is sent until it has come.
		new RequestTask().execute(Util.URL_BASE+Util.URL_PROF+"/"+USER_ID);
		send.setVisibility(View.VISIBLE);
		}
		send.setOnClickListener(new View.OnClickListener(){
			

			@Override
			public void onClick(View v) {
				messageDialog.setContentView(R.layout.sendview_dialog);
				messageDialog.setCancelable(true);
				messageDialog.setTitle("Новое сообщение");
				final EditText text = (EditText)messageDialog.findViewById(R.id.sendAnswer);
				RelativeLayout r = (RelativeLayout) messageDialog.findViewById(R.id.send);
				r.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Both checks gate the send: empty text does nothing, and a null hs means
						// the profile, and so the target url, has not arrived.
						if (text.getText().length()!=0 && hs != null)
						{
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								      Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
							new SendMessage().execute(hs.get("url_private_message"), text.getText().toString());
						}
					}
					
				});
				messageDialog.show();
			}
			
		});
	}

	/**
	 * Every key read here must be present in the map: a missing birth_date, is_employer,
	 * city_name_ru, country_name_ru or login ends in a NullPointerException from equals.
	 */
	private void setContent(HashMap<String, String> hs){

		window.setVisibility(View.VISIBLE);
		getActivity().getActionBar().setTitle(hs.get("fname") + " " + hs.get("sname"));
		imageLoader.DisplayImage(hs.get("avatar"),
				logo);
		name.setText(hs.get("fname") + " " + hs.get("sname"));
		login.setText(hs.get("login"));
		if (!hs.get("birth_date").equals(""))
		{
		int years = Util.calculateAge(new Date(Util.getDateLong(hs.get("birth_date")))); 
		// The age follows either label.
		type.setText((hs.get("is_employer").equals("true")?getString(R.string.people_jobman):getString(R.string.people_freelancer)) + ", " + years +" лет");
		} else
		{
			
			type.setText(hs.get("is_employer").equals("true")?getString(R.string.people_jobman):getString(R.string.people_freelancer));	
		}
		rating.setText(hs.get("rating"));
		rating_all.setText(hs.get("rating_position"));
		// With city "Kyiv" and country "Ukraine", the city label shows "Kyiv," and the country
		// label " Ukraine". With no city, the country label shows its name alone, or stays empty
		// if it too is empty.
		city.setText(hs.get("city_name_ru").equals("") ? "" :(hs.get("city_name_ru") + ","));
		country.setText(hs.get("city_name_ru").equals("") ?(hs.get("country_name_ru").equals("") ? "" : hs.get("country_name_ru")) : " " + hs.get("country_name_ru") );
		posit.setText(hs.get("positive_reviews"));
		negat.setText(hs.get("negative_reviews"));
		// The message button is shown only for other users' profiles
		if (!hs.get("login").equals(JSONencoding.DecodingUser(JSONencoding.toJSONObject(Util.LoginData.getData(getActivity().getBaseContext()))).get("login")))
			send.setVisibility(View.VISIBLE);
		else
			send.setVisibility(View.GONE);
	}
	/**
	 * Loads the profile JSON off the main thread. On success it decodes the JSON into hs and
	 * renders it; on failure it shows the activity's error toast and leaves the window hidden.
	 */
	class RequestTask extends AsyncTask<String, String, String> {
		boolean error;
		String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mWheelLoading.startAnimate();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// On an exception, response keeps its prior value, null for a fresh task, and
				// error marks the failure so onPostExecute does not decode it.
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
			if (getActivity() == null) // the user left the profile before it came
				return;
			mWheelLoading.stopAnimate();
			if (error)
				ma.viewToastError();
			else {
				hs = JSONencoding.DecodingUser(JSONencoding.toJSONObject(result));
				setContent(hs);

			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Posts the typed text as {"message": text} to the given url; params[0] is the url and
	 * params[1] the text.
	 */
	class SendMessage extends AsyncTask<String, String, String>
	{
		boolean error;
		String responses;
		String message;
		@Override
		protected String doInBackground(String... params) {
			message = params[1];
			JSONObject o = new JSONObject();
			try {
				o.put("message", message);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String post = o.toString();
			 try
		        {
		HttpClient httpclient = new DefaultHttpClient();
		        ResponseHandler<String> res = new BasicResponseHandler();
		          HttpPost postMethod = new HttpPost(params[0]);
		          postMethod.setHeader("Content-Type", "application/json");
		          // The signature covers the url, the method and the exact body string, so the
		          // bytes sent below must come from this same post string.
		          String sign = Util.sign(params[0], "POST", post, ma.getUserPassword());
		          postMethod.setHeader("Authorization", Util.encodeAuthorizationHeader(ma.getUserName(), sign));
		          postMethod.setEntity(new ByteArrayEntity(post.getBytes("UTF-8"))); 
		          // BasicResponseHandler throws for status codes of 300 and above, which lands in
		          // the catch and sets error.
		          responses =  httpclient.execute(postMethod, res);
		          httpclient.getConnectionManager().shutdown();
		          Log.i("Main", responses);
		 error = false;
		        }catch (Exception e) {
					error = true;
					e.printStackTrace();
				}
		 
			return responses;
		}

		@Override
		protected void onPostExecute(String result) {

			// On failure the dialog stays open with its text, so the user can tap send again.
			if (error)
				ma.viewToastError();
			else
			{
				messageDialog.dismiss();
			}
			
			super.onPostExecute(result);
		}
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Restores the app's default action-bar title, which setContent replaced with the user's
		// name.
		getActivity().getActionBar().setTitle(getString(R.string.title));
	}
}
