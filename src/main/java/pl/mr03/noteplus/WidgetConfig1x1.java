/*
 * Runs the setup screen for a 1x1 home-screen widget, where the user browses note folders, picks a
 * color and binds one row to the widget ID from the launching intent. A stack of folder IDs drives
 * fillData, which lists the folder on top of the stack. A list click either pushes a folder and
 * reloads, or passes the row to Widget1x1.updateAppWidget and returns RESULT_OK. The color field
 * is read only at that final click, so a color must be chosen before the row. If a PIN is stored
 * in preferences, a lock overlay covers the list until it is typed correctly.
 */
package pl.mr03.noteplus;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class WidgetConfig1x1 extends ListActivity implements View.OnClickListener {
	/**
	 * Stack of folder IDs whose last element is the folder on screen; onCreate pushes root 0 first
	 * and the back button never pops it, so the stack is never empty.
	 */
	ArrayList<Long> foldery;
	Button bback,okbut,wgreen,wpink,white,wyellow,wblue,wred;
	LinearLayout llwhite,llgreen,llyellow,llblue,llred,llpink;
	View tmpView;
	EditText password;
	String haslo;
	Cursor c;
	SharedPreferences preferences;
	public static final String MY_PREFERENCES="myPreferences";
	private NotesDbAdapter mDbHelper;
	/**
	 * Stays INVALID_APPWIDGET_ID unless the intent carries one; sort and rows are loaded from
	 * preferences and passed to the query and the adapter.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID,
	  sort=0,rows;
	String title,body;
	/**
	 * Defaults to R.color.wwhite until a color button replaces it with one of the w2* resources.
	 */
	int color;
    ImageButton add;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title="";
		body="";
		color=R.color.wwhite;
		rows=2;
		foldery=new ArrayList<Long>();
		
		// Set to canceled first so leaving the screen any other way reports RESULT_CANCELED; only
		// a chosen row replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		mDbHelper = new NotesDbAdapter(this);
		mDbHelper.open();
		setContentView(R.layout.widgetconfig);
		
		Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    if (extras != null)
	      mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
	          AppWidgetManager.INVALID_APPWIDGET_ID);
	    // With no widget ID there is nothing to configure; finish() only schedules closing, so the
	    // rest of onCreate still runs.
	    if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
	      finish();
	    add=(ImageButton)findViewById(R.id.add);
	    add.setOnClickListener(this);
	    white=(Button)findViewById(R.id.white);
	    white.setOnClickListener(this);
	    wblue=(Button)findViewById(R.id.blue);
	    wblue.setOnClickListener(this);
	    wgreen=(Button)findViewById(R.id.green);
	    wgreen.setOnClickListener(this);
	    wred=(Button)findViewById(R.id.red);
	    wred.setOnClickListener(this);
	    wpink=(Button)findViewById(R.id.pink);
	    wpink.setOnClickListener(this);
	    wyellow=(Button)findViewById(R.id.yellow);
	    wyellow.setOnClickListener(this);
	    llwhite=(LinearLayout)findViewById(R.id.llwhite);
	    llblue=(LinearLayout)findViewById(R.id.llblue);
	    llgreen=(LinearLayout)findViewById(R.id.llgreen);
	    llred=(LinearLayout)findViewById(R.id.llred);
	    llpink=(LinearLayout)findViewById(R.id.llpink);
	    llyellow=(LinearLayout)findViewById(R.id.llyellow);
	    bback=(Button)findViewById(R.id.bback);
	    bback.setOnClickListener(this);
	    // Hidden at the root folder, shown once the user opens a subfolder.
	    bback.setVisibility(View.GONE);
	    
	    
	    preferences=getSharedPreferences(MY_PREFERENCES,MODE_PRIVATE);
		haslo=preferences.getString("pin","");
		sort=preferences.getInt("sort",0);
		rows=preferences.getInt("notesrow", 2);
		// Seeds the stack with root folder 0 before onResume calls fillData for the first time.
		foldery.add(0L);
		// An empty stored PIN means no lock screen.
		if(!haslo.equals("")){
			inflateSplash();
		}
	}

	@Override
    public void onResume() {
        // Reloads on every resume, so a note created through the add button appears when the user
        // returns.
        fillData();
        super.onResume();
    }
	@Override
    protected void onDestroy() {
        super.onDestroy();
        mDbHelper.close();
    }
	@Override
    protected void onListItemClick(ListView l, View v, int position, long rowid) {
        super.onListItemClick(l, v, position, rowid);
        // Moves the cursor from the most recent fillData to the clicked row.
        c.moveToPosition(position);
        // A row whose folder column is "20" ends setup by binding it to the widget; any other row
        // is opened as a folder by pushing its _id.
        if(c.getString(c.getColumnIndexOrThrow("folder")).equals("20")){
        	title=c.getString(c.getColumnIndexOrThrow("title"));
            body=c.getString(c.getColumnIndexOrThrow("body"));
            
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            Widget1x1.updateAppWidget(this, appWidgetManager, title,body, mAppWidgetId,
            		c.getLong(c.getColumnIndexOrThrow("_id")),color) ;
            	c.close();
        		mDbHelper.close();
            	// The widget host needs the widget ID in the result intent to accept the
            	// configuration.
            	Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
        }
        else {
        	foldery.add(c.getLong(c.getColumnIndexOrThrow("_id")));
        	bback.setVisibility(View.VISIBLE);
        	fillData();
        }
        }
    private void fillData() {
        // Queries the folder on top of the stack; e.g. opening folder 7 from root gives [0, 7], so
        // "7" is passed with the stored sort order.
        c = mDbHelper.fetchAllNotesWidget(String.valueOf(foldery.get(foldery.size()-1)),sort);
        // Lets the activity deactivate and requery the cursor along with its own lifecycle.
        startManagingCursor(c);
        String[] from = new String[] { "title",
        		"body", "time","folder"};
        // Matched by position to the from columns: title to temat, body to body, time to data,
        // folder to obrazek.
        int[] to = new int[] { R.id.temat, R.id.body, R.id.data,R.id.obrazek};
        MyCursorAdapter notes =
            new MyCursorAdapter(this, R.layout.notesrow, c, from, to,rows);
        setListAdapter(notes);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each color case stores the w2* resource in color and marks only the chosen swatch's
		// frame with pasekred, resetting the other five frames to their own colors.
		case R.id.white:
			color=R.color.w2white;
			llwhite.setBackgroundResource(R.color.pasekred);
		    llblue.setBackgroundResource(R.color.wblue);
		    llgreen.setBackgroundResource(R.color.wgreen);
		    llpink.setBackgroundResource(R.color.wpink);
		    llred.setBackgroundResource(R.color.wred);
		    llyellow.setBackgroundResource(R.color.wyellow);
			break;
		case R.id.blue:
			color=R.color.w2blue;
			llwhite.setBackgroundResource(R.color.wwhite);
		    llblue.setBackgroundResource(R.color.pasekred);
		    llgreen.setBackgroundResource(R.color.wgreen);
		    llpink.setBackgroundResource(R.color.wpink);
		    llred.setBackgroundResource(R.color.wred);
		    llyellow.setBackgroundResource(R.color.wyellow);
			break;
		case R.id.yellow:
			color=R.color.w2yellow;
			llwhite.setBackgroundResource(R.color.wwhite);
		    llblue.setBackgroundResource(R.color.wblue);
		    llgreen.setBackgroundResource(R.color.wgreen);
		    llpink.setBackgroundResource(R.color.wpink);
		    llred.setBackgroundResource(R.color.wred);
		    llyellow.setBackgroundResource(R.color.pasekred);
			break;
		case R.id.red:
			color=R.color.w2red;
			llwhite.setBackgroundResource(R.color.wwhite);
		    llblue.setBackgroundResource(R.color.wblue);
		    llgreen.setBackgroundResource(R.color.wgreen);
		    llpink.setBackgroundResource(R.color.wpink);
		    llred.setBackgroundResource(R.color.pasekred);
		    llyellow.setBackgroundResource(R.color.wyellow);
			break;
		case R.id.green:
			color=R.color.w2green;
			llwhite.setBackgroundResource(R.color.wwhite);
		    llblue.setBackgroundResource(R.color.wblue);
		    llgreen.setBackgroundResource(R.color.pasekred);
		    llpink.setBackgroundResource(R.color.wpink);
		    llred.setBackgroundResource(R.color.wred);
		    llyellow.setBackgroundResource(R.color.wyellow);
			break;
		case R.id.pink:
			color=R.color.w2pink;
			llwhite.setBackgroundResource(R.color.wwhite);
		    llblue.setBackgroundResource(R.color.wblue);
		    llgreen.setBackgroundResource(R.color.wgreen);
		    llpink.setBackgroundResource(R.color.pasekred);
		    llred.setBackgroundResource(R.color.wred);
		    llyellow.setBackgroundResource(R.color.wyellow);
			break;
		case R.id.add:
			final Intent i=new Intent(this,NewNote.class);
			// The new note is created in the folder currently on screen.
			i.putExtra("folder", String.valueOf(foldery.get(foldery.size()-1)));
			startActivity(i);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		// Pops one level only while a subfolder is open; e.g. [0, 7] becomes [0], the root list is
		// shown and the back button hides again.
		case R.id.bback:if(foldery.size()>1){
			foldery.remove(foldery.size()-1);
        	fillData();
        	if(foldery.size()==1){
        		bback.setVisibility(View.GONE);
        	}
		}
			
			break;
		}
	}
	public void inflateSplash() {
		// Overlay is added over the existing content and fills the window, hiding the list until
		// the PIN matches.
		tmpView = getLayoutInflater().inflate(R.layout.splash, null);
		getWindow().addContentView(tmpView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout splash = (LinearLayout) findViewById(R.id.splashlay);
		// swallow clicks so the list underneath the lock screen can't be used
		splash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});		
	
	    password=(EditText)findViewById(R.id.password);
	    password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Checks only when the typed length reaches the PIN length, so a four-digit PIN is
				// checked at the fourth character with no confirm button.
				if(password.getText().toString().length()==haslo.length()){
					checkPwd();				
				}
				
			}
		});
	    password.setVisibility(View.VISIBLE);
	    password.requestFocus();
	    getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);		
	}	
	private void checkPwd() {
		// On a match the keyboard is hidden and the overlay made invisible, uncovering the list.
		if(haslo.equals(password.getText().toString())){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
			tmpView.setVisibility(View.INVISIBLE);			
			}
				else{password.setText("");
					 Toast.makeText(this,getResources().getString(R.string.wrongpwd),Toast.LENGTH_SHORT).show();
				}
	}
}
