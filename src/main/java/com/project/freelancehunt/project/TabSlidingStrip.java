/*
 * Shows a project's two pages in a swipeable tab strip and lets the user place a bid through a
 * full-screen dialog. onCreateView styles the tabs, builds the pager, and wires the pay button,
 * which opens the dialog; the dialog's own submit button checks the entered values and starts
 * SendDeliver, which posts them as JSON to the project URL, signed with the user's credentials.
 * The fields summa, days, comm and position carry the checked bid from the click handler to the
 * task, and sending blocks a second submit until the task finishes. Arguments holding "project_id"
 * and "detail" must be set before the view is created, since both the pages and the post URL read
 * them.
 */
package com.project.freelancehunt.project;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.project.freelancehunt.MainActivity;
import com.project.freelancehunt.R;
import com.project.freelancehunt.Util;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class TabSlidingStrip extends Fragment {
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;
    private View rootView;
    private RelativeLayout pays;
    Dialog dialog;
    EditText amount;
    EditText daysToDeliver;
    EditText comment;
    CheckBox safe;
    /**
     * Index of the spinner choice, in the same order as data, so 0, 1 and 2 pick the first, second
     * and third code; it is also what selects the minimum amount for a safe bid.
     */
    int position = 0;
    /**
     * Reset to 0 and reparsed on every submit, then read by SendDeliver off the UI thread.
     */
    int summa = 0;
    int days = 0;
    String comm = "";
    /**
     * Currency codes in spinner order; the spinner shows Util's converted form of each, but the
     * posted code is taken from this array.
     */
    String[] data = {"UAH", "USD", "RUB"};
    MainActivity ma;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the UI thread, so the click
     * handler always sees the current state.
     */
    boolean sending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager adds it to the container
        // itself.
        rootView = inflater.inflate(R.layout.pager_slide_tab_fragment, container, false);
        // The cast requires the host to be MainActivity, which later supplies the user name,
        // password and error toast.
        ma = (MainActivity) getActivity();

        tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setBackgroundResource(R.color.ec);//background
        tabs.setDividerColorResource(android.R.color.transparent);//transparent divider
        tabs.setTextColorResource(R.color.grey);//text color
        tabs.setTextColorTabChangeResource(R.color.orange);//text color when you select
        tabs.setIndicatorColorResource(R.color.orange);//set change orange indicatior line
        tabs.setShouldExpand(true);//set should expand set true

        pays = (RelativeLayout) rootView.findViewById(R.id.createPays);
        pays.setVisibility(View.VISIBLE);
        // Each click builds a new dialog and rebinds the dialog and input fields to it, so the
        // task and checks always use the most recently opened dialog.
        pays.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog = new Dialog(getActivity(), R.style.PaidDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.task_dialog);
                // Stretches the dialog window to fill the screen.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.setCancelable(true);
                amount = (EditText) dialog.findViewById(R.id.amount);
                daysToDeliver = (EditText) dialog.findViewById(R.id.days_to_deliver);
                comment = (EditText) dialog.findViewById(R.id.comment);
                safe = (CheckBox) dialog.findViewById(R.id.safe);

                String[] value = {Util.CurenncyCode.getCurrencyCode(data[0]),
                        Util.CurenncyCode.getCurrencyCode(data[1]),
                        Util.CurenncyCode.getCurrencyCode(data[2])}; //Creating an array of values for the list
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, value);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                Spinner spinner = (Spinner) dialog.findViewById(R.id.currency_code);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
                        position = pos;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
                // The dialog layout reuses the createPays id; searching the dialog's content finds
                // its submit button, not the fragment's pay button.
                final RelativeLayout r = (RelativeLayout) dialog.findViewById(R.id.createPays);
                r.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A bid already on its way is not sent a second time.
                        if (sending) {
                            return;
                        }
                        // An empty box, or text that is not a whole number or does not fit in an
                        // int, leaves 0, which the checks below refuse.
                        comm = comment.getText().toString();
                        summa = 0;
                        days = 0;
                        try {
                            if (amount.getText().length() != 0) {
                                summa = Integer.valueOf(amount.getText().toString());
                            }
                            if (daysToDeliver.getText().length() != 0) {
                                days = Integer.valueOf(daysToDeliver.getText().toString());
                            }
                        } catch (NumberFormatException e) {
                        }
                        if (safe.isChecked()) {
                            // The safe option has a minimum per currency, applied only when the
                            // box is ticked: for example with position 1 and an amount of 15 the
                            // bid is refused, while exactly 20 passes because the test is strictly
                            // less than.
                            if (position == 0 && summa < 200) {
                                Toast.makeText(getActivity(), "Введите стоимость больше 200", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            } else if (position == 1 && summa < 20) {
                                Toast.makeText(getActivity(), "Введите стоимость больше 20", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            } else if (position == 2 && summa < 750) {
                                Toast.makeText(getActivity(), "Введите стоимость больше 750", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                        }
                        // Checked in order and the first failure stops the submit: amount at least
                        // 1, days from 1 to 180 inclusive (181 is refused), and a non-empty
                        // comment.
                        if (summa < 1) {
                            Toast.makeText(getActivity(), "Введите стоимость", Toast.LENGTH_SHORT).show();
                            return;
                        } else if ((days < 1) || (days > 180)) {
                            Toast.makeText(getActivity(), "Введите корректные сроки", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (comm.length() < 1) {
                            Toast.makeText(getActivity(), "Введите комментарий", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // AsyncTask.execute runs onPreExecute on this thread before returning, so
                        // sending is already true if the button is pressed again.
                        new SendDeliver().execute(Util.URL_BASE + Util.URL_PROJ + "/" + getArguments().getString("project_id"));
                    }
                });
                dialog.show();
            }
        });


        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new MyPagerAdapter(getChildFragmentManager());
        ArrayList<Fragment> fr = new ArrayList<Fragment>();
        // Both pages receive this same bundle, so they see the same detail and project_id.
        Bundle b = new Bundle();
        b.putSerializable("detail", getArguments().getSerializable("detail"));
        b.putString("project_id", getArguments().getString("project_id"));
        ProjectFragmentFirst first = new ProjectFragmentFirst();
        first.setArguments(b);
        ProjectFragmentSecond second = new ProjectFragmentSecond();
        second.setArguments(b);
        fr.add(first);
        fr.add(second);
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.project_title_task));
        titles.add(getString(R.string.project_title_rates));
        // Must run before setAdapter, since getCount reads titles and would fail on a null list.
        adapter.setFragment(fr, titles);
        pager.setAdapter(adapter);

        tabs.setViewPager(pager);
        return rootView;
    }


    /**
     * Serves pages and titles from two parallel lists; the count comes from titles, so both lists
     * must have the same length.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fr;
        private ArrayList<String> titles;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragment(ArrayList<Fragment> fr, ArrayList<String> titles) {
            this.fr = fr;
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fr.get(position);
        }
    }

    /**
     * Single-use task: onPreExecute snapshots the dialog on the UI thread, doInBackground posts
     * the bid, and onPostExecute reports the outcome.
     */
    class SendDeliver extends AsyncTask<String, String, String> {
        String responses;
        boolean error;
        String currency;
        boolean isSafe;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            sending = true;
            // The dialog is read here, on the UI thread, as it was checked.
            currency = data[position];
            isSafe = safe.isChecked();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject o = new JSONObject();
            try {
                o.put("days_to_deliver", days);
                o.put("amount", summa);
                // The code sent is the one the spinner held when the bid was checked, taken from
                // data rather than from the displayed value list.
                o.put("currency_code", currency);
                o.put("is_safe_project", isSafe ? 1 : 0);
                o.put("comment", comm);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // This exact string is both signed and sent as UTF-8 bytes, so the signature covers
            // the body the server receives.
            String post = o.toString();
            Log.i("Main", post);
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // Create a response handler
                ResponseHandler<String> res = new BasicResponseHandler();
                HttpPost postMethod = new HttpPost(params[0]);
                postMethod.setHeader("Content-Type", "application/json");
                // The signature is built from the URL, the method, the body and the user's
                // password, then placed in the Authorization header together with the user name.
                String sign = Util.sign(params[0], "POST", post, ma.getUserPassword());
                postMethod.setHeader("Authorization", Util.encodeAuthorizationHeader(ma.getUserName(), sign));
                postMethod.setEntity(new ByteArrayEntity(post.getBytes("UTF-8")));
                // BasicResponseHandler throws for a status of 300 or more, so a rejected bid ends
                // in the catch block and sets error just like a network failure.
                responses = httpclient.execute(postMethod, res);
                httpclient.getConnectionManager().shutdown();
                Log.i("Main", "res: " + responses);
                error = false;
            } catch (Exception e) {
                error = true;
                e.printStackTrace();
            }

            // Remains null when the request failed.
            return responses;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before branching so a failed bid can be sent again; on error the dialog
            // stays open with the values still entered.
            sending = false;
            if (error) {
                ma.viewToastError();
            } else {
                // Closes the most recently opened dialog, the one this bid came from.
                dialog.dismiss();
            }
            super.onPostExecute(result);
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the activity title when the view goes away; this relies on the fragment still
        // being attached to MainActivity.
        MainActivity ma = (MainActivity) getActivity();
        ma.setTitle(getString(R.string.title));
    }

}
