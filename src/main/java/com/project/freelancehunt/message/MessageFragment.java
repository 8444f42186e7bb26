/*
 * Shows the paged list of message threads with pull-to-refresh and load-on-scroll. Paging goes
 * through mAddItemsRunnable, which bumps page and runs RequestTask for that page. A pull, or a
 * return from a thread, runs a RequestTask on the URL without a page parameter and replaces the
 * data. Each finished task decodes the JSON into al, the row maps that setContent turns into the
 * adapter's lists and that item clicks read to open MessageItemFragment. mIsLoading keeps
 * scrolling from starting a request while one runs, and mMoreDataAvailable stops paging after an
 * empty page or 1000 items.
 */
package com.project.freelancehunt.message;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.project.freelancehunt.JSONencoding;
import com.project.freelancehunt.MainActivity;
import com.project.freelancehunt.R;
import com.project.freelancehunt.Util;
import com.project.freelancehunt.WheelLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageFragment extends ListFragment implements AbsListView.OnScrollListener {

	/**
	 * A next page is asked for once the last visible row is within this many rows of the end.
	 */
	private final int AUTOLOAD_THRESHOLD = 3;
	/**
	 * Once the list holds this many rows, onScroll stops paging.
	 */
	private final int MAXIMUM_ITEMS = 1000;

	private Handler mHandler = new Handler();

	private View rootView;
	private boolean mIsLoading = false;
	private boolean mMoreDataAvailable = true;
	/**
	 * True only until the first automatic load is posted; the retained instance keeps it false
	 * afterwards, so that load starts once.
	 */
	private boolean mWasLoading = true;
	private View mFooterView;
	private AdapterMessage adapter;
	private PullToRefreshListView mPullRefreshListView;
	WheelLoading mWheelLoading;
	private MainActivity ma;
	/**
	 * Number of the last page requested: the runnable raises it before each request, a failed page
	 * request lowers it again, and a successful reload sets it to 1.
	 */
	int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps al, page and the flags across a configuration change, so
		// onActivityCreated can redraw from al without a request.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.message_fragment, container, false);
		mWheelLoading = new WheelLoading(rootView);
		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		TextView tv = (TextView) rootView.findViewById(R.id.date);
		tv.setText(Util.getDateNow());
		ma = (MainActivity) getActivity();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new AdapterMessage(getActivity());
		mPullRefreshListView.setAdapter(adapter);
		mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_view, null);

		// With no saved state, existing data is shown at once; with none, the wheel spins and the
		// first page is requested.
		if (savedInstanceState == null) {
			if (al != null) {
				mWheelLoading.stopAnimate();
				setContent(al);
			} else {
				mWheelLoading.startAnimate();
				if (mWasLoading) {
					mWasLoading = false;
					mIsLoading = true;
					mHandler.postDelayed(mAddItemsRunnable, 0);
				}
			}
		} else {
			mWheelLoading.startAnimate();
			// State restored from the bundle; the wheel keeps spinning when no list was saved.
			al = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("value");
			page = savedInstanceState.getInt("page");
			if (al != null) {
				mWheelLoading.stopAnimate();
				setContent(al);
			}
		}
		// Returning from a thread: reload the first page
		if (isBack) {
			mIsLoading = true;
			new RequestTask(true).execute(Util.URL_BASE + Util.URL_MESS);
			isBack = false;
		}

		mPullRefreshListView.setOnScrollListener(this);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull re-enables paging that an empty page or the item cap had stopped.
				mMoreDataAvailable = true;
				mIsLoading = true;
				new RequestTask(true).execute(Util.URL_BASE + Util.URL_MESS);
			}
		});

		final ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int posit, long id) {
				// The list position is one ahead of the matching index in al.
				final int position = posit - 1;
				MainActivity ma = (MainActivity) getActivity();
				MessageItemFragment fr = new MessageItemFragment();
				Bundle bundle = new Bundle();
				bundle.putString("detail", al.get(position).get("thread_id"));
				bundle.putString("avatar", al.get(position).get("avatar"));
				bundle.putString("login", al.get(position).get("login"));
				bundle.putString("title", al.get(position).get("fname") + " " + al.get(position).get("sname"));
				fr.setArguments(bundle);
				ma.switchContentBack(fr);
				// Makes the next onActivityCreated reload the first page, so the list is current
				// after the thread is closed.
				isBack = true;
			}
		});
	}

	/**
	 * Decoded thread rows, each a map read by keys such as thread_id, avatar, login, fname, sname,
	 * subject, last_post_time and is_unread.
	 */
	private ArrayList<HashMap<String, String>> al;
	boolean isBack;

	class RequestTask extends AsyncTask<String, String, String> {
		String response;
		boolean error;
		boolean isReload;

		/**
		 * True fetches the URL without a page parameter and replaces al; false appends the fetched
		 * page.
		 */
		public RequestTask(boolean isReload) {
			this.isReload = isReload;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... uri) {
			try {
				// Credentials come from MainActivity on each request.
				response = Util.connect(uri[0], "", ma.getUserName(), ma.getUserPassword());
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
			mPullRefreshListView.onRefreshComplete();
			adapter.notifyDataSetChanged();
			try {
				// Any exception from removing the footer is ignored so the rest of the result
				// handling still runs.
				getListView().removeFooterView(mFooterView);

			} catch (Exception e) {

			}
			if (error) {
				ma.viewToastError();
				// A failed reload keeps the list and its page; a failed next page is asked again
				if (!isReload)
					page--;
			}
			else {
				if (isReload) {
					al = JSONencoding.DecodingMassage(JSONencoding.toJSONArray(result));
					// Only a reload that came back starts the paging again after its first page
					page = 1;
				} else {
					if (al == null) {
						al = new ArrayList<HashMap<String, String>>();
					}
					// al is created here when the first page arrives with no earlier data.
					al.addAll(JSONencoding.DecodingMassage(JSONencoding.toJSONArray(result)));
				}
				setContent(al);

				// An empty decoded result means no more pages, so paging stops and the footer
				// goes.
				if (JSONencoding.DecodingMassage(JSONencoding.toJSONArray(result)).size() == 0) {
					mMoreDataAvailable = false;
					getListView().removeFooterView(mFooterView);
				}
			}
			// Cleared on success and failure alike, so onScroll can start the next request.
			mIsLoading = false;
			super.onPostExecute(result);
		}
	}

	/**
	 * Flattens the row maps into the adapter's parallel lists; the name shown is fname alone.
	 */
	private void setContent(ArrayList<HashMap<String, String>> al) {
		List<String> title = new ArrayList<String>();
		List<String> text = new ArrayList<String>();
		List<String> image = new ArrayList<String>();
		List<String> user = new ArrayList<String>();
		List<String> time = new ArrayList<String>();
		List<Boolean> push = new ArrayList<Boolean>();

		for (HashMap<String, String> row : al) {
			text.add(row.get("subject"));
			title.add(row.get("fname"));
			image.add(row.get("avatar"));
			user.add(row.get("login"));
			time.add(row.get("last_post_time"));
			// Boolean.valueOf gives true only for "true" in any letter case, so a missing
			// is_unread counts as read.
			push.add(Boolean.valueOf(row.get("is_unread")));
		}
		adapter.set(title, text, image, time, user, push);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// al and page go into the bundle so the list can be rebuilt without a request.
		outState.putSerializable("value", al);
		outState.putInt("page", page);
	}

	private Runnable mAddItemsRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				if (mFooterView != null) {
					// The footer shows the loading view at the end of the list while a page loads.
					getListView().addFooterView(mFooterView);
				}

				page++;
				// The first page is shown behind the loading wheel instead, so its footer is
				// removed again at once.
				if (page == 1) {
					getListView().removeFooterView(mFooterView);
				}

				new RequestTask(false).execute(Util.URL_BASE + Util.URL_MESS + "?page=" + page);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!mIsLoading && mMoreDataAvailable) {

			if (totalItemCount >= MAXIMUM_ITEMS) {
				mMoreDataAvailable = false;
				getListView().removeFooterView(mFooterView);
				return;
			}

			// Example: 23 rows with rows 15 to 20 visible gives 23 - 3 = 20 <= 15 + 6 = 21, so the
			// next page is posted.
			if (totalItemCount - AUTOLOAD_THRESHOLD <= firstVisibleItem + visibleItemCount) {
				mIsLoading = true;
				mHandler.postDelayed(mAddItemsRunnable, 0);
			}
		}
	}
}
