/*
 * Static helpers for an API client: Russian-language date and deadline text, age from a birth
 * date, currency symbols, login values kept in SharedPreferences, and a signed HTTP GET.
 * getDateNice and getDateLong parse the API's timestamps, and getDateNice hands the millisecond
 * value to getTime for display. getBackTime takes day and hour counts from getDiffirent. connect
 * signs the request with sign, builds the header with encodeAuthorizationHeader, reads the body
 * through convertStreamToString, and checks the status only after the client is shut down.
 */
package com.project.freelancehunt;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Util {

	/**
	 * LOGIN_DATA names both the preferences file and the single key inside it that LoginData uses,
	 * and LOGIN_USER names the file that LoginUser uses.
	 */
	public static String LOGIN_DATA = "login_data";
	public static String LOGIN_USER = "login_user";

	public static String URL_BASE = "https://api.freelancehunt.com/";
	public static String URL_PROF_ME = "profiles/me";
	public static String URL_PROF = "profiles";
	public static String URL_FEED = "my/feed";
	public static String URL_PROJ = "projects";
	public static String URL_MESS_NEW = "threads?filter=new";
	public static String URL_MESS = "threads";
	public static String URL_MESS_DET = "threads/";

	/**
	 * Only '\n' characters are stripped; "a\n\n" becomes "a". Once text is empty, charAt(-1)
	 * throws and the exception is caught, so "\n" returns "". Null text also ends in the catch and
	 * comes back as null.
	 */
	public static CharSequence noTrailingwhiteLines(CharSequence text) {
		try {
			while (text.charAt(text.length() - 1) == '\n') {
				text = text.subSequence(0, text.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Both formats use the device locale, so weekday and month names follow the system language.
	 */
	public static String getDateNow() {
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd.MM.yy", Locale.getDefault());
		return sdf.format(new Date());
	}

	public static String getMonthNow() {
		SimpleDateFormat sdf = new SimpleDateFormat("d MMMM", Locale.getDefault());
		return sdf.format(new Date());
	}

	/**
	 * millisec is epoch milliseconds as a decimal string; a value that is not a number throws
	 * NumberFormatException to the caller.
	 */
	public static String getTime(String millisec) {
		SimpleDateFormat df_new = new SimpleDateFormat("dd.MM.yy, HH:mm", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Long.valueOf(millisec));

		// Adding the event's hour of day to the elapsed time makes the day count follow the
		// calendar day rather than 24-hour spans. Example: an event at 23:00 seen at 01:00 next
		// day gives 2 h + 23 h = 25 h, so d = 1 ("вчера"). An event at 10:00 seen at 12:00 gives
		// 12 h, so d = 0.
		long raz = System.currentTimeMillis() - Long.valueOf(millisec) + cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
		int d = (int) (raz / DateUtils.DAY_IN_MILLIS);

		String s;

		// d of 0 gives the "today" label and 1 the "yesterday" label. d of 2 or 3 writes the count
		// into the pattern. Any other d, including a negative one for a time far ahead, falls back
		// to the dd.MM.yy, HH:mm format.
		if (d == 0) {
			SimpleDateFormat df_new1 = new SimpleDateFormat("сегодня, в HH:mm", Locale.getDefault());
			s = df_new1.format(cal.getTime());
		} else if (d == 1) {
			SimpleDateFormat df_new1 = new SimpleDateFormat("вчера, в HH:mm", Locale.getDefault());
			s = df_new1.format(cal.getTime());
		} else if (d > 1 && d < 4) {
			df_new = new SimpleDateFormat(d + " дня назад, в HH:mm", Locale.getDefault());
			s = df_new.format(cal.getTime());
		} else {
			s = df_new.format(cal.getTime());
		}
		return s;
	}

	/**
	 * Each slot is the whole difference in its own unit, truncated, not a remainder. 25 h gives
	 * hours 25 and days 1. Months count as 30 days and years as 365. A later toDay gives negative
	 * values.
	 */
	public static long[] getDiffirent(long toDay, long toMorrow) {
		long[] date = new long[6];

		long diff = toMorrow - toDay;
		long diffSeconds = diff / 1000;
		long diffMinutes = diff / (60 * 1000);
		long diffHours = diff / (60 * 60 * 1000);
		long diffDays = diff / (24 * 60 * 60 * 1000);
		long diffMonth = diff / (30L * 24 * 60 * 60 * 1000); // приблизительная разница
		long diffYear = diff / (365L * 24 * 60 * 60 * 1000); // - || -

		date[0] = diffSeconds;
		date[1] = diffMinutes;
		date[2] = diffHours;
		date[3] = diffDays;
		date[4] = diffMonth;
		date[5] = diffYear;

		return date;
	}

	/**
	 * Only the year count is returned. It starts as the difference of calendar years and drops by
	 * one when this year's birthday has not come yet.
	 */
	public static int calculateAge(Date birthDate) {
		int years = 0;
		int months = 0;
		int days = 0;

		// создаем объект 'Calendar', содержащий дату рождения
		Calendar birthDay = Calendar.getInstance();
		birthDay.setTimeInMillis(birthDate.getTime());
		// создаем объект 'Calendar', содержащий сегодняшнюю дату
		long currentTime = System.currentTimeMillis();
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(currentTime);

		// Получаем разницу в годах, месяцах и днях
		years = now.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
		int currMonth = now.get(Calendar.MONTH) + 1;
		int birthMonth = birthDay.get(Calendar.MONTH) + 1;
		months = currMonth - birthMonth;

		// Born 20 Dec 2000 and checked on 10 May 2024: months = 5 − 12 = −7, so years goes from 24
		// to 23. Born 20 May 2000 on the same date: months = 0 and day 10 < 20, so years is again
		// 23.
		if (months < 0) {
			years--;
			months = 12 - birthMonth + currMonth;
			if (now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH)) {
				months--;
			}
		} else if (months == 0 && now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH)) {
			years--;
			months = 11;
		}

		// правильно обрабатываем границу года
		if (now.get(Calendar.DAY_OF_MONTH) > birthDay.get(Calendar.DAY_OF_MONTH)) {
			days = now.get(Calendar.DAY_OF_MONTH) - birthDay.get(Calendar.DAY_OF_MONTH);
		} else if (now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH)) {
			int today = now.get(Calendar.DAY_OF_MONTH);
			now.add(Calendar.MONTH, -1);
			days = now.getActualMaximum(Calendar.DAY_OF_MONTH) - birthDay.get(Calendar.DAY_OF_MONTH) + today;
		} else {
			days = 0;
			if (months == 12) {
				years++;
				months = 0;
			}
		}
		return years;
	}

	public static String getBackTime(long millisec) {
		String date;

		// days is the whole days left until millisec, and hours is the rest of the hours after
		// those days.
		long days = Util.getDiffirent(System.currentTimeMillis(), millisec)[3];
		long hours = Util.getDiffirent(System.currentTimeMillis(), millisec)[2] % 24;

		// Plural words: "день" for 1 and 21, "дня" for 2–4, "дней" otherwise. "час" for 1 and 21,
		// "часа" for 2–4, 22 and 23, "часов" otherwise. Example: 26 h left gives days 1, hours 2,
		// and "до закрытия 1 день 2 часа".
		if (days > 0 && hours > 0) {
			date = String.format("до закрытия " + (days != 1 && days != 21 ? days > 1 & days < 5 ? "" + days + " %s " + hours + " %s" : "" + days + " %s " + hours + " %s" : "" + days + " %s " + hours + " %s"),
					(days != 1 && days != 21 ? days > 1 & days < 5 ? "дня" : "дней" : "день"), (hours == 1 || hours == 21 ? "час" : hours > 1 & hours < 5 || hours == 22 || hours == 23 ? "часа" : "часов"));
		} else if (days > 0 && hours < 1) {
			date = String.format("до закрытия " + (days != 1 && days != 21 ? days > 1 & days < 5 ? ("" + days + " %s") : ("" + days + " %s") : ("" + days + " %s")), (days != 1 && days != 21 ? (days > 1 & days < 5 ? "дня" : "дней") : "день"));
		} else if (days < 1 && hours > 0) {
			date = String.format("до закрытия " + (hours == 1 || hours == 21 ? ("" + hours + " %s") : (hours > 1 & hours < 5 || hours == 22 || hours == 23 ? ("" + hours + " %s") : ("" + hours + " %s"))), (hours == 1 || hours == 21 ? "час" : (hours > 1 & hours < 5 || hours == 22 || hours == 23 ? "часа" : "часов")));
		} else {
			// Less than one hour left, or a deadline already past, both read as closed.
			date = "Проект закрыт";
		}

		return date;
	}

	/**
	 * The API timestamp carries a numeric zone offset such as +0300 or +03:00. Text that does not
	 * parse is returned as it came.
	 */
	public static String getDateNice(String old) {
		SimpleDateFormat df_old = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
		Date date = null;
		try {
			// The Z pattern wants the offset without a colon, so "2015-03-01T10:00:00+03:00"
			// becomes "...+0300" before parsing. A null argument throws NullPointerException
			// before the catch.
			date = df_old.parse(old.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
		} catch (ParseException e) {
			e.printStackTrace();
			return old;
		}
		return getTime(String.valueOf(date.getTime()));
	}

	/** Reads the API timestamp as getDateNice does; text that does not parse gives 0. */
	public static long getDateLong(String old) {
		SimpleDateFormat df_old = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
		Date date = null;
		try {
			date = df_old.parse(old.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
		} catch (ParseException e) {
			e.printStackTrace();
			// 0 is the epoch itself, so callers cannot tell it apart from a timestamp of that
			// instant.
			return 0;
		}
		return date.getTime();
	}

	public static class CurenncyCode {

		public static final String EURO = "€";
		public static final String UAH = " Грн.";
		public static final String RUB = " Руб.";
		public static final String USD = "$";

		/**
		 * The code "EURO", not "EUR", is matched. Any unknown code gives an empty string, and a
		 * null type throws NullPointerException.
		 */
		public static String getCurrencyCode(String type) {
			String temp;
			if (type.equals("USD")) {
				temp = USD;
			} else if (type.equals("EURO")) {
				temp = EURO;
			} else if (type.equals("RUB")) {
				temp = RUB;
			} else if (type.equals("UAH")) {
				temp = UAH;
			} else {
				temp = "";
			}
			return temp;
		}
	}

	public static class LoginData {
		public static void setData(Context cnx, String text) {
			// commit writes synchronously. getData returns "" when nothing has been stored.
			SharedPreferences sharedPreferences = cnx.getSharedPreferences(LOGIN_DATA, Context.MODE_PRIVATE);
			sharedPreferences.edit().putString(LOGIN_DATA, text).commit();
		}

		public static String getData(Context cnx) {
			SharedPreferences sharedPreferences = cnx.getSharedPreferences(LOGIN_DATA, Context.MODE_PRIVATE);
			return sharedPreferences.getString(LOGIN_DATA, "");
		}
	}

	public static class LoginUser {
		SharedPreferences sharedPreferences;

		public LoginUser(Context cnx) {
			// The preferences are opened once here and reused by every setter and getter. Values
			// are kept under the keys "name" and "pass", and the getters return "" when they are
			// unset.
			sharedPreferences = cnx.getSharedPreferences(LOGIN_USER, Context.MODE_PRIVATE);
		}

		public void setUser(String name, String pass) {
			sharedPreferences.edit().putString("name", name).commit();
			sharedPreferences.edit().putString("pass", pass).commit();
		}

		public String getUserName() {
			return sharedPreferences.getString("name", "");
		}

		public String getUserPassword() {
			return sharedPreferences.getString("pass", "");
		}
	}

	/**
	 * The request is signed over url + "GET" + params with apiSecret. The token and the signature
	 * travel together as Basic credentials. The result is null when the response has no body; a
	 * status of 300 or more throws.
	 */
	public static String connect(String url, String params, String apiToken, String apiSecret) throws Exception {
		String result = null;
		HttpClient httpclient = new DefaultHttpClient();

		HttpGet httpget = new HttpGet(url);
		httpget.setHeader("Accept", "application/json");

		// params enters only the signature, after url and "GET"; the request itself carries just
		// url.
		String sign = sign(url, "GET", params, apiSecret);
		httpget.setHeader("Authorization", encodeAuthorizationHeader(apiToken, sign));

		HttpResponse response = httpclient.execute(httpget);

		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream instream = entity.getContent();
			result = convertStreamToString(instream);

			// convertStreamToString already closes this stream in its finally block.
			instream.close();
		}
		// Shutting down before the status check releases the client on the throwing path too.
		httpclient.getConnectionManager().shutdown();
		// A refused request, such as 401 for a wrong token or secret, is a failure and not an
		// answer, as BasicResponseHandler makes it for the posts.
		if (response.getStatusLine().getStatusCode() >= 300) {
			throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
		}

		return result;
	}

	/**
	 * Each line gets "\n" appended, so a non-empty result always ends with a newline and "\r\n"
	 * endings come out as "\n". Bytes are decoded with the platform default charset, and the
	 * stream is closed in every case.
	 */
	public static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		try {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read that breaks off is a failed request, not a shorter answer.
			throw new RuntimeException(e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static String sign(String url, String method, String postParams, String apiSecret) throws InvalidKeyException, NoSuchAlgorithmException {
		// The parts are joined with no separator, and the key and message bytes use the default
		// charset. The HMAC is 32 bytes, which encodes to 44 Base64 characters.
		String messageToSign = url + method + postParams;
		Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
		SecretKeySpec secret_key = new SecretKeySpec(apiSecret.getBytes(), "HmacSHA256");
		sha256_HMAC.init(secret_key);
		byte[] signedMessage = sha256_HMAC.doFinal(messageToSign.getBytes());
		return base64encode(signedMessage);
	}

	public static String encodeAuthorizationHeader(String username, String password) {
		String value = username + ":" + password;
		// The header value is "Basic " followed by Base64 of "username:password".
		return "Basic " + base64encode(value.getBytes());
	}

	private static String base64encode(byte[] value) {
		// NO_WRAP keeps out the line breaks that Base64 otherwise inserts, which would break a
		// one-line header.
		return Base64.encodeToString(value, Base64.NO_WRAP);
	}
}
