/*
 * Schedules an alarm for every row that allNotif returns, meaning every row whose notif column is
 * not 0, since AlarmManager alarms do not persist across a reboot. Each alarm broadcasts to Notify
 * with the row id, the title and the notifo text.
 */
package pl.mr03.noteplus;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public class OnBootCompleted extends BroadcastReceiver {

	Context ctx;
	NotesDbAdapter mDbHelper;
	Cursor c;
	NotificationManager nm;
	AlarmManager am;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mDbHelper = new NotesDbAdapter(context);
        mDbHelper.open();
        ctx = context;
	    c = mDbHelper.allNotif();

	    if(c!=null) {
		    c.moveToFirst();
			am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			while(!c.isAfterLast()) {
				Long mRowId = c.getLong(c.getColumnIndexOrThrow(NotesDbAdapter.KEY_ROWID));
				String tytulN = c.getString(c.getColumnIndexOrThrow(NotesDbAdapter.KEY_TITLE));
				String opisN = c.getString(c.getColumnIndexOrThrow(NotesDbAdapter.NOTIFO));
				// notif holds the trigger time as epoch milliseconds in text form, and it is
				// parsed with Long.parseLong below.
				String timeN = c.getString(c.getColumnIndexOrThrow(NotesDbAdapter.NOTIF));
				
				//Set alarm
				Intent notifyIntent = new Intent(context, Notify.class);
				notifyIntent.putExtra("mRowId", mRowId);
				notifyIntent.putExtra("tytulN", tytulN);
				notifyIntent.putExtra("opisN", opisN);
				// The row id as request code keeps one alarm per note, and FLAG_CANCEL_CURRENT
				// replaces any alarm already pending for it.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, mRowId.intValue(), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				// RTC_WAKEUP wakes the device at that wall-clock time; a time already past fires
				// right away.
				am.set(AlarmManager.RTC_WAKEUP, Long.parseLong(timeN), pendingIntent);
				//Get next
				c.moveToNext();
			}
	    
	    }
		
	    mDbHelper.close();
		c.close();
	}
	
}
