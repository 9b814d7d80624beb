/*
 * Shows one stored note's title on a small home-screen widget and opens WidgetView for that note
 * when tapped. A caller first runs the static updateAppWidget, which saves the note's row id and
 * background color under the widget id in the "widgetPref" preferences and draws the widget. Later
 * onUpdate calls read those entries back and redraw each widget from a fresh database read.
 * onDeleted drops the row-id entries of removed widgets.
 */
package pl.mr03.noteplus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.widget.RemoteViews;

public class Widget1x1 extends AppWidgetProvider {
	
	public static final String MY_PREFERENCES = "widgetPref";
	long mRowId=0;
	NotesDbAdapter mDbHelper;
	Cursor note;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	

	@SuppressWarnings("deprecation")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		mDbHelper = new NotesDbAdapter(context);
		mDbHelper.open();
		preferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget1x1);
		for (int widgetId : appWidgetIds) {
			// A widget with no saved entry yields the default 0, which the next check treats as
			// unconfigured, so that widget is left untouched.
			mRowId=preferences.getLong(String.valueOf(widgetId), 0);				
			if(mRowId!=0){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
					// The stored value is a color resource id, not an ARGB value. Entries saved
					// without one fall back to R.color.wwhite.
					int color = preferences.getInt(String.valueOf(widgetId)+"color", R.color.wwhite);
					updateViews.setInt(R.id.title, "setBackgroundResource", color);
				}
				note = mDbHelper.fetchNote(mRowId);
				// An empty cursor means the note row no longer exists, and the widget keeps
				// whatever it showed last.
				if(note.getCount()!=0){
					updateViews.setTextViewText(R.id.title, note.getString(note.getColumnIndexOrThrow("title")));			
				                
					Intent intent = new Intent(context, WidgetView.class);
					intent.putExtra("mRowId", mRowId);
					// The widget id is the request code, so each widget gets its own
					// PendingIntent. With a shared code and flags 0, the system would reuse the
					// first intent along with its old mRowId extra.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, 0);
					updateViews.setOnClickPendingIntent(R.id.layout, pendingIntent);
					appWidgetManager.updateAppWidget(widgetId, updateViews);
				}
			note.close();	
		}
	}
		mRowId=0;
		mDbHelper.close();
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		SharedPreferences preferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		for (int widgetId : appWidgetIds) {
			preferencesEditor.remove(String.valueOf(widgetId));
		}
		preferencesEditor.commit();
		super.onDeleted(context, appWidgetIds);
	}
	
	
	@Override
	public void onDisabled(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.clear();
		super.onDisabled(context);
	}
	
	
	/**
	 * Saves rowid and color under the widget id before drawing, so later onUpdate calls find the
	 * same note again. commit writes synchronously. The title comes from the caller rather than
	 * from the database.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, String title, String body, int widgetId, long rowid, int color) {
		SharedPreferences preferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putLong(String.valueOf(widgetId), rowid);
		preferencesEditor.putInt(String.valueOf(widgetId)+"color", color);
		preferencesEditor.commit();
	    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget1x1);
	    updateViews.setTextViewText(R.id.title, title);
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			updateViews.setInt(R.id.title, "setBackgroundResource", color);
	    
	    Intent intent = new Intent(context, WidgetView.class);
		intent.putExtra("mRowId", rowid);
	    PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, 0);
	    updateViews.setOnClickPendingIntent(R.id.layout, pendingIntent);
	    appWidgetManager.updateAppWidget(widgetId, updateViews);
	}
}
