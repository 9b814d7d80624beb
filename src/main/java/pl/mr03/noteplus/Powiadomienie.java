/*
 * Lets the user add, change or erase a timed reminder for one note. onCreate takes the note id and
 * title from the launching intent, loads the note's reminder through NotesDbAdapter, and fills the
 * pickers and description either from the stored time or from the current time. The old flag
 * records whether a reminder existed when the screen opened. OK then either schedules a broadcast
 * to Notify through AlarmManager and stores the time, or cancels that alarm and deletes the stored
 * reminder. The adapter and cursor stay open until onDestroy.
 */
package pl.mr03.noteplus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class Powiadomienie extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener { 
	Button ok, back;
	TimePicker timeP;
	DatePicker dateP;
	AlarmManager am;
	EditText opis;
	CheckBox cb;
	LinearLayout gui;
	/**
	 * Reminder row for the note, read in onCreate and closed in onDestroy.
	 */
	Cursor note;
	/**
	 * True when a reminder was stored at opening; it picks the modified or added toast and whether
	 * unchecking on OK erases anything.
	 */
	boolean old;
	/**
	 * Note id from the extras; it is also the alarm request code.
	 */
	Long mRowId = 0l;
	private NotesDbAdapter mDbHelper;
	String tytulN;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.powiadomienie);
        Bundle extras = getIntent().getExtras();
        mRowId = extras.getLong("mRowId");
        tytulN = extras.getString("tytulN");
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(this);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		timeP = (TimePicker) findViewById(R.id.timeP);
		dateP = (DatePicker) findViewById(R.id.dateP);
		opis = (EditText) findViewById(R.id.opis);
		cb = (CheckBox) findViewById(R.id.cbnotif);
		gui = (LinearLayout) findViewById(R.id.gui);
		cb.setOnCheckedChangeListener(this);
		timeP.setIs24HourView(true);
        mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();
        note = mDbHelper.fetchNotif(mRowId);
        // A "notif" value of "0" means the note has no reminder; any other value is read as epoch
        // milliseconds.
        if ((note.getString(note.getColumnIndexOrThrow("notif"))).equals("0")){
            Calendar cal = Calendar.getInstance(); 
            cal.setTimeInMillis(System.currentTimeMillis());
            dateP.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            timeP.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timeP.setCurrentMinute(cal.get(Calendar.MINUTE));
            cb.setChecked(false);
            // The hidden panel still keeps its layout space.
            gui.setVisibility(View.INVISIBLE);
            old = false;
        }
        else{
        	Calendar cal = Calendar.getInstance();
            // The stored string is parsed as a long, so a value other than "0" that is not a
            // decimal number throws here.
            cal.setTimeInMillis(Long.valueOf(note.getString(note.getColumnIndexOrThrow("notif"))));
            dateP.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            timeP.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timeP.setCurrentMinute(cal.get(Calendar.MINUTE));
            opis.setText(note.getString(note.getColumnIndexOrThrow("notifo")));
            cb.setChecked(true);
            gui.setVisibility(View.VISIBLE);
            old = true;
        }
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the adapter and cursor opened in onCreate.
		mDbHelper.close();
		note.close();	
	}
	//back button
	@Override
		public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.fade_out);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.fade_out);
			break;
		case R.id.ok:
			if(cb.isChecked()){
				Calendar data = Calendar.getInstance();
				// DatePicker months are zero-based like Calendar's, so they pass straight through.
				// Seconds and milliseconds keep the current clock values: picking 14:30 at
				// 09:12:45.300 gives 14:30:45.300.
				data.set(dateP.getYear(), dateP.getMonth(), dateP.getDayOfMonth(), timeP.getCurrentHour(), timeP.getCurrentMinute());
				am = (AlarmManager) getSystemService(ALARM_SERVICE);
				Intent notifyIntent = new Intent(this, Notify.class);
				notifyIntent.putExtra("mRowId", mRowId);
				notifyIntent.putExtra("tytulN", tytulN);
				notifyIntent.putExtra("opisN", opis.getText().toString());
				// The request code is the note id, so each note has its own alarm slot. Extras do
				// not take part in PendingIntent matching, which lets the extras-free intent
				// that erases a reminder target the same alarm.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, mRowId.intValue(), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				// For a reminder that already existed, the matching alarm is cancelled before the
				// new time is set; otherwise only the toast differs.
				if(old == true){
					am.cancel(pendingIntent);
					Toast.makeText(this, getResources().getString(R.string.NOTmod), Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(this, getResources().getString(R.string.NOTadd), Toast.LENGTH_SHORT).show();
				// RTC_WAKEUP uses wall-clock time and wakes the device. A time already in the past
				// makes the alarm fire at once.
				am.set(AlarmManager.RTC_WAKEUP, data.getTimeInMillis(), pendingIntent);
				// Saved as decimal milliseconds, the form parsed when the screen opens.
				mDbHelper.addNotif(mRowId, Long.toString(data.getTimeInMillis()), opis.getText().toString());
				
			}
			else if(old == true){
				am = (AlarmManager) getSystemService(ALARM_SERVICE);
				Intent notifyIntent = new Intent(this, Notify.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, mRowId.intValue(), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				am.cancel(pendingIntent);
				mDbHelper.delNotif(mRowId);
				Toast.makeText(this, getResources().getString(R.string.NOTerase), Toast.LENGTH_SHORT).show();
			}
			// OK closes the screen in every case.
			finish();
			overridePendingTransition(0, R.anim.fade_out);
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Only the reminder checkbox has this listener registered.
		switch (v.getId()) {
		case R.id.cbnotif:
			if(isChecked){
				gui.setVisibility(View.VISIBLE);
			}
			else
				gui.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
