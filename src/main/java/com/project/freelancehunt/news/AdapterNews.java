/*
 * Shows a list of rows built from five parallel lists that set() replaces together, one entry per
 * row. getView inflates a row or reuses a recycled one through the ViewHolder in its tag, then
 * fills in the title, user and time, and hands the avatar URL to ImageLoader. The row count comes
 * from the title list alone, so the other lists must be at least as long.
 */
package com.project.freelancehunt.news;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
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

public class AdapterNews extends BaseAdapter {
	List<String> titleL = new ArrayList<String>();
	List<String> timeL = new ArrayList<String>();
	List<String> userL = new ArrayList<String>();
	List<String> imageL = new ArrayList<String>();
	List<Boolean> isNewL = new ArrayList<Boolean>();

	private Activity activity;
	public ImageLoader imageLoader;

	public AdapterNews(Activity context) {
		activity = context;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	/**
	 * Takes the lists as given rather than copying them. Note the argument order: title, image,
	 * time, user, isNew.
	 */
	public void set(List<String> title, List<String> image, List<String> time,
			List<String> user, List<Boolean> isNew) {
		this.titleL = title;
		this.imageL = image;
		this.timeL = time;
		this.userL = user;
		this.isNewL = isNew;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {

		return titleL.size();
	}

	/**
	 * Returns the position itself rather than a data item.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the four child views in the row's tag, so a reused row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		public final ImageView image;
		public final TextView title;
		public final TextView user;
		public final TextView time;

		public ViewHolder(ImageView image, TextView title, TextView user, TextView time) {
			this.image = image;
			this.title = title;
			this.user = user;
			this.time = time;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		TextView title;
		TextView user;
		TextView time;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.news_item, parent, false);
			
			image = (ImageView) convertView.findViewById(R.id.avatar);
			title = (TextView) convertView
					.findViewById(R.id.text);
			
			user = (TextView) convertView
					.findViewById(R.id.user);

			time = (TextView) convertView
					.findViewById(R.id.date);
		
			convertView.setTag(new ViewHolder(image, title, user, time));
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			image = viewHolder.image;
			title = viewHolder.title;
			user = viewHolder.user;
			time = viewHolder.time;
		}
		
		// Both branches set the typeface because a recycled row keeps the style of its previous
		// item.
		if (!isNewL.get(position)) {	
			title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		} else {
			title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		}
		
			// The lazy regex removes each img tag before Html.fromHtml runs, e.g. "a<img src=x>b"
			// becomes "ab".
			title.setText(Html.fromHtml(titleL.get(position).replaceAll("<img.+?>", "")));
			user.setText(userL.get(position));
			
			time.setText(Util.getTime(timeL.get(position)));
			
		

		imageLoader.DisplayImage(imageL.get(position), image);

		return convertView;
	}
}
