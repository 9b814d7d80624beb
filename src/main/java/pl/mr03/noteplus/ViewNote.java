/*
 * Pages through the notes returned by fetchAllNotes for the search text, folder and sort passed
 * in, starting at a given position. From the current page the user can edit, change text size,
 * export, delete, or open properties and notifications. One cursor, note, is shared by the pager
 * adapter and all handlers. instantiateItem moves it to whatever page it builds, so each handler
 * first moves it to pager.getCurrentItem() before reading a column. A popup menu overlay, hidden
 * by default, is added over the layout, and popMenu lets the back key close it first.
 */
package pl.mr03.noteplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewNote extends Activity implements View.OnClickListener{
	private NotesDbAdapter mDbHelper;
	TextView temat,body,sizebutText,Mprop,Mnotify,Mexport,Mdel;
	ImageButton sizebut,expand,edit,del;
	Button delmenu;
	View tmpView;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	public static final String MY_PREFERENCES = "myPreferences";
	Context ctx;
	LinearLayout back;
	private NotePagerAdapter pagerAdapter;
	private ViewPager pager;
    /**
     * Page count, taken once from the cursor in onCreate.
     */
    private int NUM_NOTE_VIEWS;
	Animation menualpha,menuscale,fade,fadeout,menualphahide,menuscalehide;
	AnimationSet menuanim,menuanimhide;
	private Long mRowId;
	Cursor note;
	/**
	 * pozycja is the starting page from the intent; pos is reused by the click handlers as the
	 * current page.
	 */
	int pozycja=1, pos;
	/**
	 * size is the font choice 0, 1 or 2, meaning 12, 15 or 18; popMenu is 1 while the menu is
	 * shown.
	 */
	int size=1,sort=0,popMenu=0;
	String search="",folder="0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.viewnote);
		mDbHelper = new NotesDbAdapter(this);
		mDbHelper.open();
		
		ctx=this;
		back=(LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		edit = (ImageButton)findViewById(R.id.edit);
		edit.setOnClickListener(this);
		sizebut = (ImageButton)findViewById(R.id.size);
		sizebut.setOnClickListener(this);
		sizebutText = (TextView)findViewById(R.id.sizebutText);
		expand = (ImageButton)findViewById(R.id.expand);
		expand.setOnClickListener(this);
		
		Bundle extras = getIntent().getExtras();
		pozycja = extras.getInt("pozycja");
		search = extras.getString("search");
		folder = extras.getString("folder");
		
		pagerAdapter = new NotePagerAdapter();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);	
		
		preferences = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
		sort = preferences.getInt("sort", 0);
		// Page indexes are row positions in this cursor, so pozycja only points at the intended
		// note if it came from the same query and sort.
		note = mDbHelper.fetchAllNotes(search,folder,false,sort);
		startManagingCursor(note);
		note.moveToPosition(pozycja);
		
		// Set before setCurrentItem because the adapter's getCount returns this field.
		NUM_NOTE_VIEWS=note.getCount();
		pager.setCurrentItem(pozycja);

		size = preferences.getInt("size",1);
		// Only 0, 1 and 2 set the label; any other stored value leaves the layout's text.
		if(size==0){
			sizebutText.setText("12");
		}
		else if(size==1){
			sizebutText.setText("15");
		}
		else if(size==2){
			sizebutText.setText("18");
		}
		// One editor is kept for the size button's later commits.
		preferencesEditor = preferences.edit();
		
		// The menu views exist only after this, so their click listeners are attached here.
		inflateMenu();
	} 
	
	public void onResume(){
		super.onResume();
		int pos=pager.getCurrentItem();
		// Setting the adapter again rebuilds the pages from the cursor, which the activity
		// requeries on restart because it is managed, so changes made in other screens appear; the
		// page index is then restored.
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(pos);
	}
	
	public void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
		note.close();
		
	}
	
	public void onBackPressed() {
		// With the menu open, the back key only closes it.
		if (popMenu==1){
			hideMenu();
		}
		else{
			finish();
			overridePendingTransition(0,R.anim.fade_out);
		}	
	}
	
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.back:
			finish();
			overridePendingTransition(0,R.anim.fade_out);
            break;
    	case R.id.delmenu:
    		hideMenu();
			break;
        case R.id.edit:
    		pos=pager.getCurrentItem();
    		note.moveToPosition(pos);
        	mRowId=note.getLong(note.getColumnIndexOrThrow("_id"));
        	Intent i;
        	// A folder value of "20" opens the text editor; every other value opens the list
        	// editor.
        	if (note.getString(note.getColumnIndexOrThrow("folder")).equals("20")){
        		i = new Intent(this, EditNote.class);
        	}
        	else{
        		i = new Intent(this, EditList.class);
        	}
	        i.putExtra("_id", mRowId);
	        startActivity(i);
        	overridePendingTransition(R.anim.fade, R.anim.hold);
            break;
        case R.id.size:
        	// Cycles 0→1→2→0, e.g. 15 becomes 18, and commits the new choice at once.
        	if (size==0){
        		size=1;
        		sizebutText.setText("15");
        	}
        	else if(size==1){
        		size=2;
        		sizebutText.setText("18");
        	}
        	else if(size==2){
        		size=0;
        		sizebutText.setText("12");
        	}
			preferencesEditor.putInt("size", size);
			preferencesEditor.commit();
        	pos=pager.getCurrentItem();
        	// Rebuilding the pages applies the new font size while staying on the same page.
        	pager.setAdapter(pagerAdapter);
        	pager.setCurrentItem(pos);
			break;
        case R.id.expand:
        	showMenu();
        	break;
        case R.id.Mprop:
        	hideMenu();
    		pos=pager.getCurrentItem();
    		note.moveToPosition(pos);
	    	mRowId=note.getLong(note.getColumnIndexOrThrow("_id"));
	    	Intent prop = new Intent(this, Properties.class);
	    	prop.putExtra("mRowId", mRowId);
	    	startActivity(prop);
	    	break;
        case R.id.Mexport:
        	hideMenu();
    		pos=pager.getCurrentItem();
    		note.moveToPosition(pos);
    		Export export = new Export();
    		export.exportNote(note.getLong(note.getColumnIndexOrThrow("_id")), this);
        	break;
        case R.id.Mnotify:
        	hideMenu();
    		pos=pager.getCurrentItem();
    		note.moveToPosition(pos);
        	mRowId=note.getLong(note.getColumnIndexOrThrow("_id"));
        	String tytulN=note.getString(note.getColumnIndexOrThrow("title"));
			Intent notif = new Intent(this, Powiadomienie.class);
			notif.putExtra("mRowId",mRowId );
			notif.putExtra("tytulN", tytulN);
			startActivity(notif);
        	overridePendingTransition(R.anim.fade, R.anim.hold);
        	break;
        case R.id.Mdel:
        	hideMenu();
    		pos=pager.getCurrentItem();
    		note.moveToPosition(pos);
    		String nazwa=note.getString(note.getColumnIndexOrThrow("title"));
    		AlertDialog.Builder builder =new AlertDialog.Builder(ctx);
            // The note title is placed between the localized prompt and a closing quote and
            // question mark.
            builder.setMessage(getResources().getString(R.string.LNdel)+nazwa+"\"?")
    	    .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
    	    .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
            break;
        default:
        	break;
    	}
    }
    
    /**
     * Serves both dialog buttons; only the positive one acts, re-reading the current page's row id
     * and deleting that note.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	    	    int pos2=pager.getCurrentItem();
	    		note.moveToPosition(pos2);
	        	mRowId=note.getLong(note.getColumnIndexOrThrow("_id"));
	        	delNote(mRowId);
	            break;
	        default:
	        	break;
	        }
    	}
    };
    
    private void delNote(long rowId) {
    		mDbHelper.deleteNote(rowId);
    		// The screen closes after a delete, so the page count never has to shrink here.
    		finish();
			overridePendingTransition(0,R.anim.fade_out);
    }
    
	public void inflateMenu(){
		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent and added over the whole window so it covers the pager; it
		// stays invisible until showMenu.
		tmpView = inflater.inflate(R.layout.viewnotemenu, null);
		getWindow().addContentView(tmpView,
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.FILL_PARENT));
		tmpView.setVisibility(View.INVISIBLE);
		
		delmenu = (Button)findViewById(R.id.delmenu);
		delmenu.setOnClickListener(this);
		Mdel = (TextView)findViewById(R.id.Mdel);
		Mdel.setOnClickListener(this);
		Mprop = (TextView)findViewById(R.id.Mprop);
		Mprop.setOnClickListener(this);
		Mexport = (TextView)findViewById(R.id.Mexport);
		Mexport.setOnClickListener(this);
		Mnotify = (TextView)findViewById(R.id.Mnotify);
		Mnotify.setOnClickListener(this);
		
		menuanim = new AnimationSet(true);
		// The pivot sits at 95% of the width and 8% of the height, so the menu grows from, and
		// later shrinks toward, the top-right area.
		menuscale = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, 
				Animation.RELATIVE_TO_SELF , 0.95f, 
				Animation.RELATIVE_TO_SELF , 0.08f);
		menuscale.setDuration(150);
    	menuanim.addAnimation(menuscale);
		menualpha= new AlphaAnimation(0,1.0f);
		menualpha.setDuration(150);
    	menuanim.addAnimation(menualpha);
    	
    	menuanimhide = new AnimationSet(true);
		menuscalehide = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, 
				Animation.RELATIVE_TO_SELF , 0.95f, 
				Animation.RELATIVE_TO_SELF , 0.08f);
		menuscalehide.setDuration(250);
		menuanimhide.addAnimation(menuscalehide);
		menualphahide= new AlphaAnimation(1.0f,0);
		menualphahide.setDuration(250);
		menuanimhide.addAnimation(menualphahide);
		// Without this, the view would return to full opacity when the hide animation ended, since
		// the animation does not change its visibility.
		menuanimhide.setAnimationListener(new Animation.AnimationListener() {
			   @Override public void onAnimationEnd(Animation a) {
			    tmpView.setVisibility(View.INVISIBLE);
			   }
			   @Override public void onAnimationRepeat(Animation a) {}
			   @Override public void onAnimationStart(Animation a) {}
			  });
	}
	
	public void showMenu(){
		tmpView.setVisibility(View.VISIBLE);
		tmpView.startAnimation(menuanim);
		delmenu.setClickable(true);
		popMenu=1;
	}
	
	public void hideMenu(){
		tmpView.startAnimation(menuanimhide);
		// The overlay button stops taking clicks at once, although the view stays visible until
		// the animation ends.
		delmenu.setClickable(false);
		popMenu=0;
	}
	
    private class NotePagerAdapter extends PagerAdapter {
    	public int getCount() {
    		return NUM_NOTE_VIEWS;
    	}
     
    	/**
    	 * Builds the page for one row: side views, title, and a body that is plain text for folder
    	 * "20" or checkboxes for folder "21"; any other folder value gets an empty body.
    	 */
    	public Object instantiateItem(View collection, int position) { 

    		note.moveToPosition(position);

    		LayoutInflater inflater = getLayoutInflater();
    		View layout = inflater.inflate(R.layout.laypager, null);
    		View slewa = layout.findViewById(R.id.slewa);
    		View sprawa = layout.findViewById(R.id.sprawa);
    		
    		// Hides the side views on the first and last page while keeping their space.
    		if (position==0){
    			slewa.setVisibility(View.INVISIBLE);
    		}
    		if (position==NUM_NOTE_VIEWS-1){
    			sprawa.setVisibility(View.INVISIBLE);
    		}
    		TextView temat = (TextView)layout.findViewById(R.id.temat);
    		temat.setText(note.getString(note.getColumnIndexOrThrow("title")));   
    		LinearLayout Pbody = (LinearLayout)layout.findViewById(R.id.Pbody);
    		
        	if(note.getString(note.getColumnIndexOrThrow("folder")).equals("20")){
        		TextView TVbody = new TextView(ctx);
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
					TVbody.setTextIsSelectable(true);
				}
        		TVbody.setText(note.getString(note.getColumnIndexOrThrow("body")));
        		
        		// Here size is still the font field, because the local size in the list branch is
        		// not in scope.
        		TVbody.setTextSize(size==0?12:(size==1?15:18));
        		
        		Pbody.addView(TVbody);
        	}
        	else if(note.getString(note.getColumnIndexOrThrow("folder")).equals("21")){
        		// The row id goes into each checkbox tag, so a click can find its row after the
        		// shared cursor has moved.
        		final long pRowId = note.getInt(note.getColumnIndexOrThrow("_id"));
				final String[] list=note.getString(note.getColumnIndexOrThrow("body")).split("`");
				// Shadows the font field with the item count, e.g. 2 for "1`0`milk`eggs".
				final int size=list.length/2;
				for (int i=0; i<size; i++){
					final CheckBox Pcb =new CheckBox(ctx);
					Pcb.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					if (list[i].equals("1")){
						Pcb.setChecked(true);
						Pcb.setPaintFlags(Pcb.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
					Pcb.setText(list[i+size]);
					// tag holds "<row id>,<item index>"
					Pcb.setTag(String.valueOf(pRowId)+","+String.valueOf(i));
					Pcb.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Reads the row fresh from the database, since the shared cursor may
							// be on another page by now.
							String[] ttag=((String) Pcb.getTag()).split(",");
							Cursor ctag = mDbHelper.fetchNote(Long.valueOf(ttag[0]));
							String titletag=ctag.getString(ctag.getColumnIndexOrThrow("title"));
							String bodytag=ctag.getString(ctag.getColumnIndexOrThrow("body"));
							ctag.close();
							// Flag i starts at character 2i because every flag is one character
							// plus a separator. For "1`0`milk`eggs" and index 1, this keeps "1`",
							// adds the new flag, then appends from character 3 on, "`milk`eggs".
							String newbody=bodytag.substring(0, Integer.valueOf(ttag[1])*2);
							if(Pcb.isChecked()) {
								Pcb.setPaintFlags(Pcb.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
								newbody+="1";
							}
							else{
								// The flag was set when the box became checked, so subtracting it
								// clears the strike-through.
								Pcb.setPaintFlags(Pcb.getPaintFlags() - Paint.STRIKE_THRU_TEXT_FLAG);
								newbody+="0";
							}
							newbody+=bodytag.substring(Integer.valueOf(ttag[1])*2+1);
							mDbHelper.updateList(Long.valueOf(ttag[0]),titletag, newbody);
							// Refreshes the shared cursor so pages built later show the new tick.
							note.requery();
						}
					});
					Pbody.addView(Pcb);
				}
        	}
        	((ViewPager) collection).addView(layout);
    		return layout;
    	}
     
    	/**
    	 * Only removes the page view; the cursor is left where it is.
    	 */
    	public void destroyItem(View collection, int position, Object view) {
    		((ViewPager) collection).removeView((View) view);
    	}
     
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void finishUpdate(View container) {
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null keeps no pager state across recreation.
         */
        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View container) {
        }
    }
}
