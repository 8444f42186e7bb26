/*
 * Supplies list rows for people: set takes four parallel string lists and refreshes the list. The
 * row count comes from the title list, and each row is inflated from people_item or reused from
 * convertView. A private helper reformats date strings for display.
 */
package com.project.freelancehunt.people;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.project.freelancehunt.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdapterPeople extends BaseAdapter {
	private Activity activity;
	/**
	 * Static, so every adapter shares one inflater, and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;
	List<String> titleL = new ArrayList<String>();
	List<String> timeL = new ArrayList<String>();
	List<String> userL = new ArrayList<String>();
	List<String> imageL = new ArrayList<String>();

	public AdapterPeople(Activity a) {
		activity = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void set(List<String> title, List<String> image, List<String> time,
			List<String> user) {
		// The lists are kept by reference, not copied, so later changes to the caller's lists are
		// seen by getCount.
		this.titleL = title;
		this.imageL = image;
		this.timeL = time;
		this.userL = user;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Only titleL sets the count. The image, time and user lists may be shorter, since getView
		// reads none of them.
		return titleL.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.people_item, null);
		return vi;
	}

	/**
	 * Turns a "dd.MM.yyyy hh:mm:ss" string into "dd MMMM yyyy, hh:mm" in the device locale. Text
	 * that does not parse is returned as it came.
	 */
	private String getDateNice(String old) {
		SimpleDateFormat df_old = new SimpleDateFormat("dd.MM.yyyy hh:mm:ss",
				Locale.getDefault());
		Date date = null;
		try {
			date = df_old.parse(old);
		} catch (ParseException e) {
			e.printStackTrace();
			return old;
		}
		SimpleDateFormat df_new = new SimpleDateFormat("dd MMMM yyyy, hh:mm",
				Locale.getDefault());
		return df_new.format(date);
	}
}
