/*
 * Shows one checklist note as checkboxes whose ticks can be toggled, and writes the ticks back to
 * the database whenever the screen pauses. populateFields splits the body on '`' into a first half
 * of "1"/"0" flags and a second half of item texts, then builds one checkbox per pair into cblist.
 * save rebuilds a body in the same layout from cblist.
 */
package pl.mr03.noteplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewList extends Activity implements View.OnClickListener{
	private NotesDbAdapter mDbHelper;
	TextView etitle;
	LinearLayout back,lllist;
	ImageButton save,edit;
	private Long mRowId;
	Cursor note;
	SharedPreferences preferences;
	public static final String MY_PREFERENCES = "myPreferences";
	int asstate=0,fontsize=1;
	/**
	 * Kept from the loaded row so save writes the title back unchanged.
	 */
	String title="";
	boolean change=false;
	AlertDialog.Builder builder;
	/**
	 * Holds the checkboxes in item order; save depends on this order matching the body's.
	 */
	ArrayList<CheckBox> cblist = new ArrayList<CheckBox>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.viewlist);
		
		mDbHelper = new NotesDbAdapter(this);
		
		etitle = (TextView)findViewById(R.id.etitle);
		back=(LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		edit=(ImageButton)findViewById(R.id.edit);
		edit.setOnClickListener(this);
		lllist=(LinearLayout)findViewById(R.id.lllist);
		
		mRowId = getIntent().getExtras().getLong("mRowId");
		
		preferences = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
		asstate = preferences.getInt("asstate", 0);
		mDbHelper.open();
		populateFields();
	}
	
	public void onPause(){
			// Saving on pause also covers leaving for EditList, since this pause completes before
			// the next activity is created.
			save();
			super.onPause();
	}
	
	public void onDestroy() {
		mDbHelper.close();
		super.onDestroy();
	}

	public void onBackPressed() {
		exit();
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
    public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);		
	}
	
	private void populateFields() {
		note = mDbHelper.fetchNote(mRowId);
		startManagingCursor(note);
	 
		title = note.getString(note.getColumnIndexOrThrow("title"));   
		etitle.setText(title);
 
		// body holds the checked flags first, then the item texts, all separated by '`'
		String[] list=note.getString(note.getColumnIndexOrThrow("body")).split("`");
		// E.g. "1`0`milk`eggs" splits into four parts, so size is 2: "milk" is checked and "eggs"
		// is not. With an odd number of parts, the last one is ignored.
		final int size=list.length/2;
		for (int i=0; i<size; i++){
			final CheckBox cb =new CheckBox(this);
			cb.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			if (list[i].equals("1")){
				cb.setChecked(true);
				cb.setPaintFlags(cb.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			cb.setText(list[i+size]);
			cb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(cb.isChecked()) {
						cb.setPaintFlags(cb.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
					else{
						// The strike-through flag was added when the box became checked, so
						// subtracting it removes it.
						cb.setPaintFlags(cb.getPaintFlags() - Paint.STRIKE_THRU_TEXT_FLAG);
					}
					}
				});
			cblist.add(cb);
			lllist.addView(cb);
		}
		stopManagingCursor(note);
		note.close();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			exit();
			break;
		case R.id.edit:
			Intent i = new Intent(this, EditList.class);
			i.putExtra("_id", mRowId);
			startActivity(i);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			exit();
			break;
		default:
			break;
		}
	}
	
	private void save() {
		String body="";
		
		for(CheckBox cb : cblist){
			body+=cb.isChecked()?"1`":"0`";
		}
		for(CheckBox et : cblist){
			String temp=et.getText().toString();
			// Replacing the separator keeps an item text from being split into two parts on the
			// next load.
			if (temp.contains("`")) {
				temp=temp.replace('`', '\'');
			}
			body+=temp+"`";
		}
		// The body has every flag and then every text, each followed by '`', e.g.
		// "1`0`milk`eggs`".
		mDbHelper.updateList(mRowId, title, body);
	}

	private void exit(){
		finish();
		overridePendingTransition(0,R.anim.fade_out);	
	}
}
