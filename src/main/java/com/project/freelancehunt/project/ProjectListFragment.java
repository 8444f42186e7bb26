/*
 * Shows a paged, pull-to-refresh list of projects and opens a project's tabbed detail screen on
 * tap. Pages are loaded by posting mAddItemsRunnable, which increments page and starts a
 * RequestTask for that page. Scrolling to within three rows of the end loads the next page, and
 * pulling down reloads the first page and replaces the list. mIsLoading blocks overlapping loads
 * from scrolling, and mMoreDataAvailable stops paging once a page comes back empty or the list
 * reaches 1200 rows. projectList holds the decoded maps; it is retained with the fragment, saved
 * with the page number, and turned into the adapter's parallel lists by setContent.
 */
package com.project.freelancehunt.project;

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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.project.freelancehunt.JSONencoding;
import com.project.freelancehunt.MainActivity;
import com.project.freelancehunt.R;
import com.project.freelancehunt.Util;
import com.project.freelancehunt.WheelLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectListFragment extends ListFragment implements
		OnScrollListener {
	/**
	 * Controls the initial load in onActivityCreated: it is cleared when that load is posted and
	 * set again whenever a RequestTask starts.
	 */
	private boolean mWasLoading = true;
	private ArrayList<HashMap<String, String>> projectList;
	private MainActivity mainActivity;
	private AdapterProject adapter;
	private View rootView;
	private PullToRefreshListView mPullRefreshListView;
	private View mFooterView;
	/**
	 * The number of rows from the end of the list at which the next page is requested.
	 */
	private final int AUTOLOAD_THRESHOLD = 3;
	/**
	 * 20 * 60 = 1200 rows; once the list holds this many, paging stops.
	 */
	private final int MAXIMUM_ITEMS = 20 * 60;
	private Handler mHandler = new Handler();
	private boolean mIsLoading = false;
	private boolean mMoreDataAvailable = true;
	WheelLoading mWheelLoading;
	int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps projectList and page across activity recreation, so the
		// list can show without a saved bundle.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.project_fragment, container, false);
		mWheelLoading = new WheelLoading(rootView);
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);

		TextView tv = (TextView) rootView.findViewById(R.id.date);
		tv.setText(Util.getDateNow());

		mainActivity = (MainActivity) getActivity();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new AdapterProject(getActivity());
		mPullRefreshListView.setAdapter(adapter);

		mFooterView = LayoutInflater.from(getActivity())
				.inflate(R.layout.loading_view, null);

		// A null bundle covers both a first start and a retained instance; in the second case the
		// kept projectList is shown without fetching again.
		if (savedInstanceState == null) {
			if (projectList != null) {
				mWheelLoading.stopAnimate();
				setContent(projectList);
			} else {
				mWheelLoading.startAnimate();
				if (mWasLoading) {
					mWasLoading = false;
					mIsLoading = true;
					mHandler.postDelayed(mAddItemsRunnable, 0);
				}
			}
		} else {
			// Restores the list and page from the bundle; if the saved list was null, the wheel
			// keeps spinning and no load is posted from here.
			mWheelLoading.startAnimate();
			projectList = (ArrayList<HashMap<String, String>>) savedInstanceState
					.getSerializable("value");
			page = savedInstanceState.getInt("page");
			if (projectList != null) {
				mWheelLoading.stopAnimate();
				setContent(projectList);
			}
		}

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Warning! Reset all my values
						mMoreDataAvailable = true;
						// Setting the flag first keeps scroll paging from running alongside the
						// reload, which fetches the unpaged projects URL.
						mIsLoading = true;
						new RequestTask(true).execute(Util.URL_BASE
								+ Util.URL_PROJ);

					}
				});
		mPullRefreshListView.setOnScrollListener(this);
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The clicked position is one ahead of the projectList index, so tapping
						// position 1 opens projectList index 0.
						int pos = position - 1;
						TabSlidingStrip f = new TabSlidingStrip();
						Bundle bundle = new Bundle();
						bundle.putString("title",
								projectList.get(pos).get("name"));
						bundle.putString("project_id", projectList.get(pos)
								.get("project_id"));
						// The whole row map goes along as "detail" so the detail screen can render
						// without a request.
						bundle.putSerializable("detail", projectList.get(pos));
						f.setArguments(bundle);
						mainActivity.switchContentBack(f);
					}
				});
	}

	private void setContent(ArrayList<HashMap<String, String>> arrayList) {
		List<String> title = new ArrayList<String>();
		List<String> text = new ArrayList<String>();
		List<String> price = new ArrayList<String>();
		List<String> time = new ArrayList<String>();
		List<Boolean> isPremium = new ArrayList<Boolean>();

		for (HashMap<String, String> project : arrayList) {
			title.add(project.get("name"));
			text.add(project.get("description"));
			price.add(project.get("budget_amount")
					+ Util.CurenncyCode.getCurrencyCode(project
							.get("budget_currency_code")));
			time.add(project.get("publication_time"));
			// Only an is_featured value of "1" marks a premium row, which gets an orange title;
			// any other value gives a blue one.
			isPremium.add(project.get("is_featured").equals("1"));
		}

		// The adapter gets newly built lists on every call, so the whole list is rebuilt even when
		// only one page was added.
		adapter.set(title, text, time, price, isPremium);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putSerializable("value", projectList);
		bundle.putInt("page", page);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mIsLoading)
			return;// Skip everything and wait for mIsLoading to be done
		if (!mMoreDataAvailable)
			return;// There is nothing to load

		// When the list holds 1200 or more rows, paging is switched off for good until a
		// pull-to-refresh turns it back on.
		if (totalItemCount >= MAXIMUM_ITEMS) {// adapter is "full"
			mMoreDataAvailable = false;
			// Just to clean up
			getListView().removeFooterView(mFooterView);
			return;
		}
		// Example: with 20 rows, first visible 10 and 8 visible, 20 - 3 = 17 <= 18, so the next
		// page loads.
		if (totalItemCount - AUTOLOAD_THRESHOLD <= firstVisibleItem
				+ visibleItemCount) {
			mIsLoading = true;
			// A delay of 0 queues the runnable on mHandler, so it runs after the current scroll
			// callback returns.
			mHandler.postDelayed(mAddItemsRunnable, 0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private Runnable mAddItemsRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (mFooterView != null)
					getListView().addFooterView(mFooterView);
				// page is incremented before the request, so the first run asks for page 1; a
				// failed load decrements it again.
				page++;
				// For the first page the footer is removed straight after being added, so only
				// later pages show it.
				if (page == 1)
					getListView().removeFooterView(mFooterView);
				new RequestTask(false).execute(Util.URL_BASE
						+ Util.URL_PROJ + "?page=" + page);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	class RequestTask extends AsyncTask<String, String, String> {

		String response;
		boolean error;
		boolean isReload;

		public RequestTask(boolean isReload) {
			this.isReload = isReload;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mWasLoading = true;
		}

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
			mWheelLoading.stopAnimate();
			// Ends the pull-to-refresh indicator after every request, whether it was a reload or a
			// page load.
			mPullRefreshListView.onRefreshComplete();
			adapter.notifyDataSetChanged();
			// Any exception from removing the footer is ignored.
			try {
				getListView().removeFooterView(mFooterView);
			} catch (Exception e) {
			}

			if (error) {
				mainActivity.viewToastError();
				// A failed page is rolled back so the next scroll requests the same page again; a
				// failed reload keeps the list and its page.
				if (!isReload)
					page--;
			} else {
				if (isReload) {
					projectList = JSONencoding.DecodingProject(JSONencoding
							.toJSONArray(result));
					// After a reload the page is set to 1, so the next scroll requests page 2.
					page = 1;
				} else {
					// projectList can still be null when the first page arrives, so it is created
					// before the append.
					if (projectList == null)
						projectList = new ArrayList<HashMap<String, String>>();
					projectList.addAll(JSONencoding
							.DecodingProject(JSONencoding.toJSONArray(result)));
				}
				setContent(projectList);

				// The reply is decoded again only to count its rows; for example, a page that
				// returns an empty array ends paging and removes the footer.
				if (JSONencoding.DecodingProject(JSONencoding.toJSONArray(result))
						.size() == 0) {
					mMoreDataAvailable = false;
					getListView().removeFooterView(mFooterView);
				}
			}
			// Cleared after both success and failure, so scrolling can start the next load or
			// retry the same page.
			mIsLoading = false;
			super.onPostExecute(result);
		}
	}
}
