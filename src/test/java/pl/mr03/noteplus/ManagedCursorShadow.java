package pl.mr03.noteplus;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.database.Cursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Part of the host: Robolectric keeps managed cursors to itself, so an activity's cursors are
 * never requeried when it comes back. This lets Android's own code manage them, as a device does.
 */
@Implements(Activity.class)
public class ManagedCursorShadow extends ShadowActivity {
	@RealObject Activity activity;

	@Implementation
	protected void startManagingCursor(Cursor c) {
		reflector(ActivityReflector.class, activity).startManagingCursor(c);
	}

	@Implementation
	protected void stopManagingCursor(Cursor c) {
		reflector(ActivityReflector.class, activity).stopManagingCursor(c);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void startManagingCursor(Cursor c);

		@Direct
		void stopManagingCursor(Cursor c);
	}
}
