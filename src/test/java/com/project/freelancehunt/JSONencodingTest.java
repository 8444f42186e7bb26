/*
 * Checks the JSON decoders on small hand-written replies: how they cut JSON out of surrounding
 * text, and what they put in place of null or missing values. It also checks that a record lacking
 * a required field stops decoding, keeping what was read before it. Each decoder yields
 * string-valued maps, so numbers and booleans are compared as their text.
 */
package com.project.freelancehunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric because the org.json classes come from the Android platform rather than
 * the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONencodingTest {

	/**
	 * A sender object reused by the thread, message and project replies below.
	 */
	private static final String FROM = "\"from\":{\"login\":\"petrov\",\"avatar\":\"a.png\",\"fname\":\"Пётр\",\"sname\":\"Петров\"}";

	@Test
	public void theParsersCutFromTheFirstToTheLastBracket() throws Exception {
		// Text before the first brace and after the last is dropped, so "ok {"a":1} end" parses to
		// an object with a equal to 1. Text with no object, null text, or an object where an array
		// is asked for gives null.
		assertEquals(1, JSONencoding.toJSONObject("ok {\"a\":1} end\n").getInt("a"));
		assertEquals(2, JSONencoding.toJSONArray("x [1,2] y").length());
		assertNull(JSONencoding.toJSONObject("no object"));
		assertNull(JSONencoding.toJSONObject(null));
		assertNull(JSONencoding.toJSONArray("{\"a\":1}"));
	}

	@Test
	public void aUserWithNullOrMissingPlaceAndBirthGetsEmptyStrings() throws Exception {
		HashMap<String, String> user = JSONencoding.DecodingUser(new JSONObject("{\"profile_id\":1,\"url_private_message\":\"u\","
				+ "\"fname\":\"Анна\",\"sname\":\"С\",\"login\":\"anna\",\"avatar\":\"a\",\"rating\":5,\"rating_position\":9,"
				+ "\"country_name_ru\":null,\"positive_reviews\":1,\"negative_reviews\":0,\"is_freelancer\":true,\"is_employer\":false}"));
		assertEquals("", user.get("country_name_ru"));
		assertEquals("", user.get("city_name_ru"));
		assertEquals("", user.get("birth_date"));
		assertEquals("true", user.get("is_freelancer"));
		assertEquals("5", user.get("rating"));
	}

	@Test
	public void aUserMissingARequiredFieldKeepsOnlyWhatCameBefore() throws Exception {
		// The reply lacks fname, login and the rest. Only the two keys before that gap survive,
		// and sname, though present, is not reached.
		HashMap<String, String> user = JSONencoding.DecodingUser(new JSONObject("{\"profile_id\":1,\"url_private_message\":\"u\",\"sname\":\"С\"}"));
		assertEquals(2, user.size());
		assertFalse(user.containsKey("sname"));
	}

	@Test
	public void feedItemsCarryAProjectOnlyWhenRelatedIsAnObjectAndABadItemEndsTheList() throws Exception {
		String item = "{\"from\":{\"login\":\"p\",\"avatar\":\"a\"},\"time_millis\":5,\"message\":\"m\",\"is_new\":false";
		// Five items are given: related as an object, related null, no related, one without from,
		// and one more. Decoding stops at the fourth, so three come back.
		ArrayList<HashMap<String, String>> feed = JSONencoding.DecodingFeed(new JSONArray("[" + item + ",\"related\":{\"project_id\":7}},"
				+ item + ",\"related\":null}," + item + "}," + "{\"message\":\"no from\"}," + item + "}]"));
		assertEquals(3, feed.size());
		assertEquals("7", feed.get(0).get("project_id"));
		assertNull(feed.get(1).get("project_id"));
		assertEquals("false", feed.get(2).get("is_new"));
	}

	@Test
	public void aThreadWithoutUnreadFlagCountsAsRead() throws Exception {
		ArrayList<HashMap<String, String>> threads = JSONencoding.DecodingMassage(new JSONArray("[{" + FROM
				+ ",\"thread_id\":1,\"last_post_time\":\"t\",\"subject\":\"s\"},{" + FROM
				+ ",\"thread_id\":2,\"is_unread\":true,\"last_post_time\":\"t\",\"subject\":\"s\"}]"));
		assertEquals("false", threads.get(0).get("is_unread"));
		assertEquals("true", threads.get(1).get("is_unread"));
	}

	@Test
	public void aMessageKeepsAttachmentsOnlyWhenItHasThem() throws Exception {
		String message = FROM + ",\"to\":{\"login\":\"me\",\"avatar\":\"b\",\"fname\":\"Я\",\"sname\":\"Я\"},\"message_html\":\"<b>hi</b>\",\"post_time\":\"t\"";
		ArrayList<HashMap<String, String>> thread = JSONencoding.DecodingMassageThread(new JSONArray("[{" + message
				+ ",\"attachments\":[{\"file\":\"f\"}]},{" + message + "}]"));
		assertEquals(2, thread.size());
		// Attachments are kept as their JSON text rather than decoded.
		assertEquals("[{\"file\":\"f\"}]", thread.get(0).get("attachments"));
		assertFalse(thread.get(1).containsKey("attachments"));
		assertEquals("me", thread.get(1).get("to_login"));
	}

	@Test
	public void aProjectWithoutBudgetIsNegotiable() throws Exception {
		String project = "{" + FROM + ",\"project_id\":3,\"publication_time\":\"p\",\"expire_time\":\"e\",\"name\":\"n\","
				+ "\"description\":\"d\",\"status_name\":\"s\",\"is_featured\":\"1\"";
		HashMap<String, String> priced = JSONencoding.DecodingProject(new JSONArray("[" + project
				+ ",\"budget_amount\":100,\"budget_currency_code\":\"USD\"}]")).get(0);
		assertEquals("100", priced.get("budget_amount"));
		assertEquals("USD", priced.get("budget_currency_code"));
		HashMap<String, String> negotiable = JSONencoding.DecodingProjectDetail(new JSONObject(project + ",\"budget_amount\":100}"));
		// A budget amount with no currency code is shown as negotiable, with an empty code.
		assertEquals("Догов.", negotiable.get("budget_amount"));
		assertEquals("", negotiable.get("budget_currency_code"));
		// A project detail with only the sender's login keeps just one entry.
		assertEquals(1, JSONencoding.DecodingProjectDetail(new JSONObject("{\"from\":{\"login\":\"x\"}}")).size());
	}
}
