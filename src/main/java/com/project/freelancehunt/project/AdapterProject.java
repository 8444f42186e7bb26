/*
 * Feeds a list view with project rows taken from five parallel lists, which set replaces all at
 * once. Each row shows a title, a text, a price and a formatted time, and the title is orange or
 * blue depending on the premium flag. getView inflates project_item only when no row is handed
 * back for reuse, and caches its four text views in a ViewHolder tag. The row count comes from the
 * title list alone, and each row reads index position from all five lists, so the lists must be
 * the same length.
 */
package com.project.freelancehunt.project;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.freelancehunt.R;
import com.project.freelancehunt.Util;

import java.util.ArrayList;
import java.util.List;

public class AdapterProject extends BaseAdapter {
	List<String> titleL = new ArrayList<String>();
	List<String> textL = new ArrayList<String>();
	List<String> timeL = new ArrayList<String>();
	List<String> priceL = new ArrayList<String>();
	List<Boolean> isPremiumL = new ArrayList<Boolean>();

	private Activity activity;

	public AdapterProject(Activity a) {
		activity = a;
	}

	/**
	 * The lists are stored by reference, so later changes by the caller show up on the next
	 * redraw; notifyDataSetChanged asks the list to redraw now.
	 */
	public void set(List<String> title, List<String> text, List<String> time,
			List<String> price, List<Boolean> isPremium) {
		titleL = title;
		textL = text;
		timeL = time;
		priceL = price;
		isPremiumL = isPremium;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return titleL.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a project, so callers look rows up in their own data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		TextView title, text, price, time;
		if (convertView == null) {
			vi = LayoutInflater.from(activity).inflate(R.layout.project_item,
					parent, false);
			title = (TextView) vi.findViewById(R.id.title);
			text = (TextView) vi.findViewById(R.id.text);
			price = (TextView) vi.findViewById(R.id.price);
			time = (TextView) vi.findViewById(R.id.date);
			vi.setTag(new ViewHolder(title, text, price, time));
		} else {
			ViewHolder holder = (ViewHolder) vi.getTag();
			title = holder.title;
			text = holder.text;
			price = holder.price;
			time = holder.time;
		}
		// The colour is set on every bind because a reused row still carries the previous row's
		// colour.
		if (isPremiumL.get(position))
			title.setTextColor(activity.getResources().getColor(R.color.orange));
		else
			title.setTextColor(activity.getResources().getColor(R.color.blue));
		title.setText(titleL.get(position));
		text.setText(textL.get(position));
		price.setText(priceL.get(position));
		// The raw time string is turned into display text by Util.getDateNice.
		time.setText(Util.getDateNice(timeL.get(position)));
		return vi;
	}

	private static class ViewHolder {
		public final TextView title, text, price, time;

		public ViewHolder(TextView t, TextView te, TextView p, TextView ti) {
			title = t;
			text = te;
			price = p;
			time = ti;
		}
	}
}
