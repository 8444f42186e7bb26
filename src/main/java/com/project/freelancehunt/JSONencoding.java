/*
 * Turns server response text into org.json values, then flattens each object into a HashMap of
 * strings keyed by field name for list and detail screens. The two to... methods cut the payload
 * out of any surrounding text and return null when that fails. The Decoding methods read required
 * fields with getString, which throws on a missing key. Each catches JSONException itself and
 * returns what it built so far, so callers get partial maps or shortened lists instead of an
 * exception.
 */
package com.project.freelancehunt;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONencoding {

	@SuppressWarnings("null")
	public static JSONObject toJSONObject(String json_string) {
		JSONObject jObj = null;
		try {
			// Cuts from the first '{' to the last '}' inclusive, dropping wrapper text: for
			// cb({"a":1}); the parsed text is {"a":1}. With no '{', indexOf gives -1 and substring
			// throws; that and any parse error are caught and null is returned.
			jObj = new JSONObject(json_string.substring(json_string.indexOf("{"),
					json_string.lastIndexOf("}") + 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	@SuppressWarnings("null")
	public static JSONArray toJSONArray(String json_string) {
		JSONArray jObj = null;
		try {
			// Same trimming as toJSONObject but between the first '[' and the last ']'; null means
			// no bracket pair was found or parsing failed.
			jObj = new JSONArray(json_string.substring(json_string.indexOf("["),
					json_string.lastIndexOf("]") + 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jObj;
	}

	public static HashMap<String, String> DecodingUser(JSONObject user) 
	{
	   HashMap<String, String> base = new HashMap<String, String>();
		
	   try 
	   {
		   // Each getString here throws JSONException if its key is missing; the catch below then
		   // returns the map holding only the keys put before the failure.
		   base.put("profile_id", 		user.getString("profile_id"));
		   base.put("url_private_message", 	user.getString("url_private_message"));
		   base.put("fname", 				user.getString("fname"));
		   base.put("sname", 				user.getString("sname"));
		   base.put("login", 				user.getString("login"));
		   base.put("avatar", 				user.getString("avatar"));
		   base.put("rating", 				user.getString("rating"));
		   base.put("rating_position", 		user.getString("rating_position"));
		   
		   // These three keys are optional: an absent key or a JSON null gives an empty string
		   // instead of an exception.
		   base.put("country_name_ru", 		(user.has("country_name_ru") && !user.isNull("country_name_ru")) ? user.getString("country_name_ru") : "");
		   base.put("city_name_ru", 		(user.has("city_name_ru") && !user.isNull("city_name_ru")) ? user.getString("city_name_ru") : "");
		   base.put("birth_date", 			(user.has("birth_date") && !user.isNull("birth_date")) ? user.getString("birth_date") : "");
		   base.put("positive_reviews", 	user.getString("positive_reviews"));
		   base.put("negative_reviews", 	user.getString("negative_reviews"));
		   // Booleans are stored as the text "true" or "false", so every value in the map is a
		   // string.
		   base.put("is_freelancer", 		String.valueOf(user.getBoolean("is_freelancer")));
		   base.put("is_employer", 			String.valueOf(user.getBoolean("is_employer")));

	   }
	   
	   catch (JSONException e) {e.printStackTrace();}
	   
	   return base;
	}
	
	public static ArrayList<HashMap<String, String>> DecodingFeed(JSONArray feeds) 
	{
	   ArrayList<HashMap<String, String>> array_base = new ArrayList<HashMap<String, String>>();
		
	   try 
	   {
		   // One map per array element. A JSONException in element i ends the whole loop, so the
		   // returned list holds only elements 0 to i-1.
		   for (int i=0; i<feeds.length(); i++) 
		   {
			   JSONObject   	obj  = feeds.getJSONObject(i);
			   HashMap<String, String> base = new HashMap<String, String>();

			   JSONObject   	from  = obj.getJSONObject("from");			
			   base.put("login", from.getString("login"));
			   base.put("avatar", from.getString("avatar"));
			   
			   base.put("time_millis", obj.getString("time_millis"));
			   base.put("message", obj.getString("message"));
			   base.put("is_new", String.valueOf(obj.getBoolean("is_new")));
			   
			   // project_id is added only when related is a JSON object; otherwise the key is
			   // absent and get returns null for it.
			   if(obj.optJSONObject("related")!=null)
			   {
				   JSONObject   	related  = obj.getJSONObject("related");			
				   base.put("project_id", related.getString("project_id"));
			   }
			   
			   array_base.add(base);
		   }
	   }
	   
	   catch (JSONException e) {e.printStackTrace();}
	   
	   return array_base;
	}
	
	public static ArrayList<HashMap<String, String>> DecodingMassage(JSONArray feeds) 
	{
	   ArrayList<HashMap<String, String>> array_base = new ArrayList<HashMap<String, String>>();
		
	   try 
	   {
		   for (int i=0; i<feeds.length(); i++) 
		   {
			   JSONObject   	obj  = feeds.getJSONObject(i);
			   HashMap<String, String> base = new HashMap<String, String>();

			   JSONObject   	from  = obj.getJSONObject("from");	 

			   base.put("login", from.getString("login"));
			   base.put("avatar", from.getString("avatar"));
			   base.put("fname", from.getString("fname"));
			   base.put("sname", from.getString("sname"));
			   
			   base.put("thread_id", obj.getString("thread_id"));
			   // A missing or null is_unread is stored as "false".
			   base.put("is_unread", String.valueOf((obj.has("is_unread") && !obj.isNull("is_unread")) ? obj.getBoolean("is_unread") : false));
			   base.put("last_post_time", obj.getString("last_post_time"));
			   base.put("subject", obj.getString("subject"));		   
			   
			   array_base.add(base);
		   }
	   }
	   
	   catch (JSONException e) {e.printStackTrace();}
	   
	   return array_base;
	}
	
	public static ArrayList<HashMap<String, String>> DecodingMassageThread(JSONArray feeds) 
	{
	   ArrayList<HashMap<String, String>> array_base = new ArrayList<HashMap<String, String>>();
		
	   try 
	   {
		   for (int i=0; i<feeds.length(); i++) 
		   {
			   JSONObject   	obj  = feeds.getJSONObject(i);
			   HashMap<String, String> base = new HashMap<String, String>();

			   JSONObject   	from  = obj.getJSONObject("from");	 

			   // Sender fields get a from_ prefix and recipient fields a to_ prefix, so both
			   // people fit in one map without key clashes.
			   base.put("from_login", from.getString("login"));
			   base.put("from_avatar", from.getString("avatar"));
			   base.put("from_fname", from.getString("fname"));
			   base.put("from_sname", from.getString("sname"));
			   
			   JSONObject   	to  = obj.getJSONObject("to");	 

			   base.put("to_login", to.getString("login"));
			   base.put("to_avatar", to.getString("avatar"));
			   base.put("to_fname", to.getString("fname"));
			   base.put("to_sname", to.getString("sname"));
			   
			   base.put("message_html", obj.getString("message_html"));
			   base.put("post_time", obj.getString("post_time"));	

			   // Attachments are kept as the array's JSON text; if the key is missing or not an
			   // array it is left out and the element is still added.
			   try{base.put("attachments", obj.getJSONArray("attachments").toString());}catch (Exception e) {}
			   
			   array_base.add(base);
		   }
	   }
	   
	   catch (JSONException e) {e.printStackTrace();}
	   
	   return array_base;
	}
	
	public static ArrayList<HashMap<String, String>> DecodingProject(JSONArray feeds) 
	{
	   ArrayList<HashMap<String, String>> array_base = new ArrayList<HashMap<String, String>>();
		
	   try 
	   {
		   for (int i=0; i<feeds.length(); i++) 
		   {
			   JSONObject   	obj  = feeds.getJSONObject(i);
			   HashMap<String, String> base = new HashMap<String, String>();
			   
			   JSONObject   	from  = obj.getJSONObject("from");			
			   base.put("login", from.getString("login"));
			   base.put("avatar", from.getString("avatar"));
			   base.put("fname", from.getString("fname"));
			   base.put("sname", from.getString("sname"));
			   
			   base.put("project_id",obj.getString("project_id"));
			   base.put("publication_time",obj.getString("publication_time"));
			   base.put("expire_time",obj.getString("expire_time"));
			   base.put("name",obj.getString("name"));
			   base.put("description",obj.getString("description"));
			   base.put("status_name",obj.getString("status_name"));
			   base.put("is_featured",obj.getString("is_featured"));
			   
			   
			   // If either budget key is missing, both fall back to a fixed label and an empty
			   // currency. When budget_amount exists but budget_currency_code does not, the amount
			   // is put first and then overwritten by the label, so the two keys always come from
			   // the same branch.
			   try 
			   {
				   base.put("budget_amount", obj.getString("budget_amount"));
				   base.put("budget_currency_code", obj.getString("budget_currency_code"));
			   }
			   catch (Exception e) 
			   {
				   base.put("budget_amount", "Догов.");
				   base.put("budget_currency_code", "");
			   }

			   array_base.add(base);
		   }
	   }
	   
	   catch (JSONException e) {e.printStackTrace();}
	   
	   return array_base;
	}
	
	public static ArrayList<HashMap<String, String>> DecodingBids(JSONArray feeds) 
	{
	   ArrayList<HashMap<String, String>> array_base = new ArrayList<HashMap<String, String>>();
		
	   try 
	   {
		   for (int i=0; i<feeds.length(); i++) 
		   {
			   JSONObject   	obj  = feeds.getJSONObject(i);
			   HashMap<String, String> base = new HashMap<String, String>();
			   
			   JSONObject   	from  = obj.getJSONObject("from");			
			   base.put("login", from.getString("login"));
			   base.put("fname", from.getString("fname"));
			   base.put("sname", from.getString("sname"));
			   
			   // Unlike projects, bids read amount and currency with no fallback, so a bid missing
			   // either key stops the loop at that element.
			   base.put("bid_id",obj.getString("bid_id"));
			   base.put("amount",obj.getString("amount"));
			   base.put("currency_code",obj.getString("currency_code"));
			   base.put("days_to_deliver",obj.getString("days_to_deliver"));
			   base.put("comment",obj.getString("comment"));
			   base.put("publication_time",obj.getString("publication_time"));

			   array_base.add(base);
		   }
	   }
	   
	   catch (JSONException e) {e.printStackTrace();}
	   
	   return array_base;
	}
	
	public static HashMap<String, String> DecodingProjectDetail(JSONObject obj) 
	{
	   HashMap<String, String> base = null;
		
	   try 
	   {
		   // The map is created as the first step of the try, so a missing field yields a
		   // partially filled map rather than null.
		   base = new HashMap<String, String>();
	
		   JSONObject   	from  = obj.getJSONObject("from");	 
		   
		   base.put("login", from.getString("login"));
		   base.put("avatar", from.getString("avatar"));
		   base.put("fname", from.getString("fname"));
		   base.put("sname", from.getString("sname"));
		   
		   base.put("project_id",obj.getString("project_id"));
		   base.put("publication_time",obj.getString("publication_time"));
		   base.put("expire_time",obj.getString("expire_time"));
		   base.put("name",obj.getString("name"));
		   base.put("description",obj.getString("description"));
		   base.put("status_name",obj.getString("status_name"));
		   base.put("is_featured",obj.getString("is_featured"));
		   
		   try 
		   {
			   base.put("budget_amount", obj.getString("budget_amount"));
			   base.put("budget_currency_code", obj.getString("budget_currency_code"));
		   }
		   catch (Exception e) 
		   {
			   base.put("budget_amount", "Догов.");
			   base.put("budget_currency_code", "");
		   }
	   }
	   
	   catch (JSONException e) {e.printStackTrace();}
	   
	   return base;
	}
}
