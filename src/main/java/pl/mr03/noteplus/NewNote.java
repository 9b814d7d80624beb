/*
 * Lets the user write a new note and stores it through NotesDbAdapter under the folder id taken
 * from the launch intent's "folder" extra. The first save inserts a row, keeps its id in mRowId
 * and sets first to 1, so later saves update that same row. A preference picks manual saving
 * (asstate 0) or autosave (asstate 1). In manual mode, text watchers tint the save button and a
 * back press asks whether to save. Autosave saves on pause and before instance state is written.
 * first and mRowId are carried through the instance state bundle, so a recreated activity keeps
 * updating the same row.
 */
package pl.mr03.noteplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

public class NewNote extends Activity implements View.OnClickListener {

	private NotesDbAdapter mDbHelper;
	AlertDialog.Builder builder;
	EditText etitle, ebody;
	ImageButton save;
	LinearLayout back;
	String title = "";
	String body = "";
	int asstate = 0;
	int fontsize = 1;
	boolean change = false;
	public static final String MY_PREFERENCES = "myPreferences"; 
	SharedPreferences preferences;
	String folid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editnote);
        
	    mDbHelper = new NotesDbAdapter(this);
	    mDbHelper.open();
	    
	    // The launching intent must carry extras, because getExtras() returns null when there are
	    // none.
	    folid = getIntent().getExtras().getString("folder");
	    
	    etitle = (EditText) findViewById(R.id.etitle);
	    ebody = (EditText) findViewById(R.id.ebody);
	    back = (LinearLayout) findViewById(R.id.back);
	    back.setOnClickListener(this);
	    save = (ImageButton) findViewById(R.id.save);
	    save.setOnClickListener(this);
	    preferences = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE); 
	    asstate = preferences.getInt("asstate", 0);
	    fontsize = preferences.getInt("size", 1);
	    // Watchers are added only in manual mode; with autosave, change stays false, so back
	    // always exits without the dialog.
	    if(asstate==0) {
	    	ebody.addTextChangedListener(new TextWatcher(){
			    public void afterTextChanged(Editable s) {
			    	// change makes the tint apply once per unsaved stretch; save() clears it and
			    	// restores the white tint.
			    	if(!change) {
			    		save.setColorFilter(Color.rgb(89, 175, 206), PorterDuff.Mode.MULTIPLY);
		    			change = true;
			    	}
			    }
			    public void beforeTextChanged(CharSequence s, int start, 
			      int count, int after){
			    }
			    public void onTextChanged(CharSequence s, int start, 
			      int before, int count){
			    }
			});
	    	etitle.addTextChangedListener(new TextWatcher(){
			    public void afterTextChanged(Editable s) {
			    	if(!change) {
			    		save.setColorFilter(Color.rgb(89, 175, 206), PorterDuff.Mode.MULTIPLY);
		    			change = true;
			    	}
			    }
			    public void beforeTextChanged(CharSequence s, int start, 
			      int count, int after){
			    }
			    public void onTextChanged(CharSequence s, int start, 
			      int before, int count){
			    }
			});
	    }
	    // The size preference maps 0 to 12, 1 to 15 and any other value to 18; for example, a
	    // stored 2 gives 18.
	    ebody.setTextSize(fontsize==0?12:(fontsize==1?15:18));
	    if(asstate==1) {save.setImageResource(R.drawable.saveauto);}
	    builder = new AlertDialog.Builder(this);
	    builder.setMessage(getResources().getString(R.string.ENsave)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener).setNegativeButton(getResources().getString(R.string.no), dialogClickListener);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	}
	
	@Override
	public void onPause() {
		// In autosave mode, leaving the screen stores the text; in manual mode, only the button or
		// the dialog stores it.
		if(asstate==1) {save();}
	    super.onPause();
	}
	
	@Override
	public void onDestroy() {
		mDbHelper.close();
	    super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
	   if(change) {builder.show();}
       else {exit();}
	}
	
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        // Yes stores the note before finishing, while No finishes and drops unsaved edits.
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	        	save();
	        	exit();
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	        	exit();
	            break;
	        }
	    }
	};
	
	/**
	 * Stays 0 until the first createNote returns the new row id.
	 */
	private Long mRowId = 0L;
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		if(asstate==1) {save();}
		// Saving first and mRowId lets a recreated activity update the existing row instead of
		// inserting a second copy.
		savedInstanceState.putInt("first", first);
		savedInstanceState.putLong("mRowId", mRowId);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		first = savedInstanceState.getInt("first");
		mRowId = savedInstanceState.getLong("mRowId");
	}
	
	/**
	 * 0 means no row has been inserted yet, and 1 means mRowId names the stored row.
	 */
	int first = 0;

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back:
			
			if(change) {builder.show();}
		    else {exit();}
		    
			break;
		case R.id.save:
			save();
			Toast.makeText(this, getResources().getString(R.string.ENnotesaved), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public void save() {
		save.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        title = etitle.getText().toString();
        body = ebody.getText().toString();
        // With autosave on, an empty note is not stored
        if(!(asstate==1&&title.equals("")&&body.equals(""))) {
	        // In manual mode, even an empty title and body are stored.
	        change = false;
	        // For example, if the first save inserts row 5, each later save calls updateNote on
	        // row 5, which also refreshes its time.
	        if (first==0) {
	        	first = 1;
	        	mRowId = mDbHelper.createNote(title, body, folid);
	        } else if (first==1) {
	            mDbHelper.updateNote(mRowId, title, body);
	        }
        }
	
	}

	private void exit() {
		finish();
	    // Called after finish() so the closing screen fades out.
	    overridePendingTransition(0,R.anim.fade_out);
	}
}
