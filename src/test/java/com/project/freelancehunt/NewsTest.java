/*
 * Robolectric tests of the news feed after sign-in. They check the authors, relative dates, bold
 * and normal text and avatars of the first rows, and that a refresh keeps the row count. They also
 * check that a feed whose first load failed loads when the activity is rebuilt, and that clicking
 * a row opens a project only when the row is tied to one.
 */
package com.project.freelancehunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.project.freelancehunt.news.HomeFragment;
import com.project.freelancehunt.project.TabSlidingStrip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTestBase {

	@Test
	public void feedShowsNewItemsInBoldAndRefreshes() {
		MainActivity main = signIn();
		ListView list = waitForRows(pull(main).getRefreshableView(), 4);
		View first = row(list, 0);
		assertEquals("petrov", text(first, R.id.user));
		assertTrue(text(first, R.id.date).startsWith("сегодня, в "));
		assertEquals(Typeface.BOLD, ((TextView) first.findViewById(R.id.text)).getTypeface().getStyle());
		assertEquals(Typeface.NORMAL, ((TextView) row(list, 1).findViewById(R.id.text)).getTypeface().getStyle());
		waitForPicture((ImageView) first.findViewById(R.id.avatar), 0xFF3AA35B);

		// A refresh that loads the same feed must replace the rows rather than append them, so the
		// count stays at four.
		pullToRefresh(pull(main), false);
		assertEquals(4, rows(list).getCount());
	}

	@Test
	public void aFeedThatFailedLoadsWhenTheScreenIsMadeAgain() throws Exception {
		Intent signedIn = signedIn();
		// With the server down before the activity is built, the first feed request fails, and the
		// app reports it in a toast.
		server.stop();
		controller = Robolectric.buildActivity(MainActivity.class, signedIn).setup();
		waitUntil(() -> "Ошибка загрузки".equals(ShadowToast.getTextOfLatestToast()));
		startServer();
		// recreate() rebuilds the activity and its fragments, so the feed is asked for again, this
		// time from the restarted server.
		controller.recreate();
		waitForRows(pull(controller.get()).getRefreshableView(), 4);
	}

	@Test
	public void onlyAnItemTiedToAProjectOpensIt() {
		MainActivity main = signIn();
		ListView list = waitForRows(pull(main).getRefreshableView(), 4);
		// Row 2 carries no project, so the news screen stays; row 1 does carry one and replaces it
		// with the project's tabs.
		click(list, 2);
		assertTrue(content(main) instanceof HomeFragment);

		click(list, 1);
		assertTrue(content(main) instanceof TabSlidingStrip);
		// The title is set only once the project has been fetched after the click, so the test
		// waits for it.
		waitUntil(() -> "Сайт на WordPress".equals(main.getTitle().toString()));
		assertEquals("500 Грн.", text(content(main).getView(), R.id.price));
	}
}
