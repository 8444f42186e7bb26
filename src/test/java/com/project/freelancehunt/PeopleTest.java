/*
 * Robolectric tests of the people screens. The people screen opens on today's date with no list
 * adapter. A profile is reached from a thread and then fetched by login. It is checked field by
 * field before private messages are sent from it. A message sent before the profile has arrived
 * and one with empty text both leave the dialog open. A valid one closes the dialog and appears as
 * a new first thread.
 */
package com.project.freelancehunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.project.freelancehunt.people.PeopleDetailFragment;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PeopleTest extends AppTestBase {

	@Test
	public void peopleOpensWithTodaysDateAndNoRows() {
		MainActivity main = signIn();
		openScreen(main, 3);
		// The expected date comes from Util.getDateNow(), so the test holds on any day.
		assertEquals(Util.getDateNow(), text(content(main).getView(), R.id.date));
		// On opening, the list has no adapter at all, not merely an empty one.
		assertNull(((ListFragment) content(main)).getListAdapter());
	}

	@Test
	public void aProfileFetchedByLoginSendsAPrivateMessageButNotAnEmptyOne() {
		MainActivity main = signIn();
		openScreen(main, 1);
		click(waitForRows(pull(main).getRefreshableView(), 20), 2);
		content(main).getView().findViewById(R.id.user_detail).performClick();
		// Running the pending transaction now makes the profile fragment's view and its send
		// button exist before the clicks below.
		main.getSupportFragmentManager().executePendingTransactions();
		// a message typed before the profile has come sends nothing
		content(main).getView().findViewById(R.id.send).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sendAnswer)).setText("Рано");
		ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
		// The dialog is still open, which is how the test sees that the early message went
		// nowhere.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The profile arrives asynchronously, so the test waits until the fragment shows the
		// expected login.
		waitUntil(() -> content(main) instanceof PeopleDetailFragment && "sidorova".equals(text(content(main).getView(), R.id.login)));
		View profile = content(main).getView();
		// Period.between counts only whole years, so the expected age stays right on every day,
		// including the day before the birthday.
		int age = Period.between(LocalDate.of(1991, 11, 2), LocalDate.now()).getYears();
		assertEquals("Анна Сидорова", text(profile, R.id.name));
		assertEquals("Фрилансер, " + age + " лет", text(profile, R.id.type));
		assertEquals("930", text(profile, R.id.rating));
		// A profile with no city shows an empty string, not a placeholder.
		assertEquals("", text(profile, R.id.city));
		assertEquals("Россия", text(profile, R.id.country));

		profile.findViewById(R.id.send).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.send).performClick();
		// Pressing send with the text still empty leaves the dialog open.
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.sendAnswer)).setText("Есть вопрос по проекту");
		dialog.findViewById(R.id.send).performClick();
		// The dialog closes only after the send has finished, so the test waits for it.
		waitUntil(() -> !dialog.isShowing());

		openScreen(main, 1);
		ListView threads = waitForRows(pull(main).getRefreshableView(), 20);
		// The thread made by the send is listed first, under the other user's login and the
		// subject of a private message.
		assertEquals("sidorova", text(row(threads, 0), R.id.user));
		assertEquals("Личное сообщение", text(row(threads, 0), R.id.text));
		// the empty text started no thread of its own
		assertEquals("Сайт на WordPress", text(row(threads, 1), R.id.text));
	}
}
