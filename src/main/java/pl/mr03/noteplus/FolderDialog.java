/*
 * Lets the user name a folder and pick one of eight icons, then saves it through NotesDbAdapter as
 * a new folder or as an update to an existing row. The launching intent must carry "folderid" and
 * "mRowId". A nonzero mRowId makes onCreate prefill the name and icon from that row. Each icon tap
 * stores a code from "11" to "18" in folder and moves the glow to that button via clear(). OK
 * writes and returns RESULT_OK, while Cancel returns RESULT_CANCELED without writing.
 */
package pl.mr03.noteplus;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

public class FolderDialog extends Activity implements OnClickListener {
	
    EditText efolder;
    Button fok,fcancel;
    /**
     * Icon code saved with the folder: f1 to f8 map to "11" to "18", and "11" stays the value when
     * no icon is tapped.
     */
    String folder = "11";
    /**
     * Row of the folder being edited; 0 means a new folder is being created.
     */
    long mRowId = 0;
    /**
     * Passed unchanged to createFolder, and only for new folders.
     */
    String folderid;
    private NotesDbAdapter mDbHelper;
    ImageButton f1,f2,f3,f4,f5,f6,f7,f8;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.folderdialog);
        
        efolder = (EditText)findViewById(R.id.efolder);
        fok = (Button) findViewById(R.id.fok);
        fok.setOnClickListener(this);
        fcancel = (Button) findViewById(R.id.fcancel);
        fcancel.setOnClickListener(this);
        
        f1 = (ImageButton)findViewById(R.id.f1);
        f1.setOnClickListener(this);
        f2 = (ImageButton)findViewById(R.id.f2);
        f2.setOnClickListener(this);
        f3 = (ImageButton)findViewById(R.id.f3);
        f3.setOnClickListener(this);
        f4 = (ImageButton)findViewById(R.id.f4);
        f4.setOnClickListener(this);
        f5 = (ImageButton)findViewById(R.id.f5);
        f5.setOnClickListener(this);
        f6 = (ImageButton)findViewById(R.id.f6);
        f6.setOnClickListener(this);
        f7 = (ImageButton)findViewById(R.id.f7);
        f7.setOnClickListener(this);
        f8 = (ImageButton)findViewById(R.id.f8);
        f8.setOnClickListener(this);
        
        // The helper stays open for the Activity's whole life and is closed in onDestroy.
        mDbHelper = new NotesDbAdapter(this);
		mDbHelper.open();
		
        // getExtras() returns null when no extras were sent, so the caller must always supply both
        // keys.
        Bundle extras = getIntent().getExtras();
        folderid = extras.getString("folderid");
        mRowId = extras.getLong("mRowId");
        if(mRowId!=0){
        	String title;
        	// Reads the title and folder code from the row, then closes the cursor once both
        	// values are taken.
        	Cursor c = mDbHelper.fetchNote(mRowId);
        	title = c.getString(c.getColumnIndexOrThrow("title"));
        	efolder.setText(title);
        	folder = c.getString(c.getColumnIndexOrThrow("folder"));
        	c.close();
        	// Resetting every icon first leaves exactly one glowing, matching the stored code; a
        	// code outside 11..18 leaves none highlighted.
        	clear();
        	if(folder.equals("11")) f1.setBackgroundResource(R.drawable.folderglow);
        	else if(folder.equals("12")) f2.setBackgroundResource(R.drawable.folderglow);
        	else if(folder.equals("13")) f3.setBackgroundResource(R.drawable.folderglow);
        	else if(folder.equals("14")) f4.setBackgroundResource(R.drawable.folderglow);
        	else if(folder.equals("15")) f5.setBackgroundResource(R.drawable.folderglow);
        	else if(folder.equals("16")) f6.setBackgroundResource(R.drawable.folderglow);
        	else if(folder.equals("17")) f7.setBackgroundResource(R.drawable.folderglow);
        	else if(folder.equals("18")) f8.setBackgroundResource(R.drawable.folderglow);
        }        
    }

	@Override
	public void onDestroy(){
		super.onDestroy();
		mDbHelper.close();
	}
	
	public void onClick(View v) {
		// Icon cases only change the selection in memory; nothing reaches the database until fok.
		switch(v.getId()){
		case R.id.f1:
			folder="11";
			clear();
        	f1.setBackgroundResource(R.drawable.folderglow);
			break;
		case R.id.f2:
			folder="12";
			clear();
        	f2.setBackgroundResource(R.drawable.folderglow);
			break;
		case R.id.f3:
			folder="13";
			clear();
        	f3.setBackgroundResource(R.drawable.folderglow);
			break;
		case R.id.f4:
			folder="14";
			clear();
        	f4.setBackgroundResource(R.drawable.folderglow);
			break;
		case R.id.f5:
			folder="15";
			clear();
        	f5.setBackgroundResource(R.drawable.folderglow);
			break;
		case R.id.f6:
			folder="16";
			clear();
        	f6.setBackgroundResource(R.drawable.folderglow);
			break;
		case R.id.f7:
			folder="17";
			clear();
        	f7.setBackgroundResource(R.drawable.folderglow);
			break;
		case R.id.f8:
			folder="18";
			clear();
        	f8.setBackgroundResource(R.drawable.folderglow);
			break;
		case R.id.fok:
			// Same zero test as onCreate: 0 inserts a new row of type "Folder" with folderid,
			// otherwise only the name and icon code of row mRowId are updated.
			if(mRowId==0){
				mDbHelper.createFolder(efolder.getText().toString(), "Folder", folder, folderid);
			} 
			else mDbHelper.updateFolder(mRowId, efolder.getText().toString(), folder);
			Intent returnIntent = new Intent();
	        setResult(RESULT_OK,returnIntent);
			finish();
			break;
		case R.id.fcancel:
			Intent returnIntent2 = new Intent();
			setResult(RESULT_CANCELED, returnIntent2);
			finish();
			break;
		}
		
	}
		
	/**
	 * Sets all eight icons to the plain background; callers set the glow on one button afterwards,
	 * so this must run first.
	 */
	public void clear(){
    	f1.setBackgroundResource(R.drawable.space);
    	f2.setBackgroundResource(R.drawable.space);
    	f3.setBackgroundResource(R.drawable.space);
    	f4.setBackgroundResource(R.drawable.space);
    	f5.setBackgroundResource(R.drawable.space);
    	f6.setBackgroundResource(R.drawable.space);
    	f7.setBackgroundResource(R.drawable.space);
    	f8.setBackgroundResource(R.drawable.space);
	}
}
