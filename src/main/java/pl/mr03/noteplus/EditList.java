/*
 * Edits a list-style note stored in NotesDbAdapter as one backtick-separated string.
 * populateFields splits that string into rows, each a horizontal layout with a drag handle, an
 * EditText and a delete button. laylist, etlist and the children of lllist are kept in the same
 * order. getBody walks laylist and etlist to rebuild the string, and save() writes it back.
 * Dragging starts in onTouch on a handle, then dispatchTouchEvent takes every later event and
 * swaps the row with its neighbour in all three lists until the finger lifts.
 */
package pl.mr03.noteplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class EditList extends Activity implements OnClickListener, OnTouchListener {
	
	public static final String MY_PREFERENCES = "myPreferences";
	
	int first = 0;
	/**
	 * 1 turns on saving in onPause and onSaveInstanceState and the auto-save icon; 0 turns on the
	 * blue tint on edits.
	 */
	int asstate = 0;
	int fontsize = 1;
	
	private NotesDbAdapter mDbHelper;
	
	// Nr id notatki
	private Long mRowId=0L;
	String title = "";
	
	/**
	 * True once an edit has tinted the save button, so the tint is applied only once; save()
	 * clears it.
	 */
	boolean change = false;
	
	LinearLayout lllist, lmove;
	/**
	 * Parallel to etlist and to lllist's children: index i is the same row in all three, and
	 * getBody and the drag code rely on that.
	 */
	ArrayList<LinearLayout> laylist = new ArrayList<LinearLayout>();
	ArrayList<EditText> etlist = new ArrayList<EditText>();
	EditText etitle, etmove;
	Button newitem;
	SharedPreferences preferences;
	Cursor note;
	
	/**
	 * move is true from a handle press until ACTION_UP, and movefirst marks that the first
	 * ACTION_MOVE must still record startmove.
	 */
	boolean move = false, movefirst = false;
	/**
	 * imove is the dragged row's current index, startmove the Y the next swap is measured from,
	 * and pxmove the distance that triggers a swap.
	 */
	int imove, startmove, pxmove;
	
	LinearLayout back;
	ImageButton save;
	
	AlertDialog.Builder builder;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editlist);
		
		// Uruchomienie bazy
		mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();
		
        etitle = (EditText) findViewById(R.id.etitle);
        
        newitem = (Button) findViewById(R.id.newitem);
        newitem.setOnClickListener(this);
        
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        
        save = (ImageButton) findViewById(R.id.save);
        save.setOnClickListener(this);
        
        // The starting intent must carry extras with an "_id" entry, since getExtras() is
        // dereferenced directly.
        mRowId = getIntent().getExtras().getLong("_id");
		
		lllist = (LinearLayout) findViewById(R.id.lllist);
			
		preferences = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
		// Fixed at 1 here rather than read from preferences, so this screen saves automatically.
		asstate = 1;
		
		// Wypełnienie pól notatki danymi
		populateFields();
	
		if (asstate==1) {
			save.setImageResource(R.drawable.saveauto);
		}
	}

	public void onResume() {
		super.onResume();

	}

	public void onPause() {
		// Writes the rows to the database whenever the activity leaves the foreground.
		if (asstate==1) {
			save();
		}
		super.onPause();
	}
	
	public void onDestroy() {
		mDbHelper.close();
		super.onDestroy();
	}
	
	public void onSaveInstanceState(Bundle outState) {
			// The rows are saved to the database, and only the row id goes into the bundle,
			// because a new instance rebuilds every row from the database in onCreate.
			if (asstate==1) {
				save();
			}
			outState.putInt("first", first);
			outState.putLong("mRowId", mRowId);
		
		super.onSaveInstanceState(outState);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        first = savedInstanceState.getInt("first");
        mRowId = savedInstanceState.getLong("mRowId");
        
        // Hides the soft keyboard that restored focus would otherwise bring up.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.hideSoftInputFromWindow(etitle.getWindowToken(), 0);
	}

	public void onBackPressed() {
		exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			exit();
			break;
		case R.id.newitem:
			
			// Layout z uchwytem, EditTextem i przyciskiem usuwania
	        final LinearLayout layout = new LinearLayout(this);
	        layout.setOrientation(LinearLayout.HORIZONTAL); 
	        layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	        layout.setGravity(Gravity.CENTER);
	        // New rows get tag "0", so getBody writes a "0`" flag for them.
	        layout.setTag("0");
	        
	        // Ten dp in pixels; the handle is 35×45 dp and the delete button 45×45 dp.
	        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		
	        // Przycisk przesuwania pozycji palcem
	        final View dnd = new View(this);
	        dnd.setLayoutParams(new LayoutParams((int) (pixels*3.5), (int) (pixels*4.5)));
	        dnd.setBackgroundResource(R.drawable.move);
	        dnd.setOnTouchListener(this);
	        layout.addView(dnd);

	       
	        final EditText et = new EditText(this);
	        et.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
            et.requestFocus();
            	// The edit watcher is attached only when auto-save is off.
            	if (asstate==0)
            		et.addTextChangedListener(new TextWatcher() {
        				public void onTextChanged(CharSequence s, int start,int before, int count) {
        				}
        				
        				public void beforeTextChanged(CharSequence s, int start,
        						int count, int after) {
        				}

        				@Override
        				public void afterTextChanged(Editable s) {
        					if (!change) {
        						save.setColorFilter(Color.rgb(89, 175, 206),PorterDuff.Mode.MULTIPLY);
        						change = true;
        					}
        				}
        			});
            	layout.addView(et);
	     
            	final ImageButton but = new ImageButton(this);
    	        but.setLayoutParams(new LayoutParams((int) (pixels*4.5), (int) (pixels*4.5)));
    	        but.setImageResource(R.drawable.del);
    	        but.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	        but.setBackgroundResource(R.layout.buttonmove);
    	        but.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					// Removing the row from all three lists keeps their indices aligned for
    					// getBody and dragging.
    					laylist.remove(layout);
    					etlist.remove(et);
    					lllist.removeView(layout);
    				}
    			});
    	        layout.addView(but);
    	        
	       
	        
	        laylist.add(layout);
	        etlist.add(et);
	        
	        lllist.addView(layout);
	        // Adding a row counts as an unsaved change when auto-save is off.
	        if (change==false&&asstate==0) {
				save.setColorFilter(Color.rgb(89, 175, 206),PorterDuff.Mode.MULTIPLY);
				change = true;
			}
			break;
		case R.id.save:
			save();
			Toast.makeText(EditList.this, getResources().getString(R.string.ENnotesaved), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rebuilds the rows from the stored body. For example, "1`0`milk`bread`" splits into 4 parts,
	 * giving size 2: the rows get tags "1" and "0" with texts "milk" and "bread".
	 */
	private void populateFields() {
			note = mDbHelper.fetchNote(mRowId);
			startManagingCursor(note);

			title = note.getString(note.getColumnIndexOrThrow("title"));
			etitle.setText(title);
			String body = note.getString(note.getColumnIndexOrThrow("body"));
			String[] blokbody = body.split("`");
			
			
			// Pierwsza połowa to znaczniki pozycji, druga połowa to ich teksty
			int size = blokbody.length/2;
			for (int i=0;i<size;i++) {
				final LinearLayout layout = new LinearLayout(this);
		        layout.setOrientation(LinearLayout.HORIZONTAL); 
		        layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		        layout.setGravity(Gravity.CENTER);
		        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		        
		        // Przycisk przesuwania pozycji palcem
		        final View dnd = new View(this);
		        dnd.setLayoutParams(new LayoutParams((int) (pixels*3.5), (int) (pixels*4.5)));
		        dnd.setBackgroundResource(R.drawable.move);
		        dnd.setOnTouchListener(this);
		        layout.addView(dnd);
		        
		        // Any flag other than "1" becomes "0".
		        if (blokbody[i].equals("1")) layout.setTag("1");
		        else layout.setTag("0");
		       
		        final EditText et = new EditText(this);
		        et.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
			     et.setText(blokbody[i+size]);
			     layout.addView(et);
			     
			     final ImageButton but = new ImageButton(this);
		    	 but.setLayoutParams(new LayoutParams((int) (pixels*4.5), (int) (pixels*4.5)));
		        but.setImageResource(R.drawable.del);
		        but.setScaleType(ImageView.ScaleType.CENTER_CROP);
		        but.setBackgroundResource(R.layout.buttonmove);
		        but.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						laylist.remove(layout);
						etlist.remove(et);
						lllist.removeView(layout);
					}
				});
		        layout.addView(but);
			        
			    laylist.add(layout);
			    etlist.add(et);
		       
		        lllist.addView(layout);
			}
			stopManagingCursor(note);
			// The cursor is released from activity management before closing so the activity does
			// not touch it again.
			note.close();
	}
	
	/**
	 * Clears the tint and the change flag, then stores the title and rebuilt body under mRowId.
	 */
	public void save() {
		title = etitle.getText().toString();
		change = false;
		save.setColorFilter(getResources().getColor(R.color.white),PorterDuff.Mode.MULTIPLY);
		String body = getBody();
		mDbHelper.updateNote(mRowId, title, body);
	}

	/**
	 * Writes all flags first, then all texts, each followed by a backtick. For example, rows (tag
	 * "0", "eggs") and (tag "1", empty) give "0`1`eggs` `".
	 */
	public String getBody() {
		String body = "";
		
		for (LinearLayout cb : laylist) {
			if (((String)cb.getTag()).equals("1")) body+="1`";
			else body+="0`";
		}
		
		for (EditText et : etlist) {
			// An empty text is stored as a space because String.split drops trailing empty
			// strings, which would make the halves unequal on reload.
			if (et.getText().toString().equals("")) body+=" `";
			else {
				String temp = et.getText().toString();
				// A backtick is the separator, so any inside the text becomes an apostrophe.
				if (temp.contains("`")) temp = temp.replace('`', '\'');
				body+=temp+"`";
			}
		}
		return body;
	}
	
	private void exit() {
		finish();
		overridePendingTransition(0, R.anim.fade_out);
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			 move = true;
			 movefirst = true;
			 lmove = (LinearLayout) v.getParent();
			 lmove.setBackgroundResource(R.color.move);
			 imove = laylist.indexOf(lmove);
			 etmove = etlist.get(imove);
			 // Ninety-five percent of the handle height, so a drag of about one row height moves
			 // the row one place.
			 pxmove = (int) (v.getHeight() * 0.95);
			 return false;
		}
		return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(move) {
			if(event.getAction()==MotionEvent.ACTION_UP) {
				move = false;
				laylist.get(imove).setBackgroundResource(R.color.transparent);
				return true;
			}
			if(event.getAction()==MotionEvent.ACTION_MOVE) {
				if(movefirst) {
					movefirst = false;
					// The first move event sets the reference Y, so the row does not jump at the
					// start of the drag.
					startmove = (int) event.getY();
				}
				
				// With pxmove 42 and startmove 300, a Y of 343 gives 343−42=301>300, so the row
				// moves down one place and startmove becomes 342; the last row cannot move further
				// down.
				if((int)event.getY() - pxmove > startmove && imove < laylist.size()-1) {
					
					startmove+=pxmove;
					
					// The row is removed by object and reinserted at imove+1 in all three lists,
					// keeping them in step.
					etlist.remove(etmove);
					laylist.remove(lmove);
					lllist.removeView(lmove);
					
					etlist.add(imove+1, etmove);
					laylist.add(imove+1, lmove);
					lllist.addView(lmove, imove+1);
					
					imove++;
				}
				
				// Mirror of the downward case: a finger more than pxmove above startmove moves the
				// row up, but not past the first row.
				if((int)event.getY() + pxmove < startmove && imove > 0) {
					startmove-=pxmove;
					
					etlist.remove(etmove);
					laylist.remove(lmove);
					lllist.removeView(lmove);
					
					etlist.add(imove-1, etmove);
					laylist.add(imove-1, lmove);
					lllist.addView(lmove, imove-1);
					
					imove--;
				}	
			return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
