/*
 * Configuration screen for a note widget: the user browses folders, picks a color and taps a note,
 * and the choice is handed to Widget2x2. Navigation uses foldery, a stack of folder ids that
 * starts at root 0. fillData lists the folder on top of the stack, tapping a folder pushes its id,
 * and the back button pops it. Tapping a note calls Widget2x2.updateAppWidget and returns
 * RESULT_OK with the widget id. When a PIN is stored, an overlay with a password field covers the
 * list until the matching PIN is typed.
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

public class WidgetConfig extends ListActivity implements View.OnClickListener {
	private NotesDbAdapter mDbHelper;
	ImageButton add;
	Button bback;
	Button okbut;
	EditText password;
	LinearLayout llwhite;
	LinearLayout llblue;
	LinearLayout llgreen;
	LinearLayout llpink;
	LinearLayout llred;
	LinearLayout llyellow;
	Button white;
	Button wblue;
	Button wgreen;
	Button wred;
	Button wpink;
	Button wyellow;
	Cursor c;
	View tmpView;
	/**
	 * Filled from the launching intent's EXTRA_APPWIDGET_ID. The activity finishes at once if it
	 * stays invalid.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	String title = "";
	String body = "";
	SharedPreferences preferences;
	public static final String MY_PREFERENCES = "myPreferences";
	/**
	 * Color resource id handed to the widget. It stays white unless a color button is pressed.
	 */
	int color=R.color.wwhite;
	int sort=0;
	int rows =2;
	String haslo;
	/**
	 * Stack of folder ids. Index 0 is the root 0L added in onCreate, and it is never popped
	 * because bback only removes while the size exceeds 1.
	 */
	ArrayList<Long> foldery = new ArrayList<Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Until a note is chosen the result stays RESULT_CANCELED, so the widget host drops the
		// new widget if the user leaves early.
		setResult(RESULT_CANCELED);
		mDbHelper = new NotesDbAdapter(this);
		mDbHelper.open();
		setContentView(R.layout.widgetconfig);		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		
		add=(ImageButton) findViewById(R.id.add);
		add.setOnClickListener(this);
		
		white=(Button) findViewById(R.id.white);
		white.setOnClickListener(this);
		wblue=(Button) findViewById(R.id.blue);
		wblue.setOnClickListener(this);
		wgreen=(Button) findViewById(R.id.green);
		wgreen.setOnClickListener(this);
		wred=(Button) findViewById(R.id.red);
		wred.setOnClickListener(this);
		wpink=(Button) findViewById(R.id.pink);
		wpink.setOnClickListener(this);
		wyellow=(Button) findViewById(R.id.yellow);
		wyellow.setOnClickListener(this);
		
		llwhite=(LinearLayout) findViewById(R.id.llwhite);
		llblue=(LinearLayout) findViewById(R.id.llblue);
		llgreen=(LinearLayout) findViewById(R.id.llgreen);
		llred=(LinearLayout) findViewById(R.id.llred);
		llpink=(LinearLayout) findViewById(R.id.llpink);
		llyellow=(LinearLayout) findViewById(R.id.llyellow);
		
		bback=(Button) findViewById(R.id.bback);
		bback.setOnClickListener(this);
		// The button is hidden at the root, where there is nothing to pop.
		bback.setVisibility(View.GONE);
		
		preferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		// An empty string means no PIN is set, and the lock overlay is skipped.
		haslo = preferences.getString("pin", "");
		sort =preferences.getInt("sort", 0);
		rows = preferences.getInt("notesrow", 2);
		foldery.add(0L);
		if(! haslo.equals(""))
			inflateSplash();
	}
	
	@Override
	public void onResume() {
		// This runs on every return to the screen, so a note added through NewNote appears in the
		// current folder.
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
        c.moveToPosition(position);
        // Rows whose folder column is "20" are treated as notes and finish the configuration. Any
        // other row is entered as a folder.
        if(c.getString(c.getColumnIndexOrThrow("folder")).equals("20")){
	        title = c.getString(c.getColumnIndexOrThrow("title"));
			body = c.getString(c.getColumnIndexOrThrow("body"));
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			// Example: choosing note 15 after pressing the blue button stores row 15 with
			// R.color.wblue for this widget id and draws the widget immediately.
			Widget2x2.updateAppWidget(this, appWidgetManager, title, body, mAppWidgetId, c.getLong(c.getColumnIndexOrThrow("_id")), color);
			c.close();
			mDbHelper.close();
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
        }else{
           	// Pushes the folder's own _id so that fillData lists its contents. Back navigation is
           	// enabled because the stack now holds more than the root.
           	foldery.add(c.getLong(c.getColumnIndexOrThrow("_id")));
           	bback.setVisibility(View.VISIBLE);
           	fillData();
        }
   }
    
    private void fillData() {
        // Lists the folder on top of the stack in the stored sort order. startManagingCursor ties
        // the cursor to the activity lifecycle, and the rows preference is passed through to the
        // adapter.
        c = mDbHelper.fetchAllNotesWidget(String.valueOf(foldery.get(foldery.size()-1)), sort);
        startManagingCursor(c);
        String[] from = new String[] { "title", "body", "time", "folder" };
        int[] to = new int[] { R.id.temat, R.id.body, R.id.data, R.id.obrazek };
        MyCursorAdapter notes = new MyCursorAdapter(this, R.layout.notesrow, c, from, to, rows);
        setListAdapter(notes);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
				Intent i = new Intent(this, NewNote.class);
				// A new note goes into the folder currently shown.
				i.putExtra("folder", String.valueOf(foldery.get(foldery.size() - 1)));
				startActivity(i);
				overridePendingTransition(R.anim.fade, R.anim.hold); 
			break;
		case R.id.bback:
			// Example: with the stack [0, 5, 9], one press gives [0, 5] and lists folder 5. A
			// second press gives [0], lists the root and hides the button.
			if(foldery.size()>1){
				foldery.remove(foldery.size()-1);
				fillData();
				if(foldery.size()==1)
					bback.setVisibility(View.GONE);
			}
			break;
		case R.id.white:
			// Each color case stores its resource id, marks its own row with R.color.pasekred and
			// resets the other five rows to their own colors, so only the selected swatch stands
			// out.
			color=R.color.wwhite;
			llwhite.setBackgroundResource(R.color.pasekred);
			llblue.setBackgroundResource(R.color.wblue);
			llgreen.setBackgroundResource(R.color.wgreen);
			llpink.setBackgroundResource(R.color.wpink);
			llred.setBackgroundResource(R.color.wred);
			llyellow.setBackgroundResource(R.color.wyellow);
			break;
		case R.id.blue:
			color=R.color.wblue;
			llwhite.setBackgroundResource(R.color.wwhite);
			llblue.setBackgroundResource(R.color.pasekred);
			llgreen.setBackgroundResource(R.color.wgreen);
			llpink.setBackgroundResource(R.color.wpink);
			llred.setBackgroundResource(R.color.wred);
			llyellow.setBackgroundResource(R.color.wyellow);
			break;
		case R.id.yellow:
			color=R.color.wyellow;
			llwhite.setBackgroundResource(R.color.wwhite);
			llblue.setBackgroundResource(R.color.wblue);
			llgreen.setBackgroundResource(R.color.wgreen);
			llpink.setBackgroundResource(R.color.wpink);
			llred.setBackgroundResource(R.color.wred);
			llyellow.setBackgroundResource(R.color.pasekred);
			break;
		case R.id.red:
			color=R.color.wred;
			llwhite.setBackgroundResource(R.color.wwhite);
			llblue.setBackgroundResource(R.color.wblue);
			llgreen.setBackgroundResource(R.color.wgreen);
			llpink.setBackgroundResource(R.color.wpink);
			llred.setBackgroundResource(R.color.pasekred);
			llyellow.setBackgroundResource(R.color.wyellow);
			break;
		case R.id.green:
			color=R.color.wgreen;
			llwhite.setBackgroundResource(R.color.wwhite);
			llblue.setBackgroundResource(R.color.wblue);
			llgreen.setBackgroundResource(R.color.pasekred);
			llpink.setBackgroundResource(R.color.wpink);
			llred.setBackgroundResource(R.color.wred);
			llyellow.setBackgroundResource(R.color.wyellow);
			break;
		case R.id.pink:
			color=R.color.wpink;
			llwhite.setBackgroundResource(R.color.wwhite);
			llblue.setBackgroundResource(R.color.wblue);
			llgreen.setBackgroundResource(R.color.wgreen);
			llpink.setBackgroundResource(R.color.pasekred);
			llred.setBackgroundResource(R.color.wred);
			llyellow.setBackgroundResource(R.color.wyellow);
			break;
		default:
			break;
		}		
	}
	
	public void inflateSplash() {
		// The splash layout is added on top of the existing content, so the list stays underneath
		// rather than being replaced.
		tmpView = getLayoutInflater().inflate(R.layout.splash, null);
		getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		LinearLayout splash=(LinearLayout) findViewById(R.id.splashlay);
		// The empty click listener makes the overlay consume taps, so the list beneath cannot be
		// used while locked.
		splash.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {		
			}
		});
		password=(EditText) findViewById(R.id.password);
		password.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {
				// The comparison runs only when the typed length equals the PIN length, so a
				// four-character PIN is checked on the fourth character.
				if(password.getText().toString().length() == haslo.length())
					checkPwd();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			
		});
        password.setVisibility(View.VISIBLE);
        password.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	private void checkPwd(){
		if(haslo.equals(password.getText().toString())){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
			// With the correct PIN, the keyboard is hidden and the overlay becomes invisible,
			// leaving the list usable.
			tmpView.setVisibility(View.INVISIBLE);
		}else{
			// With a wrong PIN, the field is cleared for another try. The clear triggers
			// afterTextChanged with length 0, which matches no non-empty PIN, so no check runs.
			password.setText("");
			Toast.makeText(this, getResources().getString(R.string.wrongpwd), Toast.LENGTH_SHORT).show();
		}
	}
}
