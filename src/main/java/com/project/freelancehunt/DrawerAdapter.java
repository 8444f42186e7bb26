/*
 * Supplies the navigation drawer rows from parallel lists, where index i of the name, icon and
 * arrow lists together describe row i. The row count comes from the name list alone, so the icon
 * and arrow lists must hold at least as many entries or getView fails with an index error.
 */
package com.project.freelancehunt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter{

	ArrayList<Integer> imageArray_outer = new ArrayList<Integer>();
	ArrayList<Integer> imageArrow_outer = new ArrayList<Integer>();
	
	ArrayList<String> imageName_outer = new ArrayList<String>();
	ArrayList<String> imageWarning_outer = new ArrayList<String>();
	LayoutInflater	mInflater;
	Context 		con_outer;
	
	public DrawerAdapter(Context con, ArrayList<Integer> imageArray,
			ArrayList<String> imageName, ArrayList<Integer> drawerArrow, ArrayList<String> drawerWarning)
	{
		con_outer 		= con;
		imageArray_outer 	= imageArray;
		imageName_outer 	= imageName;
		imageArrow_outer	= drawerArrow;
		imageWarning_outer	= drawerWarning;
	}
	
	@Override
	public int getCount() {
    	return imageName_outer.size();
	}

	@Override
	public Object getItem(int position) {
    	return null;
	}

	@Override
	public long getItemId(int position) {
    	return 0;
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{   	
	   	  // Each call inflates a new row and ignores convertView, so rows are never reused. The
	   	  // icon, arrow and title ids must exist in drawerlayoutrow, or the setters below fail on
	   	  // a null view.
	   	  mInflater = (LayoutInflater) con_outer.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   	  View vi = mInflater.inflate(R.layout.drawerlayoutrow, null);
	   	  
          ImageView listImage 	= (ImageView) vi.findViewById(R.id.icon); 
          ImageView arrow 		= (ImageView) vi.findViewById(R.id.arrow); 
          TextView  text 		= (TextView)  vi.findViewById(R.id.title);
          
          listImage.setImageResource(imageArray_outer.get(pos));
          arrow.setImageResource(imageArrow_outer.get(pos));
          text.setText(imageName_outer.get(pos));
          
		return vi;
	}
}
