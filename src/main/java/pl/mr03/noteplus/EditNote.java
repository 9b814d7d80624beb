/*
 * Edits a plain note's title and body, loaded from NotesDbAdapter by the "_id" extra. The database
 * is opened in onResume and closed in onPause. populateFields fills the fields only while title
 * and body are still empty, so edits survive a resume. When the "asstate" preference is 0, text
 * watchers tint the save button and set change, and leaving with change set asks whether to save.
 * When it is 1, onPause saves instead.
 */
package pl.mr03.noteplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

public class EditNote extends Activity implements OnClickListener {
	
	public static final String MY_PREFERENCES = "myPreferences";
	
	int asstate = 0;
	int fontsize = 1;
	
	private NotesDbAdapter mDbHelper;
	
	// Nr id notatki
	private Long mRowId;
	
	String title = "";
	String body = "";
	boolean change = false;
	// Set once the change watchers are on the fields, so a later resume adds no more.
	boolean watched = false;
	
	EditText etitle, ebody;
	SharedPreferences preferences;
	Cursor note;
	
	LinearLayout back;
	ImageButton save;
	
	AlertDialog.Builder builder;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editnote);
		
		// Uruchomienie bazy
		mDbHelper = new NotesDbAdapter(this);
		
        etitle = (EditText) findViewById(R.id.etitle);
        ebody = (EditText) findViewById(R.id.ebody);
        
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        
        save = (ImageButton) findViewById(R.id.save);
        save.setOnClickListener(this);
        
        mRowId = getIntent().getExtras().getLong("_id");
        
		preferences = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
		// A missing preference means 0, which means manual saving with an unsaved-changes prompt.
		asstate = preferences.getInt("asstate",0);

        ebody.setTextSize(15);
        
		if (asstate==1) {
			save.setImageResource(R.drawable.saveauto);
		}
		
		// Okienko zapytania czy zapisać zmiany
		builder = new AlertDialog.Builder(this);
	    builder.setMessage(getResources().getString(R.string.ENsave))
	    	.setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
	    	.setNegativeButton(getResources().getString(R.string.no), dialogClickListener);
	}

	public void onResume() {
		// Opened here and closed in onPause, so the helper is only usable while the activity is in
		// the foreground.
		mDbHelper.open();
		
		// Wypełnienie pól notatki danymi
		populateFields();
		
		// The watchers are added after populateFields, so filling the fields from the database
		// does not mark the note as changed.
		if (asstate==0 && !watched) {
			watched = true;
			ebody.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				
				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					

				}

				public void afterTextChanged(Editable e) {
					if (!change) {
						save.setColorFilter(Color.rgb(89, 175, 206),PorterDuff.Mode.MULTIPLY);
						change = true;
					}
				}
			});
			
			etitle.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				
				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					

				}

				public void afterTextChanged(Editable e) {
					if (!change) {
						save.setColorFilter(Color.rgb(89, 175, 206),PorterDuff.Mode.MULTIPLY);
						change = true;
					}
				}
			});
		}

		super.onResume();
	}

	public void onPause() {
		if (asstate==1) {
			// Auto-save runs before the database is closed just below, since save() needs it open.
			save();
		}
		mDbHelper.close();
		super.onPause();
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * The on-screen text and the change flag go into the bundle, so a recreated activity keeps
	 * unsaved edits.
	 */
	public void onSaveInstanceState(Bundle outState) {
		title =etitle.getText().toString();
		body = ebody.getText().toString();
		outState.putString("title",title);
		outState.putString("body", body);
		outState.putBoolean("change",change);
		
		super.onSaveInstanceState(outState);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    	title = savedInstanceState.getString("title");
    	body = savedInstanceState.getString("body");
    	// Setting the text here gives title and body values, so the next populateFields skips the
    	// database and keeps the restored edits.
    	change = savedInstanceState.getBoolean("change");
    	
		etitle.setText(title);
		ebody.setText(body);
	}

	public void onBackPressed() {
		// change is only set by the watchers, so with auto-save on, back always exits directly.
		if (change)
			builder.show();
		else
			exit();
	}

	 private void populateFields() {
		 // Loads from the database only when both fields are still empty, i.e. not after a load, save
		 // or restore.
		 if (title.equals("") && body.equals("")) {
			note = mDbHelper.fetchNote(mRowId);
			 startManagingCursor(note);
			 title = note.getString(note.getColumnIndexOrThrow("title"));
			 body = note.getString(note.getColumnIndexOrThrow("body"));
			 etitle.setText(title);
			 ebody.setText(body);
			stopManagingCursor(note);
			note.close();
		 } 
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (change) builder.show();
			else exit();
			break;
		case R.id.save:
			save();
			Toast.makeText(EditNote.this, getResources().getString(R.string.ENnotesaved), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The tint and flag are reset before writing, and title and body are copied from the fields.
	 */
	private void save() {
		save.setColorFilter(getResources().getColor(R.color.white),PorterDuff.Mode.MULTIPLY);
		change = false;
		title = etitle.getText().toString();
		body = ebody.getText().toString();
		mDbHelper.updateNote(mRowId,title,body);
	}
	
	private void exit() {
		finish();
		overridePendingTransition(0, R.anim.fade_out);
	}

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	        // Yes saves then leaves; No leaves and drops the edits.
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	           save();
	           exit();
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            exit();
	            break;
	        }
	    }
	};
}
