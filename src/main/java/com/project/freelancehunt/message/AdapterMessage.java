/*
 * Binds the message-thread list. Each row shows an avatar, subject text, name, login, a formatted
 * time and an unread badge, read by position from six parallel lists that set replaces together
 * before refreshing the list. Rows are recycled through a ViewHolder kept in each view's tag.
 * Avatars are loaded by an ImageLoader built on the application context.
 */
package com.project.freelancehunt.message;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.freelancehunt.R;
import com.project.freelancehunt.Util;
import com.project.freelancehunt.imageLoad.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdapterMessage extends BaseAdapter {

	private Activity activity;

	public ImageLoader imageLoader;

	/**
	 * Parallel lists indexed by row position; entry i of each list belongs to the same thread.
	 */
	List<String> nameL = new ArrayList<String>();
	List<String> timeL = new ArrayList<String>();
	List<String> textL = new ArrayList<String>();
	List<String> userL = new ArrayList<String>();
	List<String> imageL = new ArrayList<String>();
	List<Boolean> pushL = new ArrayList<Boolean>();

	public AdapterMessage(Activity activity) {
		this.activity = activity;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	/**
	 * Keeps the given list objects rather than copying them, then tells the list view to redraw.
	 */
	public void set(List<String> name, List<String> text, List<String> image, List<String> time, List<String> user, List<Boolean> push) {
		nameL = name;
		textL = text;
		imageL = image;
		timeL = time;
		userL = user;
		pushL = push;

		notifyDataSetChanged();
	}

	public int getCount() {
		// The row count comes from the image list, so every other list must be at least as long or
		// getView fails at that position.
		return imageL.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the six child views of a row so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		public final ImageView image;
		public final TextView text;
		public final TextView name;
		public final TextView user;
		public final TextView time;
		public final TextView push;

		public ViewHolder(ImageView image, TextView text, TextView name, TextView user, TextView time, TextView push) {
			this.image = image;
			this.text = text;
			this.name = name;
			this.user = user;
			this.time = time;
			this.push = push;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ImageView icon;
		TextView text;
		TextView user;
		TextView time;
		TextView push;
		TextView name;

		// A new row is inflated and its views tagged; a recycled row's views come back from the
		// tag.
		if (convertView == null) {
			rowView = LayoutInflater.from(activity).inflate(R.layout.message_item, parent, false);
			icon = (ImageView) rowView.findViewById(R.id.avatar);
			text = (TextView) rowView.findViewById(R.id.text);
			user = (TextView) rowView.findViewById(R.id.user);
			time = (TextView) rowView.findViewById(R.id.date);
			push = (TextView) rowView.findViewById(R.id.push);
			name = (TextView) rowView.findViewById(R.id.name);
			rowView.setTag(new ViewHolder(icon, text, name, user, time, push));
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			icon = viewHolder.image;
			text = viewHolder.text;
			name = viewHolder.name;
			user = viewHolder.user;
			time = viewHolder.time;
			push = viewHolder.push;

		}

		// INVISIBLE keeps the badge's space, so read and unread rows keep the same layout; an
		// unread row shows the fixed text "1", not a count.
		if (!pushL.get(position)) {
			push.setVisibility(View.INVISIBLE);
		} else {
			push.setVisibility(View.VISIBLE);
			push.setText("1");
		}
		text.setText(textL.get(position));
		name.setText(nameL.get(position));
		user.setText(userL.get(position));
		time.setText(Util.getDateNice(timeL.get(position)));

		imageLoader.DisplayImage(imageL.get(position), icon);

		return rowView;
	}

}
