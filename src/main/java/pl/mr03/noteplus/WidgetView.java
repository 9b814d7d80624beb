/*
 * Shows one note full screen, with its row ID taken from the "mRowId" extra. onResume fetches the
 * note again on each resume, so edits made in EditNote show on return; a row that no longer exists
 * gives a toast and closes the screen. A size button cycles the body text through three sizes and
 * saves the choice in shared preferences under "size".
 */
package pl.mr03.noteplus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class WidgetView extends Activity implements View.OnClickListener {
	private Long mRowId=0L;
	private NotesDbAdapter mDbHelper;
	Cursor note;
	SharedPreferences preferences;
	TextView temat,body;
	LinearLayout back;
	SharedPreferences.Editor preferencesEditor;
	public static final String MY_PREFERENCES="myPreferences";
	ImageButton edit,sizebut,del;
	int size=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgetview);
		mDbHelper=new NotesDbAdapter(this);
	    mDbHelper.open();		
		temat=(TextView)findViewById(R.id.temat);
		body=(TextView)findViewById(R.id.body);
		back=(LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		edit=(ImageButton)findViewById(R.id.edit);
		edit.setOnClickListener(this);
		sizebut=(ImageButton)findViewById(R.id.size);
		sizebut.setOnClickListener(this);
		mRowId=getIntent().getExtras().getLong("mRowId");
		preferences = getSharedPreferences(MY_PREFERENCES,MODE_PRIVATE);
		// Stored index 0, 1 or 2 selects 12, 15 or 18 sp in setSize; defaults to 1, the middle
		// size.
		size=preferences.getInt("size",1);
	    preferencesEditor = preferences.edit();
	    setSize();
	}
	@Override
    public void onResume() {
        super.onResume();
        // Fetched on every resume rather than once in onCreate, so changes from EditNote or a
        // deletion are seen.
        note=mDbHelper.fetchNote(mRowId);
        // Zero rows means the note was deleted while this screen was in the background.
        if(note.getCount()!=0){
        	startManagingCursor(note);
        	fillUi();
        }
        else{
        	Toast.makeText(this, getResources().getString(R.string.WVdeleted), Toast.LENGTH_SHORT).show();
        	finish();
        }
    }
	@Override
	public void onDestroy(){
		super.onDestroy();
		mDbHelper.close();
		note.close();
	}
	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(0, R.anim.fade_out);
	}
	private void setSize(){
		// Any index outside 0 to 2 leaves the current text size unchanged.
		if(size==0){body.setTextSize(12);}
		else if(size==1){body.setTextSize(15);}
		else if(size==2){body.setTextSize(18);}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.fade_out);
			break;
		case R.id.size:
			// cycle small -> medium -> large -> small
			if(size==0){
				size=1;
			}else if(size==1){
				size=2;
			}else if(size==2){
				size=0;
			}
			// Saved at once so the next note opened starts at the same size.
			preferencesEditor.putInt("size", size);
	        preferencesEditor.commit();
			setSize();
			break;
		// Passes the row ID as "_id" to EditNote; onResume reloads the note on return.
		case R.id.edit:Intent i = new Intent(this, EditNote.class);
		i.putExtra("_id", mRowId);
        startActivity(i);
        overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		}
	}
	private void fillUi(){
		temat.setText(note.getString(note.getColumnIndexOrThrow("title")));
		body.setText(note.getString(note.getColumnIndexOrThrow("body")));
	}

}
