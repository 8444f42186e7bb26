/*
 * Checks MainActivity's navigation after a sign-in: the four drawer rows, the header's avatar and
 * profile link, the home button, the back button and signing out. Drawer moves are animated, so
 * after a home or back press the tests draw frames to let the drawer reach its end state before
 * checking it.
 */
package com.project.freelancehunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.project.freelancehunt.login.Login;
import com.project.freelancehunt.message.MessageFragment;
import com.project.freelancehunt.news.HomeFragment;
import com.project.freelancehunt.people.PeopleDetailFragment;
import com.project.freelancehunt.people.PeopleFragment;
import com.project.freelancehunt.project.ProjectListFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestBase {

	@Test
	public void newsComesFirstAndTheFourRowsOpenTheirScreens() {
		MainActivity main = signIn();
		assertTrue(content(main) instanceof HomeFragment);
		// Indexed by row minus one, matching the drawer's rows 1 to 4.
		Class<?>[] screens = { MessageFragment.class, HomeFragment.class, PeopleFragment.class, ProjectListFragment.class };
		for (int row = 1; row <= 4; row++) {
			openScreen(main, row);
			assertEquals(screens[row - 1], content(main).getClass());
		}
	}

	@Test
	public void headerShowsTheServedAvatarAndOpensTheOwnProfile() {
		MainActivity main = signIn();
		// Waits until the header image shows the served picture, told apart by its pixel colour.
		waitForPicture((ImageView) main.findViewById(R.id.logo), 0xFF2A6DB0);

		main.findViewById(R.id.detail).performClick();
		waitUntil(() -> content(main) instanceof PeopleDetailFragment);
		View profile = content(main).getView();
		assertEquals("ivanov", text(profile, R.id.login));
		// The send button is hidden on one's own profile.
		assertEquals(View.GONE, profile.findViewById(R.id.send).getVisibility());
	}

	@Test
	public void homeTogglesTheDrawerAndPopsADetailScreen() {
		MainActivity main = signIn();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		home(main);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		home(main);
		assertFalse(drawer.isDrawerOpen(Gravity.START));

		main.findViewById(R.id.detail).performClick();
		waitUntil(() -> content(main) instanceof PeopleDetailFragment);
		// With a detail screen on top, home pops the back stack instead of toggling the drawer.
		home(main);
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(content(main) instanceof HomeFragment);
	}

	@Test
	public void backClosesTheDrawerThenPopsThenFinishes() {
		MainActivity main = signIn();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		main.findViewById(R.id.detail).performClick();
		waitUntil(() -> content(main) instanceof PeopleDetailFragment);
		// The first home pops the detail screen, and the second opens the drawer.
		home(main);
		home(main);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		// Back first closes the open drawer; a later back finishes the activity, since the stack
		// is already empty.
		main.onBackPressed();
		frames(main);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertTrue(content(main) instanceof HomeFragment);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitAsksThenForgetsTheUserAndReturnsToLogin() {
		MainActivity main = signIn();
		main.findViewById(R.id.exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog names the signed-in login in its title.
		assertEquals("Выход из ivanov", shadowOf(dialog).getTitle().toString());
		// Confirming forgets the stored user and starts Login.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(main::isFinishing);
		assertEquals("", new Util.LoginUser(main).getUserName());
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Draws the screen for a second of frames, which moves the drawer as a phone's screen would. */
	private static void frames(MainActivity main) {
		// A 320 by 480 canvas; sixty frames of 16 ms advance the looper by 960 ms in all.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			main.getWindow().getDecorView().draw(canvas);
		}
	}

	private static void home(MainActivity main) {
		// Sends the home item the way the action bar would, through the options panel feature.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		frames(main);
	}
}
