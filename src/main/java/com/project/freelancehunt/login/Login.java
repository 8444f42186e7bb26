/*
 * Gates the app on sign-in. If Util.LoginUser already holds a non-empty user name, MainActivity
 * opens and this screen finishes. Otherwise a tap on the send area starts RequestTask with the
 * profile URL and the typed login and password. The task calls Util.connect off the UI thread
 * behind a progress dialog. On success it stores the response through Util.LoginData, saves the
 * credentials and opens MainActivity; on any exception it shows an error toast and stays.
 */
package com.project.freelancehunt.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.project.freelancehunt.FreelancehuntApp;
import com.project.freelancehunt.MainActivity;
import com.project.freelancehunt.R;
import com.project.freelancehunt.Util;

public class Login extends Activity {
	private Util.LoginUser loginUser;
	
	/**
	 * Looked up only when the form is shown; both stay null when stored credentials skip the form.
	 */
	private EditText login;
	private EditText pass;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		getActionBar().hide();
		
		Tracker t = ((FreelancehuntApp) getApplication())
				.getTracker(FreelancehuntApp.TrackerName.APP_TRACKER);
		t.setScreenName("Login");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		
		loginUser = new Util.LoginUser(this);
		// An empty stored user name means no one has signed in, so the form is built; any other
		// value goes straight on.
		if (!loginUser.getUserName().equals("")) {
			Intent i = new Intent(this,MainActivity.class);
			startActivity(i);
			finish();
		} else {
			login = (EditText) findViewById(R.id.editText1);
			pass = (EditText) findViewById(R.id.editText2);
			RelativeLayout send = (RelativeLayout) findViewById(R.id.send);
			send.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					RequestTask loginRequestTask = new RequestTask();
					// The three strings are read by position in doInBackground: uri[0] URL, uri[1]
					// login, uri[2] password.
					loginRequestTask.execute(Util.URL_BASE + Util.URL_PROF_ME, login.getText().toString(), pass
							.getText().toString());
				}

			});
		}
	}

	class RequestTask extends AsyncTask<String, String, String> {
		String response;
		ProgressDialog dialog;
		/**
		 * Set on the background thread and read in onPostExecute to choose between the error toast
		 * and the success path.
		 */
		boolean error;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(Login.this);
			dialog.setMessage("Авторизация...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.show();

		}

		@Override
		protected String doInBackground(String... uri) {
			try {
				// Any exception leaves response unchanged, null for a fresh task, and sets error.
				response = Util.connect(uri[0], "", uri[1], uri[2]);
				Log.i("Main", response);
				error = false;
			} catch (Exception e) {
				error = true;
				System.out.println("Exp=" + e);
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (error) {
				Toast.makeText(getBaseContext(), "Ошибка авторизации", Toast.LENGTH_LONG).show();
			} else {
				Util.LoginData.setData(getBaseContext(),result);
				// Reads the fields again at this point, so what is saved is the current text, not
				// necessarily the values that were sent.
				loginUser.setUser(login.getText().toString(), pass.getText().toString());
				Toast.makeText(getBaseContext(), "Авторизация", Toast.LENGTH_LONG).show();
				startActivity(new Intent(Login.this, MainActivity.class));
				// Finishing removes the login screen from the back stack once MainActivity is
				// started.
				finish();
			}
			super.onPostExecute(result);
		}
	}

}
