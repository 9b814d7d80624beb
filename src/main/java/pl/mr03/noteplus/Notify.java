/*
 * Handles a scheduled reminder for one note. It reads the row id, title and text from the intent
 * extras and looks up the note's folder column. The tap target is ViewList when the folder is "21"
 * and WidgetView otherwise. It then posts a sound notification keyed by the row id and resets the
 * row's reminder columns to 0.
 */
package pl.mr03.noteplus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

public class Notify extends BroadcastReceiver {
NotesDbAdapter mDbHelper;
NotificationManager nm;
	
	@Override
	public void onReceive(Context context, Intent intent) {

    	mDbHelper = new NotesDbAdapter(context);
        mDbHelper.open();
		
		Bundle extras = intent.getExtras();
		long mRowId = extras.getLong("mRowId");
		String tytulN = extras.getString("tytulN");
		String opis = extras.getString("opisN");
		
		nm  =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		//Open right activity
        Intent notificationIntent;
        Cursor c = mDbHelper.fetchNote(mRowId);
        String folder = c.getString(c.getColumnIndexOrThrow(NotesDbAdapter.FOLDER));
        if(folder.equals("21"))
        	notificationIntent = new Intent(context, ViewList.class);
        else
        	notificationIntent = new Intent(context, WidgetView.class);
		notificationIntent.putExtra("mRowId", mRowId);
		// Using the row id as the request code gives each note its own PendingIntent, and
		// FLAG_CANCEL_CURRENT replaces an older one for the same note.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int)mRowId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		//Notification
		Notification notif = new Notification(R.drawable.notep, tytulN, System.currentTimeMillis());
		notif.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
		notif.setLatestEventInfo(context, tytulN, opis, contentIntent);
		notif.defaults = Notification.DEFAULT_SOUND;
		// Because the notification id is the row id, a newer reminder for the same note replaces
		// the shown one.
		nm.notify((int)mRowId, notif);
		//Delete from database
		mDbHelper.delNotif(mRowId);
		mDbHelper.close();
		c.close();
	}
}
