/*
 * Robolectric tests of the projects list and of a single project. They cover title colours and
 * price forms in the list, and paging to the next page after a refresh. Paging also has to go on
 * after a failed reload followed by a destroy and restore from saved state. They check the task
 * and bids tabs, and the bid dialog's refusals of bad input before a valid bid is added to the
 * bids. The two helpers open the list and then the first project's bids tab, and most tests build
 * on them.
 */
package com.project.freelancehunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.project.freelancehunt.people.PeopleDetailFragment;
import com.project.freelancehunt.project.TabSlidingStrip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProjectsTest extends AppTestBase {

	/**
	 * Opens the projects screen and waits until 20 rows are shown.
	 */
	private ListView projects(MainActivity main) {
		openScreen(main, 4);
		return waitForRows(pull(main).getRefreshableView(), 20);
	}

	/** Opens the first project from the list and shows its rates tab through the tab strip. */
	private ListView bidsOfFirstProject(MainActivity main, int count) {
		click(projects(main), 1);
		View screen = content(main).getView();
		// Child 0 of the tab strip is its container of tab views, so tab i is child i of that
		// container.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("Задание", ((TextView) tabs.getChildAt(0)).getText().toString());
		// Clicking the second tab must move the pager to page 1 before its list is read.
		tabs.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
		// count is the number of bids expected: 1 in the given data, and 2 once the test below has
		// added a bid.
		return waitForRows((ListView) screen.findViewById(R.id.pager).findViewById(android.R.id.list), count);
	}

	@Test
	public void projectsLoadPageAfterPageWithFeaturedOnesInOrange() {
		MainActivity main = signIn();
		ListView list = projects(main);
		TextView first = (TextView) row(list, 0).findViewById(R.id.title);
		assertEquals("Сайт на WordPress", first.getText().toString());
		// The first project's title is orange and the second's blue, the difference the list makes
		// for a featured project.
		assertEquals(main.getResources().getColor(R.color.orange), first.getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.blue), ((TextView) row(list, 1).findViewById(R.id.title)).getCurrentTextColor());
		assertEquals("500 Грн.", text(row(list, 0), R.id.price));
		assertEquals("1000$", text(row(list, 1), R.id.price));
		// Rows 0, 1 and 5 cover the three price forms: an amount with a currency suffix, one with
		// a dollar sign, and the negotiable text.
		assertEquals("Догов.", text(row(list, 5), R.id.price));

		scrollToTheNextPageThenRefresh(main, list, 25);
	}

	@Test
	public void aFailedReloadAndARestoredScreenGoOnWithTheNextPage() throws Exception {
		MainActivity main = signIn();
		projects(main);
		failedRefresh(main);
		Bundle state = new Bundle();
		// The activity goes the normal way of pause, stop, save and destroy, so the Bundle holds
		// what a real restore would get.
		controller.pause().stop().saveInstanceState(state).destroy();
		// The restored activity is built from the same intent and the saved state. It must show
		// the first page and still load the next one.
		MainActivity restored = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
		nextPage(waitForRows(pull(restored).getRefreshableView(), 20), 25);
	}

	@Test
	public void aProjectShowsItsTaskAndItsBids() {
		MainActivity main = signIn();
		ListView bids = bidsOfFirstProject(main, 1);
		assertEquals("Анна Сидорова (sidorova)", text(row(bids, 0), R.id.title));
		assertEquals("1800 Грн., 7 дн.", text(row(bids, 0), R.id.price));

		View task = content(main).getView();
		assertEquals("Сайт на WordPress", main.getTitle().toString());
		// Only the start is matched, because the hours part of the remaining time depends on when
		// the project was fetched.
		assertTrue(text(task, R.id.finish_date).startsWith("до закрытия 3 дня"));
		// The author's login is read before the click, so the profile opened by about_user can be
		// matched to it.
		String author = text(task, R.id.login);
		task.findViewById(R.id.about_user).performClick();
		waitUntil(() -> content(main) instanceof PeopleDetailFragment && author.equals(text(content(main).getView(), R.id.login)));
	}

	@Test
	public void aBidTheDialogRefusesIsNotSentAndAValidOneIsKept() {
		MainActivity main = signIn();
		click(projects(main), 1);
		assertTrue(content(main) instanceof TabSlidingStrip);
		content(main).getView().findViewById(R.id.createPays).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each row holds amount, days, comment, safe box and the expected toast. An amount of
		// 99999999999 gets the same toast as an empty one, and 181 or 99999999999 days both get
		// the deadline message.
		String[][] refused = { { "", "5", "Сделаю", "false", "Введите стоимость" },
				{ "100", "5", "Сделаю", "true", "Введите стоимость больше 200" },
				{ "300", "181", "Сделаю", "false", "Введите корректные сроки" },
				{ "99999999999", "5", "Сделаю", "false", "Введите стоимость" },
				{ "300", "99999999999", "Сделаю", "false", "Введите корректные сроки" },
				{ "300", "5", "", "false", "Введите комментарий" } };
		for (String[] bid : refused) {
			fill(dialog, bid);
			// One dialog serves every row: each refused bid must show its toast and leave the
			// dialog open for the next try.
			assertEquals(bid[4], ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		}
		// The valid bid has no fifth entry because no toast is checked for it; the dialog closing
		// shows that it was sent.
		fill(dialog, new String[] { "300", "5", "Сделаю за неделю", "true" });
		waitUntil(() -> !dialog.isShowing());

		// Going back and opening the project again reloads its bids, now two, with the new one
		// second.
		main.onBackPressed();
		ListView bids = bidsOfFirstProject(main, 2);
		assertEquals("Иван Иванов (ivanov)", text(row(bids, 1), R.id.title));
		assertEquals("300 Грн., 5 дн.", text(row(bids, 1), R.id.price));
	}

	/**
	 * Fills every field and then presses createPays. Boolean.parseBoolean turns any text but true
	 * (in any case) into false, so the box is left unchecked.
	 */
	private static void fill(Dialog dialog, String[] bid) {
		((EditText) dialog.findViewById(R.id.amount)).setText(bid[0]);
		((EditText) dialog.findViewById(R.id.days_to_deliver)).setText(bid[1]);
		((EditText) dialog.findViewById(R.id.comment)).setText(bid[2]);
		((CheckBox) dialog.findViewById(R.id.safe)).setChecked(Boolean.parseBoolean(bid[3]));
		dialog.findViewById(R.id.createPays).performClick();
	}
}
