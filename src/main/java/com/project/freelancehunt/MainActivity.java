/*
 * Hosts the app's screens in one content frame with a side navigation drawer. onCreate sets up the
 * drawer toggle, fills the drawer with a header showing the logged-in user from stored login data
 * plus four menu rows, and shows a home fragment first. Drawer rows replace the root screen
 * through switchContent, while detail screens are pushed with switchContentBack under the back
 * stack name "back". The back stack count then decides whether the action bar shows the drawer
 * icon or an up arrow, and whether back and home presses pop a screen or finish.
 */
package com.project.freelancehunt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.project.freelancehunt.imageLoad.ImageLoader;
import com.project.freelancehunt.login.Login;
import com.project.freelancehunt.message.MessageFragment;
import com.project.freelancehunt.news.HomeFragment;
import com.project.freelancehunt.people.PeopleDetailFragment;
import com.project.freelancehunt.people.PeopleFragment;
import com.project.freelancehunt.project.ProjectListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends SherlockFragmentActivity implements ActionBarDrawerToggle.DelegateProvider
{
	private ListView 				mDrawerMenu;
    private DrawerLayout 			mDrawer;
    private ActionBarDrawerToggle 	mDrawerToggle;
    private ImageLoader 			imageLoader; 
    private Util.LoginUser 			lu;
    /**
     * The current root fragment, set only by switchContent; it is what onSaveInstanceState stores,
     * so screens pushed with switchContentBack are never saved under this key.
     */
    private  Fragment 				mContent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Get tracker.
        Tracker t = ((FreelancehuntApp) getApplication()).getTracker(FreelancehuntApp.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("MainActivity");
        t.send(new HitBuilders.AppViewBuilder().build());
        
        // initDrawer runs before the header and menu setup and leaves mDrawer and mDrawerToggle
        // null when the layout has no drawer_layout view; later uses either check for null or run
        // only when the toggle was created.
        try{initDrawer();}catch (Exception e) {e.printStackTrace();}
        
        imageLoader 	= new ImageLoader(getBaseContext());
        mDrawerMenu 	= (ListView) findViewById(R.id.left_drawer);
        
        lu = new Util.LoginUser(MainActivity.this);
        
        // The name, icon and arrow lists are parallel: index i of each forms drawer row i.
        ArrayList<String> drawerName	= new ArrayList<String>();
        drawerName.add(getString(R.string.message));
        drawerName.add(getString(R.string.news));
        drawerName.add(getString(R.string.people));
        drawerName.add(getString(R.string.project));
        
        ArrayList<Integer> drawerImage	= new ArrayList<Integer>();
        drawerImage.add(R.drawable.sms);
        drawerImage.add(R.drawable.menu);
        drawerImage.add(R.drawable.user);
        drawerImage.add(R.drawable.project);
        
        ArrayList<Integer> drawerArrow	= new ArrayList<Integer>();
        drawerArrow.add(R.drawable.menu_red);
        drawerArrow.add(R.drawable.menu_green);
        drawerArrow.add(R.drawable.menu_gray);
        drawerArrow.add(R.drawable.menu_orange);

        ArrayList<String> drawerWarning	= new ArrayList<String>();
        drawerWarning.add("5+");
        drawerWarning.add(null);
        drawerWarning.add(null);
        drawerWarning.add(null);

        DrawerAdapter drawerAdapter 				= new DrawerAdapter(this, drawerImage, drawerName, drawerArrow, drawerWarning);
		View		head							= getLayoutInflater().inflate(R.layout.head_menu, null);
		TextView	name 							= (TextView)		head.findViewById(R.id.name);
		TextView	nick 							= (TextView)		head.findViewById(R.id.nick);
		ImageView 	logo 							= (ImageView)		head.findViewById(R.id.logo);
		ImageButton exit 							= (ImageButton)		head.findViewById(R.id.exit);								
		RelativeLayout detail						= (RelativeLayout)		head.findViewById(R.id.detail);		
		
		detail.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				PeopleDetailFragment pdf = new PeopleDetailFragment();
				
				Bundle bundle = new Bundle();
				// The stored login data is decoded again at click time, and the resulting map is
				// passed as the serializable "detail" argument. The screen is pushed with
				// switchContentBack, so back returns to the current screen.
				bundle.putSerializable("detail", JSONencoding.DecodingUser(JSONencoding.toJSONObject(Util.LoginData.getData(MainActivity.this))));
				pdf.setArguments(bundle);

				switchContentBack(pdf);
				if (mDrawer != null) mDrawer.closeDrawers();
			}
		});
		
		// Decoded once here; the header name, nick, avatar and the exit dialog title all use this
		// snapshot.
		final HashMap<String, String> base 	= JSONencoding.DecodingUser(JSONencoding.toJSONObject(Util.LoginData.getData(getBaseContext())));		
		
		name.setText(base.get("fname") + " " +base.get("sname"));
		nick.setText(base.get("login"));
		
		imageLoader.DisplayImage(base.get("avatar"), logo);
		
		exit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				new AlertDialog.Builder(MainActivity.this)
			    .setTitle(getString(R.string.exit_from) + " " +base.get("login"))
			    .setMessage(getString(R.string.exit))
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
			    {
			        public void onClick(DialogInterface dialog, int which) 
			        {
			        	// Passes empty credentials to setUser, then opens Login and finishes this
			        	// activity so back does not return here.
			        	lu.setUser("", "");
											
						Intent i = new Intent(MainActivity.this, Login.class);
						startActivity(i);
						finish();
			        }
			     })
			    .setNegativeButton(android.R.string.no, null).create().show();
			}
		 });		

		// The header is added before setAdapter and takes list position 0, so the adapter's rows
		// start at position 1.
		mDrawerMenu.addHeaderView(head);   
		mDrawerMenu.setAdapter(drawerAdapter);
        mDrawerMenu.setOnItemClickListener(new ListView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// Positions are shifted by the header: 1 is the first adapter row (messages), 2
            	// news, 3 people, 4 projects. Position 0, the header, switches nothing here but
            	// still closes the drawer.
            	if (position == 1)
            	{            		
            		switchContent(new MessageFragment());
            	}
    			else if (position == 2)
            	{
    				switchContent(new HomeFragment());
            	}
            	else if (position == 3)
            	{
            		switchContent(new PeopleFragment());
            	}
            	else
            	{
            		if(position == 4)
            		{
            			switchContent(new ProjectListFragment());
            		}
            	}
            	if (mDrawer != null) mDrawer.closeDrawers();
            }
        });        

        if (savedInstanceState != null) 
        {
	    	  // After recreation the previous root fragment is looked up under the key written in
	    	  // onSaveInstanceState; a new HomeFragment is shown only when none is found, so a
	    	  // restored screen is not replaced.
	    	  mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        
	  	if (mContent == null) 
	  	{
	  	  mContent = new HomeFragment();
	  	  switchContent(mContent);
	  	}
    }			

    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
    	// Records mContent under "mContent" so onCreate can find it again after the activity is
    	// recreated.
    	getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);        
        // Matches the toggle's indicator to the drawer's restored open or closed state once the
        // views exist.
        if(mDrawerToggle != null)mDrawerToggle.syncState();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home press order: an open start drawer is closed first; otherwise a pushed screen is
        // popped; only on the root screen does the toggle get the press to open the drawer. The
        // result of super is returned in every branch except the drawer close.
        if(mDrawerToggle != null) 
        {
        	if(mDrawer.isDrawerOpen(Gravity.START))
        	{
        		mDrawer.closeDrawers();
        		return true;
        	}
        	
        	if(getSupportFragmentManager().getBackStackEntryCount() != 0)
        	{
        		getSupportFragmentManager().popBackStack();
        	}
        	
        	else
        	{
        		mDrawerToggle.onOptionsItemSelected(new RewrappedMenuItem(item));
        	}
        }
        
        else
        {
        	if(getSupportFragmentManager().getBackStackEntryCount() != 0)
        	{
        		getSupportFragmentManager().popBackStack();
        	}
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if(mDrawerToggle != null)
        {
        	mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

	private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() 
	{
		@Override
		public void onBackStackChanged() 
		{
			setActionBarArrowDependingOnFragmentBackStack();
		}
	};
	
	private void setActionBarArrowDependingOnFragmentBackStack() 
	{
		// With no pushed screens the drawer icon is shown and the title reset; with one or more,
		// the drawer indicator is turned off, and the home press above then pops a screen. Reached
		// only from the listener that initDrawer registers after creating mDrawerToggle.
		int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
		
		if(backStackEntryCount == 0)
		{
			mDrawerToggle.setDrawerIndicatorEnabled(true); 
			setTitle(R.string.title);
		}
		
		else
		{
			mDrawerToggle.setDrawerIndicatorEnabled(false);
		}
	}
	
	private void initDrawer() 
	{
		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if(mDrawer != null) 
        {
            // The same string resource serves as both the open and the close description.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.drawable.ic_drawer,  R.string.title,   R.string.title ) 
	        {
	            @Override
	            public void onDrawerClosed(View drawerView)
	            {
	            	super.onDrawerClosed(drawerView);
	            }

	            @Override
	            public void onDrawerOpened(View drawerView)
	            {
	            	super.onDrawerOpened(drawerView);
	            }

	            @Override
	            public void onDrawerStateChanged(int newState)
	            {
	            	super.onDrawerStateChanged(newState);
	            }
	            @Override
	            public void syncState() 
	            {
			       	// While a drawer at the end edge is visible, the drawer indicator is turned
			       	// off instead of synced.
			       	if(mDrawer.isDrawerVisible(Gravity.END))
			       	{
			       		setDrawerIndicatorEnabled(false);
			       	}			       	
			       	else
			       	{
			       		super.syncState();
			       	}
	            }
	            
	        };
	        
	        // The toggle receives drawer slide events, and the back stack listener keeps the
	        // indicator in step with pushed screens; onDestroy removes that listener.
	        mDrawer.setDrawerListener(mDrawerToggle);
	        getSupportFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);            
	        mDrawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.RIGHT);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        getSupportActionBar().setHomeButtonEnabled(true);
        }
	}

    private ActionBarDrawerToggle.Delegate mToggleDelegate = new ActionBarDrawerToggle.Delegate() 
    {
        
    	@Override
    	public void setActionBarUpIndicator(Drawable image, int contentDescRes) 
    	{
	    	// Finds the ActionBarSherlock up image, climbs two parents and takes that container's
	    	// second child. It then shows the abs__up image inside that child with the given
	    	// drawable, or with ic_drawer when the drawable is null.
	    	ImageView imageView = (ImageView)findViewById(R.id.abs__up);
	    	
	    	if(imageView != null) 
	    	{
	            ViewGroup parent = (ViewGroup)imageView.getParent();
	            parent = (ViewGroup)parent.getParent();
	
	            View child = parent.getChildAt(1);
	            ImageView imageView2 = (ImageView)child.findViewById(R.id.abs__up);
	            if(imageView2 != null) 
	            {
	                imageView2.setVisibility(View.VISIBLE);
	                imageView2.setImageDrawable(image == null ? getThemeUpIndicator():image);
	            }
	        }
    	}

        @Override
        public void setActionBarDescription(int contentDescRes) 
        {
        	// Shows the description resource passed by the toggle as the action bar title.
        	getSupportActionBar().setTitle(contentDescRes);
        }

        @Override
        public Drawable getThemeUpIndicator() 
        {
        	return getResources().getDrawable(R.drawable.ic_drawer);
        }
    };
    
    @Override
    public ActionBarDrawerToggle.Delegate getDrawerToggleDelegate() 
    {
        // Below Honeycomb the custom delegate draws the indicator into the Sherlock action bar
        // views; from Honeycomb on, null is returned.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? mToggleDelegate : null;
    }

    @Override
    protected void onResume() 
    {
    	super.onResume();
    	if(mDrawerToggle != null) 
    	{
    	   // Same rule as setActionBarArrowDependingOnFragmentBackStack: pushed screens turn off
    	   // the drawer indicator, and the root screen turns it on.
    	   if(getSupportFragmentManager().getBackStackEntryCount() != 0)
    	   {
    		  mDrawerToggle.setDrawerIndicatorEnabled(false);
    	   }
    	   
    	   else
    	   {
    		  mDrawerToggle.setDrawerIndicatorEnabled(true);
    	   }
    	}
    	
    	else
    	{
    		// Without a toggle this uses the platform getActionBar, not the Sherlock
    		// getSupportActionBar used in initDrawer.
    		if(getSupportFragmentManager().getBackStackEntryCount() != 0)
     	   	{
    			getActionBar().setDisplayHomeAsUpEnabled(false);
     	   	}
     	   
     	   else
     	   {
     		  getActionBar().setDisplayHomeAsUpEnabled(true);
     	   }
    	}
    }
    
    @Override
    protected void onDestroy() 
    {
    	getSupportFragmentManager().removeOnBackStackChangedListener(mOnBackStackChangedListener);
        super.onDestroy();
    }
    
    @Override
	public void onBackPressed() 
    {
    	// Back follows the same order as the home press: close an open start drawer, else pop a
    	// pushed screen, else finish the activity.
    	if(mDrawer != null)
        {
        	if(mDrawer.isDrawerOpen(Gravity.START))
        	{
        		mDrawer.closeDrawers();
        	}
        	else
        	{
	        	if(getSupportFragmentManager().getBackStackEntryCount() != 0)
	        	{
	        		getSupportFragmentManager().popBackStack();
	        	}
	        	else
	        	{
	        		finish();
	        	}
	        }
        }
    	else
    	{
        	if(getSupportFragmentManager().getBackStackEntryCount() != 0)
        	{
        		getSupportFragmentManager().popBackStack();
        	}
        	else
        	{
        		finish();
        	}
        }
	}
    
  public void switchContent(Fragment fragment)
  {	  
	    mContent = fragment;
	    // Pops inclusively to the "back" entry; since every push uses that name, all pushed
	    // screens are discarded and a drawer choice starts a fresh root. The replace itself is not
	    // added to the back stack.
	    getSupportFragmentManager().popBackStack("back", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
  }
  public void switchContentBack(Fragment fragment)
  {
	    // Pushes the fragment under the name "back" so switchContent can clear it and back or home
	    // can pop it; mContent keeps pointing at the root screen.
	    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("back").commit();
  }
  
  public void viewToastError()
  {
	  Toast.makeText(getApplicationContext(), "Ошибка загрузки", Toast.LENGTH_LONG).show();
  }
  
  public void viewToastInBuild()
  {
	  Toast.makeText(getApplicationContext(), "В разработке", Toast.LENGTH_LONG).show();
  }  
  
  /**
   * The credential getters delegate to the Util.LoginUser created in onCreate, so they return
   * values only after onCreate has run.
   */
  public String getUserName ()
  {
	 return lu.getUserName();
  }
  
  public String getUserPassword ()
  {
	 return lu.getUserPassword();
  }
}
