package com.project.freelancehunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.project.freelancehunt.login.Login;

import apistub.ApiServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Each test runs against a fresh API stand-in, signed in through the Login screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	protected ApiServer server;
	protected ActivityController<MainActivity> controller;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start();
		// Each test gets a fresh server, so its base url is stored again before any screen is
		// built.
		Util.URL_BASE = server.base();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, its clock in step, until the condition holds, for at most ten seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		// Uses the wall clock, not the looper's, because the server and download threads run in
		// real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Moving the looper's clock 10 ms per pass lets posted delays and animations run, not
			// just queued work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean())
				return;
			// Fails the test instead of looping forever when the condition never holds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Gives background threads real time to finish their requests.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Types the pair into Login's two fields and taps send. */
	protected static void submit(Login login, String token, String secret) {
		((EditText) login.findViewById(R.id.editText1)).setText(token);
		((EditText) login.findViewById(R.id.editText2)).setText(secret);
		login.findViewById(R.id.send).performClick();
	}

	/** Signs in as the stand-in's account; gives the intent of the MainActivity that Login starts. */
	protected static Intent signedIn() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		submit(login, "demo-token", "demo-secret");
		// Login finishes itself once it has started MainActivity, so finishing marks the end of
		// the sign-in.
		waitUntil(login::isFinishing);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Signs in and opens the MainActivity that Login starts. */
	protected MainActivity signIn() {
		controller = Robolectric.buildActivity(MainActivity.class, signedIn()).setup();
		// One pass of the loop, so work posted during setup runs before the test looks.
		waitUntil(() -> true);
		return controller.get();
	}

	protected static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected static void click(ListView list, int position) {
		// Passes no row view, and the position doubles as the id.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of the drawer's menu: 1 messages, 2 news, 3 people, 4 projects. */
	protected static void openScreen(MainActivity main, int row) {
		click((ListView) main.findViewById(R.id.left_drawer), row);
	}

	/** The list inside the current screen's pull-to-refresh view. */
	protected static PullToRefreshListView pull(MainActivity main) {
		return (PullToRefreshListView) content(main).getView().findViewById(R.id.pull_refresh_list);
	}

	/** The screen's own adapter, without the list's header and footer rows. */
	protected static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with header or footer rows wraps its adapter, and the wrapper would count those
		// rows too.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Waits until the list shows the given number of rows. */
	protected static ListView waitForRows(ListView list, int count) {
		waitUntil(() -> rows(list) != null && rows(list).getCount() == count);
		return list;
	}

	/** Row i as the list draws it. */
	protected static View row(ListView list, int i) {
		// Builds a fresh view on each call, so a row can be read whether or not it is on screen.
		return rows(list).getView(i, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Waits until the image view shows the picture of the given colour. */
	protected static void waitForPicture(ImageView image, int color) {
		// Only pixel (1,1) is read, so the served picture must have the asked colour at that
		// point.
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == color);
	}

	/** Scrolls to the end of the first page until the second one comes, then pulls to reload the first alone. */
	protected static void scrollToTheNextPageThenRefresh(MainActivity main, ListView list, int total) {
		nextPage(list, total);
		list.setSelection(0);
		pullToRefresh(pull(main), false);
		// Twenty rows is one page, so the reload kept the first page only.
		assertEquals(20, rows(list).getCount());
	}

	/** A pull to reload while the server is down; the server comes back after it. */
	protected void failedRefresh(MainActivity main) throws Exception {
		server.stop();
		pullToRefresh(pull(main), false);
		// This is the screen's toast for a failed load.
		assertEquals("Ошибка загрузки", ShadowToast.getTextOfLatestToast());
		// Starts a new server and points the app at it again.
		startServer();
	}

	/** Scrolls to the end of the first page and waits for the next one to come. */
	protected static void nextPage(ListView list, int total) {
		// Row 19 is the last of a twenty-row page, and showing it asks for the next page.
		list.setSelection(19);
		waitUntil(() -> rows(list).getCount() != 20);
		assertEquals(total, rows(list).getCount());
	}

	/** Drags the list down from its top (or up from its end) with a finger, then waits for the reload. */
	protected static void pullToRefresh(PullToRefreshListView list, boolean fromEnd) {
		// Lets any running scroll or animation settle, so the drag starts from rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long time = SystemClock.uptimeMillis();
		// Twenty-one events 16 ms apart: a down, nineteen moves and an up. Each step is 20 px, so
		// the drag covers 400 px.
		for (int step = 0; step <= 20; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The drag starts 5 px in from the edge.
			float y = fromEnd ? list.getHeight() - 5 - step * 20 : 5 + step * 20;
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, action, 100, y, 0));
		}
		// Fails at once if the drag started no reload, instead of waiting out the timeout.
		assertTrue("refreshing", list.isRefreshing());
		waitUntil(() -> !list.isRefreshing());
	}
}
