/*
 * Robolectric unit tests of Util's helpers and of WheelLoading. They cover relative dates, the
 * time left before a project closes with Russian word forms, and age from a birth date. They also
 * cover API timestamps with either offset form, currency suffixes, trimming of trailing newlines,
 * and the HMAC request signature and its Basic header. Each spinner must act only on the view it
 * was given. Times are built from the current clock, so the expected texts hold on any day.
 */
package com.project.freelancehunt;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/**
	 * Milliseconds in an hour and in a day, used to build end times for getBackTime.
	 */
	private static final long HOUR = 3600000L;
	private static final long DAY = 24 * HOUR;

	/** Noon of the day that lies the given number of days before today. */
	private static long noonDaysAgo(int days) {
		// Seconds and milliseconds keep their current values, which the HH:mm outputs never show.
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		// The hour is set before the day is moved back. Calendar moves days by calendar fields,
		// not by 24 hours, so the result stays at 12:00 across a daylight saving change.
		noon.add(Calendar.DAY_OF_MONTH, -days);
		return noon.getTimeInMillis();
	}

	@Test
	public void getTimeNamesTodayYesterdayAndTheNextTwoDays() {
		assertEquals("сегодня, в 12:00", Util.getTime(String.valueOf(noonDaysAgo(0))));
		assertEquals("вчера, в 12:00", Util.getTime(String.valueOf(noonDaysAgo(1))));
		assertEquals("2 дня назад, в 12:00", Util.getTime(String.valueOf(noonDaysAgo(2))));
		assertEquals("3 дня назад, в 12:00", Util.getTime(String.valueOf(noonDaysAgo(3))));
		// From four days back getTime gives a plain date, so the expected text is built with the
		// same pattern and the default locale.
		long older = noonDaysAgo(4);
		assertEquals(new SimpleDateFormat("dd.MM.yy, 12:00", Locale.getDefault()).format(new Date(older)),
				Util.getTime(String.valueOf(older)));
	}

	@Test
	public void getBackTimePicksTheWordFormsOfDaysAndHours() {
		// A minute is added so the clock moving during the call cannot drop a whole hour: now +
		// DAY + HOUR is still just over 25 hours ahead when getBackTime reads the clock.
		long now = System.currentTimeMillis() + 60000;
		// Word forms follow the number: 1 and 21 take день and час, 2 to 4 and 22 take дня and
		// часа, and 5 to 7 and 12 take дней and часов.
		assertEquals("до закрытия 1 день 1 час", Util.getBackTime(now + DAY + HOUR));
		assertEquals("до закрытия 3 дня 22 часа", Util.getBackTime(now + 3 * DAY + 22 * HOUR));
		assertEquals("до закрытия 5 дней 7 часов", Util.getBackTime(now + 5 * DAY + 7 * HOUR));
		// When the hours part is zero it is left out, as in the 21-day and 2-day cases.
		assertEquals("до закрытия 21 день", Util.getBackTime(now + 21 * DAY));
		assertEquals("до закрытия 2 дня", Util.getBackTime(now + 2 * DAY));
		// Under a day, only hours are shown.
		assertEquals("до закрытия 21 час", Util.getBackTime(now + 21 * HOUR));
		assertEquals("до закрытия 12 часов", Util.getBackTime(now + 12 * HOUR));
		// With 30 minutes left, under one hour, the project already reads as closed, the same as
		// for an end three days in the past.
		assertEquals("Проект закрыт", Util.getBackTime(now + 30 * 60000));
		assertEquals("Проект закрыт", Util.getBackTime(now - 3 * DAY));
	}

	@Test
	public void calculateAgeCountsOnlyBirthdaysThatHavePassed() {
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -30);
		assertEquals(30, Util.calculateAge(birth.getTime()));
		// Thirty years back to the day gives 30. Moved one day later, that birthday has not come
		// yet, so the age is 29.
		birth.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(29, Util.calculateAge(birth.getTime()));
		birth.add(Calendar.MONTH, 2);
		assertEquals(29, Util.calculateAge(birth.getTime()));
		// The date now lies 30 years and 2 months, less a day, in the past, so the birthday has
		// passed and the age is back to 30.
		birth.add(Calendar.MONTH, -4);
		assertEquals(30, Util.calculateAge(birth.getTime()));
	}

	@Test
	public void getDateNiceReadsTheApiTimestampWithItsOffset() {
		// Yesterday's noon, written in the API format with a numeric offset, must read back as the
		// same relative text that getTime gives.
		String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(noonDaysAgo(1)));
		assertEquals("вчера, в 12:00", Util.getDateNice(now));
		// The offset is applied, so 12:00 at +0200 counts as 10:00 UTC.
		assertEquals(1388570400000L, Util.getDateLong("2014-01-01T12:00:00+0200"));
	}

	@Test
	public void anOffsetWithAColonReadsTheSameAndAnUnreadableTimestampIsKept() {
		// The colon form of the offset must give the same instant as the plain form above.
		assertEquals(1388570400000L, Util.getDateLong("2014-01-01T12:00:00+02:00"));
		// Text without the T and offset cannot be parsed: getDateLong gives 0, and getDateNice
		// returns the text unchanged.
		assertEquals(0, Util.getDateLong("2014-01-01 12:00"));
		assertEquals("2014-01-01 12:00", Util.getDateNice("2014-01-01 12:00"));
	}

	@Test
	public void eachSpinnerTurnsOnTheScreenItWasGiven() {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		// Two separate inflations give two views, each with its own load_anim.
		View first = inflater.inflate(R.layout.news_fragment, null);
		View second = inflater.inflate(R.layout.news_fragment, null);
		WheelLoading firstWheel = new WheelLoading(first);
		// Making a second WheelLoading must not take over the first view's spinner.
		new WheelLoading(second);
		firstWheel.startAnimate();
		assertEquals(View.VISIBLE, first.findViewById(R.id.load_anim).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.load_anim).getVisibility());

		// getInstance is asked for each view in turn. The one got for the second view must drive
		// that view's spinner, not one kept from the first call.
		WheelLoading.getInstance(first);
		WheelLoading.getInstance(second).startAnimate();
		assertEquals(View.VISIBLE, second.findViewById(R.id.load_anim).getVisibility());
	}

	@Test
	public void currencyCodesMatchExactlyOrGiveNothing() {
		assertEquals("$", Util.CurenncyCode.getCurrencyCode("USD"));
		assertEquals("€", Util.CurenncyCode.getCurrencyCode("EURO"));
		assertEquals(" Руб.", Util.CurenncyCode.getCurrencyCode("RUB"));
		assertEquals(" Грн.", Util.CurenncyCode.getCurrencyCode("UAH"));
		// Codes match exactly and by case, so a lower-case or empty code gives an empty suffix.
		assertEquals("", Util.CurenncyCode.getCurrencyCode("usd"));
		assertEquals("", Util.CurenncyCode.getCurrencyCode(""));
	}

	@Test
	public void noTrailingwhiteLinesStripsOnlyTrailingNewlines() {
		assertEquals("a\nb", Util.noTrailingwhiteLines("a\nb\n\n").toString());
		// A leading newline is kept, because only the end is trimmed.
		assertEquals("\na", Util.noTrailingwhiteLines("\na").toString());
		// Input made only of newlines and empty input both give an empty result.
		assertEquals("", Util.noTrailingwhiteLines("\n\n").toString());
		assertEquals("", Util.noTrailingwhiteLines("").toString());
	}

	@Test
	public void theSignatureIsAnHmacOfUrlMethodAndBodySentAsBasicCredentials() throws Exception {
		// These fixed values change with any change to how Util.sign joins the URL, method and
		// body or applies the secret.
		assertEquals("OBoKLH7l7faEJBCxfm1NzAQJkpHodG4KMc9ZztNUsi4=",
				Util.sign("http://127.0.0.1:8080/profiles/me", "GET", "", "demo-secret"));
		assertEquals("1PtIM02VZ/7P7gfYml2wwCqUBfdavQ5vOzmn7SwsEVc=",
				Util.sign("http://127.0.0.1:8080/threads/501", "POST", "{\"message\":\"Привет\"}", "demo-secret"));
		// The header value is "Basic " followed by the Base64 of the token, a colon and the
		// signature.
		assertEquals("Basic ZGVtby10b2tlbjphYmM=", Util.encodeAuthorizationHeader("demo-token", "abc"));
	}
}
