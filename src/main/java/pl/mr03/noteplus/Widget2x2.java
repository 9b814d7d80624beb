/*
 * Shows a stored note's title and body on a larger home-screen widget, with the body area tinted
 * in a chosen color, and opens WidgetView for the note on tap. WidgetConfig calls updateAppWidget
 * with the picked note, which records the row id and color resource under the widget id in
 * "widgetPref" and draws the widget at once. onUpdate later rebuilds every listed widget from
 * those entries plus a database read. Widget1x1 uses the same preferences file name, so both
 * providers keep their entries side by side, keyed by widget id.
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

public class Widget2x2 extends AppWidgetProvider {
	
	public static final String MY_PREFERENCES = "widgetPref";
	long mRowId=0;
	NotesDbAdapter mDbHelper;
	Cursor note;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;	

	@SuppressWarnings("deprecation")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The database is opened once for the whole batch of widget ids and closed after the loop.
		mDbHelper = new NotesDbAdapter(context);
		mDbHelper.open();
		preferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
	    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget2x2);
			for (int widgetId : appWidgetIds) {
			    // 0 is the default for widgets with no saved entry, and such widgets are skipped
			    // entirely.
			    mRowId=preferences.getLong(String.valueOf(widgetId), 0);
			    if(mRowId!=0){
				    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
				    	int color = preferences.getInt(String.valueOf(widgetId)+"color", R.color.wwhite);
						// Unlike the small widget, the color tints the body view rather than the
						// title.
						updateViews.setInt(R.id.body, "setBackgroundResource", color);
					}				    
				    note = mDbHelper.fetchNote(mRowId);
					// If the note has been deleted, the cursor is empty, the widget is not redrawn
					// and keeps its previous content.
					if(note.getCount()!=0){
						updateViews.setTextViewText(R.id.title, note.getString(note.getColumnIndexOrThrow("title")));			
						updateViews.setTextViewText(R.id.body, note.getString(note.getColumnIndexOrThrow("body")));
				                
						Intent intent = new Intent(context, WidgetView.class);
						intent.putExtra("mRowId", mRowId);
						// Using widgetId as the request code keeps separate PendingIntents for
						// widgets that show different notes. Because PendingIntent matching
						// ignores extras, a shared code with flags 0 would hand every widget the
						// first one's mRowId.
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
	 * Example: widget 42 configured with note 7 stores "42" → 7 and "42color" → the chosen color
	 * resource, so the next onUpdate for widget 42 fetches note 7 again. Title and body are drawn
	 * from the arguments here, not from the database.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, String title, String body, int widgetId, long rowid, int color) {
		
		SharedPreferences preferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putLong(String.valueOf(widgetId), rowid);
		preferencesEditor.putInt(String.valueOf(widgetId)+"color", color);
		preferencesEditor.commit();
	    RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget2x2);
	    updateViews.setTextViewText(R.id.title, title);
	    updateViews.setTextViewText(R.id.body, body);
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			updateViews.setInt(R.id.body, "setBackgroundResource", color);
	    
	    Intent intent = new Intent(context, WidgetView.class);
		intent.putExtra("mRowId", rowid);
	    PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, 0);
	    updateViews.setOnClickPendingIntent(R.id.layout, pendingIntent);
	    appWidgetManager.updateAppWidget(widgetId, updateViews);
	}
}
