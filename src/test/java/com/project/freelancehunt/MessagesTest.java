/*
 * Checks the message threads screen and a single thread against the test server: paging as the
 * list scrolls, reloading after a failure, both sides of a conversation, sending replies, and
 * opening the other user's profile. Each test signs in, opens row 1 of the drawer and waits for
 * the first page of twenty threads.
 */
package com.project.freelancehunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.project.freelancehunt.message.MessageItemFragment;
import com.project.freelancehunt.people.PeopleDetailFragment;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;

public class MessagesTest extends AppTestBase {

	private ListView threads(MainActivity main) {
		openScreen(main, 1);
		return waitForRows(pull(main).getRefreshableView(), 20);
	}

	@Test
	public void threadsLoadPageAfterPageAsTheListScrolls() {
		MainActivity main = signIn();
		ListView list = threads(main);
		// The first thread is unread, so its marker shows, while the second's stays invisible.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.push).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.push).getVisibility());
		assertEquals("Сайт на WordPress", text(row(list, 0), R.id.text));

		// The second page brings the total to 22, and a pull from the top then reloads the first
		// 20 alone.
		scrollToTheNextPageThenRefresh(main, list, 22);
	}

	@Test
	public void aFailedReloadGoesOnWithTheNextPage() throws Exception {
		MainActivity main = signIn();
		ListView list = threads(main);
		// The failed pull must leave paging working, so the next page still arrives.
		failedRefresh(main);
		nextPage(list, 22);
	}

	@Test
	public void aThreadShowsBothSidesAndTakesAReply() {
		MainActivity main = signIn();
		click(threads(main), 1);
		assertTrue(content(main) instanceof MessageItemFragment);
		ListView list = waitForRows(pull(main).getRefreshableView(), 3);
		assertEquals("Пётр Петров", text(row(list, 0), R.id.user));
		assertEquals("Иван Иванов", text(row(list, 1), R.id.user));
		assertNotEquals(((ColorDrawable) row(list, 0).getBackground()).getColor(),
				((ColorDrawable) row(list, 1).getBackground()).getColor());

		View screen = content(main).getView();
		// Tapped first with the field empty, then again after typing; the wait below expects a
		// single new row.
		screen.findViewById(R.id.answer).performClick();
		((EditText) screen.findViewById(R.id.editAnswer)).setText("Готово, проверяйте");
		screen.findViewById(R.id.answer).performClick();
		waitForRows(list, 4);
		assertEquals("Готово, проверяйте", text(row(list, 3), R.id.text));
		assertEquals("", text(screen, R.id.editAnswer));

		// Pulling from the end reloads the thread from the server, and the reply is still the
		// fourth row.
		pullToRefresh(pull(main), true);
		assertEquals(4, rows(list).getCount());
		assertEquals("Готово, проверяйте", text(row(list, 3), R.id.text));
	}

	@Test
	public void aReplySentAsTheUserLeavesStillReachesTheThread() {
		MainActivity main = signIn();
		click(threads(main), 1);
		waitForRows(pull(main).getRefreshableView(), 3);
		View screen = content(main).getView();
		((EditText) screen.findViewById(R.id.editAnswer)).setText("Ответил и ушёл");
		screen.findViewById(R.id.answer).performClick();
		// Back is pressed right after sending, without waiting for the reply's request.
		main.onBackPressed();

		click(threads(main), 1);
		ListView list = waitForRows(pull(main).getRefreshableView(), 4);
		assertEquals("Ответил и ушёл", text(row(list, 3), R.id.text));
	}

	@Test
	public void theThreadsHeaderOpensTheOtherUsersProfile() {
		MainActivity main = signIn();
		click(threads(main), 1);
		content(main).getView().findViewById(R.id.user_detail).performClick();
		waitUntil(() -> content(main) instanceof PeopleDetailFragment && "petrov".equals(text(content(main).getView(), R.id.login)));
		View profile = content(main).getView();
		// The age is worked out at run time from the birth date the server sends, so the expected
		// text holds on any day.
		int age = Period.between(LocalDate.of(1979, 3, 21), LocalDate.now()).getYears();
		assertEquals("Работодатель, " + age + " лет", text(profile, R.id.type));
		// City and country sit in two views, with the comma on the city and the space before the
		// country.
		assertEquals("Харьков,", text(profile, R.id.city));
		assertEquals(" Украина", text(profile, R.id.country));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.send).getVisibility());
	}
}
