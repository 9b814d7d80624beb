/*
 * Shows a read-only summary of one note: its title, its id, its last-modified time and the length
 * of its body. The values are read once from NotesDbAdapter in onCreate.
 */
package pl.mr03.noteplus;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class Properties extends Activity{
	TextView prop;
	Cursor c;
	private NotesDbAdapter mDbHelper;
	long mRowId;
	/**
	 * Hours are shown without a leading zero on a 24-hour clock, and minutes with two digits.
	 */
	SimpleDateFormat Pdate = new SimpleDateFormat("yyyy.MM.dd H:mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.properties);
		prop = (TextView) findViewById(R.id.prop);
		mRowId = getIntent().getExtras().getLong("mRowId");
		mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();
        c = mDbHelper.fetchNote(mRowId);
        // "time" holds epoch milliseconds as a decimal string, parsed here so it can be formatted.
        long data = Long.parseLong(c.getString(c.getColumnIndexOrThrow("time")));
        String Pbody = c.getString(c.getColumnIndexOrThrow("body"));
        String Ptitle = c.getString(c.getColumnIndexOrThrow("title"));
        // Every value is copied into locals first, so the adapter and cursor can be closed before
        // the text is built.
        mDbHelper.close();
        c.close();
        // The character count is the body's UTF-16 length.
        String text = getResources().getString(R.string.Wtitle)+" "+Ptitle+"\n"+getResources().getString(R.string.Wid)+" "+mRowId+"\n"+getResources().getString(R.string.Wlm)+" "+Pdate.format(data)+"\n"+getResources().getString(R.string.Wchar)+" "+Pbody.length();
        prop.setText(text);

	}
}
