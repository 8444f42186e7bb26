package com.project.freelancehunt.message;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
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

public class AdapterMessageItem extends BaseAdapter {

	private Activity activity;

	public ImageLoader imageLoader;

	List<String> textL = new ArrayList<String>();
	List<String> timeL = new ArrayList<String>();
	List<String> userL = new ArrayList<String>();
	List<String> logoL = new ArrayList<String>();
	List<Boolean> isMyMessageL = new ArrayList<Boolean>();

	public AdapterMessageItem(Activity activity) {
		this.activity = activity;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	/**
	 * Parallel lists indexed by position; getCount uses the text list, so the others must be at
	 * least as long.
	 */
	public void set(List<String> text, List<String> time, List<String> user, List<String> logo, List<Boolean> isMyMessage) {
		textL = text;
		timeL = time;
		userL = user;
		isMyMessageL = isMyMessage;
		logoL = logo;
		notifyDataSetChanged();
	}

	public int getCount() {
		return textL.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Renders one conversation's messages, choosing a layout per row from isMyMessage, turning
		// each text's HTML into linked, selectable text, and loading each sender's logo with an
		// ImageLoader.
		View view;
		// True selects mess_in and false mess_out. convertView is ignored and a fresh view is
		// inflated on each call, so a recycled row of the other layout is never reused.
		if (isMyMessageL.get(position)) {
			view = LayoutInflater.from(activity).inflate(R.layout.mess_in, parent, false);
		} else {
			view = LayoutInflater.from(activity).inflate(R.layout.mess_out, parent, false);
		}
		TextView text = (TextView) view.findViewById(R.id.text);
		// Every link type Linkify knows becomes clickable, and the text can still be selected.
		text.setAutoLinkMask(Linkify.ALL);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setTextIsSelectable(true);
		TextView user = (TextView) view.findViewById(R.id.user);
		TextView time = (TextView) view.findViewById(R.id.date);
		ImageView logo = (ImageView) view.findViewById(R.id.logo);
		// The message HTML is converted to styled text and Util.noTrailingwhiteLines trims its
		// trailing blank lines.
		text.setText(Util.noTrailingwhiteLines(Html.fromHtml(textL.get(position))));
		user.setText(userL.get(position));
		time.setText(Util.getDateNice(timeL.get(position)));
		imageLoader.DisplayImage(logoL.get(position), logo);
		return view;
	}

}
