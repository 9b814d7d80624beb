/*
 * Shows the notes, lists and folders of one folder as a list backed by NotesDbAdapter, filtered by
 * the search box and ordered by one of six sort codes kept in shared preferences. A stack of
 * folder ids (foldery, rooted at 0) picks the folder: opening a folder row pushes its id and the
 * back button pops it, and every change ends in fillData, which requeries and rebuilds the
 * adapter. Long presses, or taps in the left 63 dp of a row, build a set of selected row ids that
 * drives an overlay action bar for edit, move and delete. A second overlay holds the menu for new
 * notes, lists and folders. An ad loads only when more than a day has passed since the stored
 * "adsl" time.
 */
package pl.mr03.noteplus;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

/**
 * Acts as the click listener for every button, menu entry and bar button wired below, and as the
 * listener for ad events.
 */
public class ListNote extends ListActivity implements View.OnClickListener, AdListener {
	
    private NotesDbAdapter mDbHelper;
    Cursor c;
    /**
     * Ids of the selected rows; the action bar is shown when the first id is added and hidden when
     * the list empties.
     */
    ArrayList<Long> idiki = new ArrayList<Long>();
    /**
     * Folder navigation stack whose last entry is the folder on screen; the root 0 pushed in
     * onCreate is never popped, so foldery.get(size-1) stays valid.
     */
    ArrayList<Long> foldery = new ArrayList<Long>();
    String search = "";
    View wju;
    long mRowId,ajdi;
    /**
     * Row layout setting handed to MyCursorAdapter, read from "notesrow" with a default of 2.
     */
    int rows=2;
    ImageView IVcreated,IVmodified,IValphabet;
    EditText ETsearch;
    ImageButton add,clear,settings;
    LayoutInflater inflater;
    ListView lv; 
    AdView ad;
    
    long time;
    final static public String MY_PREFERENCES = "myPreferences";
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Holds the stored "adsl" time at first and then, in onCreate, the milliseconds elapsed since
     * it.
     */
    long ads;
    
    LinearLayout searchlay,modified2,alpha2,created2;
    
    /**
     * Sort code passed unchanged to fetchAllNotes: 0/1 for created, 2/3 for modified, 4/5 for
     * alphabetical, each pair toggled by tapping the same column.
     */
    private int sort=0;
    
    MyCursorAdapter notes;
    DpPx dppx;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main); 
        mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();
        
        dppx = new DpPx(this);
        inflater = getLayoutInflater();
                
        add = (ImageButton) findViewById(R.id.add);
        add.setOnClickListener(this);
        settings = (ImageButton) findViewById(R.id.set);
        settings.setOnClickListener(this);
        
        searchlay = (LinearLayout) findViewById(R.id.searchlay);
        
        clear = (ImageButton) findViewById(R.id.clear);
        clear.setOnClickListener(this);
        clear.setVisibility(View.INVISIBLE);
        
        ETsearch = (EditText) findViewById(R.id.search);
        // Every edit requeries, so results follow typing; clearing the text with the clear button
        // also lands here and refreshes the list.
        ETsearch.addTextChangedListener(new TextWatcher() {	 
            public void afterTextChanged(Editable s) {  
            	if(ETsearch.getText().toString().equals("")) {
            		clear.setVisibility(View.INVISIBLE);
            		searchlay.setBackgroundResource(R.drawable.search);
        		} else {
            		clear.setVisibility(View.VISIBLE);
            		searchlay.setBackgroundResource(R.drawable.search2);
            	}
            	fillData();
            }
            public void beforeTextChanged(CharSequence s, int start,  int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count)  {}
            });
        
        // Consumes only the keyboard's search action, hiding the keyboard; any other action
        // returns false and keeps its default handling.
        ETsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ETsearch.getWindowToken(),0);
                    ETsearch.clearFocus();
                	handled = true;
                }
                return handled;
            }
        });
                
        lv = getListView();
        lv.setOnItemLongClickListener ( new AdapterView.OnItemLongClickListener () {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(view,position,id);
            return true;
        }
        });
        
        IVcreated = (ImageView) findViewById(R.id.IVcreated);
        IVmodified = (ImageView) findViewById(R.id.IVmodified);
        IValphabet = (ImageView) findViewById(R.id.IValphabet);
        
        created2 = (LinearLayout) findViewById(R.id.created2);
        modified2 = (LinearLayout) findViewById(R.id.modified2);
        alpha2 = (LinearLayout) findViewById(R.id.alphabet2);
        
        created = (TextView) findViewById(R.id.created);
        created.setOnClickListener(this);
        modified = (TextView) findViewById(R.id.modified);
        modified.setOnClickListener(this);
        alpha = (TextView) findViewById(R.id.alphabet);
        alpha.setOnClickListener(this);
        
        preferences = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
        ads=preferences.getLong("adsl", 0);
        sort = preferences.getInt("sort", 0);
        
        preferencesEditor = preferences.edit();

        time = System.currentTimeMillis();
        ads = time-ads;

        ad = (AdView) findViewById(R.id.adView);
		ad.setAdListener(this);
		// ads is the time in ms since "adsl" was last stored. An ad loads only after more than a
		// day, or if the clock went backwards. With no stored value the difference is
		// the whole epoch time, so the first run always loads.
		if (ads>DateUtils.DAY_IN_MILLIS || ads<0) ad.loadAd(new AdRequest());
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Needs the views looked up above and the sort just read from preferences, so it must stay
		// after both.
		sortowanieUI();
        // The root must be on the stack before fillData or any menu action reads its last element.
        foldery.add(0L);
        
        inflateMenu();
        inflateBelka();
        
        bback = (Button) findViewById(R.id.bback);
        bback.setOnClickListener(this);
        bback.setVisibility(View.GONE);

        // Read before the first fillData because the adapter receives rows at construction.
        rows = preferences.getInt("notesrow", 2);
        fillData();
		
        // Records the x of each touch so onListItemClick can tell taps in the left strip;
        // returning false leaves the event to normal click handling.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
        			posX = (int)event.getX();
                return false;
            }
        });
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	// The value may have changed while another activity was in front; the list is rebuilt only
    	// when it differs.
    	if(rows!=preferences.getInt("notesrow", 2)) {
    		rows = preferences.getInt("notesrow", 2);
        	fillData();
    	}
    	ETsearch.clearFocus();
    }
    
	 @Override
	public void onDestroy() {
	            super.onDestroy();
	            // c is the cursor from the last fillData call.
	            c.close();
	            mDbHelper.close();
	 }

	 
	 @Override
	 public void onBackPressed() {
		 // Back first closes the open add menu; only with the menu closed does it finish the
		 // activity.
		 if(popMenu==1) {
			 hideMenu();
		 } else {
			 finish();
		 }
	 }
    
	 TextView created,modified,alpha;
	 Button bback;

	 public void onClick(View v) {
	        switch(v.getId()) {	

		        case R.id.add:
		        	showMenu();
		        break;
		        		        	
	    		case R.id.clear:
	    			ETsearch.setText("");
	    			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            	imm.hideSoftInputFromWindow(ETsearch.getWindowToken(),0);
	            	ETsearch.clearFocus();
	    		break;
	    		
	    		case R.id.set:
	    			startActivity(new Intent(this, Settings.class));
		    		overridePendingTransition(R.anim.fade, R.anim.hold);
	    		break;
	    		
	    		// Tapping the active column flips between its two codes; tapping another column
	    		// starts at that column's first code. E.g. sort 3, tap created gives 0; sort 0,
	    		// tap created gives 1.
	    		case R.id.created:
	    			IVmodified.setImageResource(R.drawable.space);
	    			IValphabet.setImageResource(R.drawable.space);

	    			if(sort == 0) {
	    				sort = 1;
	    				IVcreated.setImageResource(R.drawable.sort2);
	    			} else {
	    				sort = 0;
	    				IVcreated.setImageResource(R.drawable.sort);
	    			}

	        		created2.setBackgroundResource(R.color.pasekred);
	        		modified2.setBackgroundResource(R.color.pasek);
	        		alpha2.setBackgroundResource(R.color.pasek);
	        		
	    			// Committed so the next onCreate restores the same order through sortowanieUI.
	    			preferencesEditor.putInt("sort", sort);
	    	    	preferencesEditor.commit();
	   			
	    			fillData();
	    		break;
	    		
	    		case R.id.modified:
	    			IVcreated.setImageResource(R.drawable.space);
	    			IValphabet.setImageResource(R.drawable.space);

	    			if(sort == 2) {
	    				sort = 3;
	    				IVmodified.setImageResource(R.drawable.sort2);
	    			} else {
	    				sort = 2;
	    				IVmodified.setImageResource(R.drawable.sort);
	    			}
	    			
	    			modified2.setBackgroundResource(R.color.pasekred);
	    			created2.setBackgroundResource(R.color.pasek);
	    			alpha2.setBackgroundResource(R.color.pasek); 
	    			
	    			preferencesEditor.putInt("sort", sort);
	    	    	preferencesEditor.commit();
	   			
	    			fillData();
	    		break;
	    		
	    		case R.id.alphabet:
	    			IVcreated.setImageResource(R.drawable.space);
	    			IVmodified.setImageResource(R.drawable.space);

	    			if(sort == 4) {
	    				sort = 5;
	    				IValphabet.setImageResource(R.drawable.sort2);
	    			} else {
	    				sort = 4;
	    				IValphabet.setImageResource(R.drawable.sort);
	    			}
	    			
	    			alpha2.setBackgroundResource(R.color.pasekred); 
	    			created2.setBackgroundResource(R.color.pasek);
	    			modified2.setBackgroundResource(R.color.pasek);		

	    			preferencesEditor.putInt("sort", sort);
		    	    preferencesEditor.commit();

	    			fillData();
	    		break;
	    		
	        	// Pops only above the root: [0, 7, 9] becomes [0, 7] with the button still shown,
	        	// and [0, 7] becomes [0], which hides it.
	        	case R.id.bback: 
	        		if (foldery.size()>1) {
	        			foldery.remove(foldery.size()-1);
	        			fillData();

	        			if(foldery.size()==1) {
	        				bback.setVisibility(View.GONE);
	        			}
	        		}
	        	break;
	    		
	        	// fillData also clears idiki and the adapter's marks, since the selection is not
	        	// empty here.
	        	case R.id.belkaOk: 
	        		hideBelka();
				    fillData();
	        	break;
	        		
	        	case R.id.belkaEdit:
	        		
	    			// The edit button is visible only with exactly one row selected, so get1stItem
	    			// yields that row's position in c.
	    			c.moveToPosition(notes.get1stItem());
	        			
	    			mRowId = c.getLong(c.getColumnIndexOrThrow("_id"));

	    			// Folder value "20" opens EditNote and "21" opens EditList; any other value is
	    			// treated as a folder and edited in FolderDialog with its own id and request
	    			// code 2.
	    			if(c.getString(c.getColumnIndexOrThrow("folder")).equals("20")) {

	    				Intent i = new Intent(ListNote.this, EditNote.class);
	    				i.putExtra("_id", mRowId);
	    				startActivity(i);
	    				overridePendingTransition(R.anim.fade, R.anim.hold);
		    				
	    			} else if (c.getString(c.getColumnIndexOrThrow("folder")).equals("21")) {

	    				Intent i = new Intent(ListNote.this, EditList.class);
	    				i.putExtra("_id", mRowId);
	    				startActivity(i);
	    				overridePendingTransition(R.anim.fade, R.anim.hold);
		    				
	    			} else {
	    					Intent i = new Intent(this, FolderDialog.class);
	    					i.putExtra("folderid", String.valueOf(foldery.get(foldery.size()-1)));
	    					i.putExtra("mRowId", mRowId);
	    					startActivityForResult(i, 2);
	    			}
	    		break;
	    			
	        	case R.id.belkaMove: 
	        		// Request code 1 tells onActivityResult to read the chosen target folder from
	        		// resultCode.
	        		Intent i2 = new Intent(this, MoveDialog.class);
	        		i2.putExtra("mRowId", 0);
					startActivityForResult(i2, 1);
	    		break;
	    		
	        	case R.id.belkaDel: 
	        		// Both dialog buttons end in fillData, which also drops the selection.
	        		if(!idiki.isEmpty()) {
	        			
	        			final int rozmiar = idiki.size();
	        			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        			builder.setMessage(getResources().getString(R.string.LNdelall)+" "+rozmiar+" "+getResources().getString(R.string.LNdelall2))
	        			.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int id) {
	        				for(long id2 : idiki) {
	        				usunWpis(id2);
	        				}
	        				fillData();
	        			}
	        			})
	        			.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int id) {
	        			fillData();
	        			}
	        			})
	        			.show();
	        			
	        		}
	    		break;
	    			
	        	case R.id.delmenu:
	        		hideMenu();
	    		break; 
	        		
	        	case R.id.Nnote: 
	            	createNote();
	            	hideMenu();
	    		break; 
	    		
	        	case R.id.Nlist: 
	            	createList();
	            	hideMenu();
	    		break; 
	    		
	        	case R.id.Nfolder:
	        		Intent i3 = new Intent(this, FolderDialog.class);
	        		i3.putExtra("folderid", String.valueOf(foldery.get(foldery.size()-1)));
	        		i3.putExtra("mRowId", 0L);
	        		startActivityForResult(i3, 2);
	        		hideMenu();
	        	break;
 		}
 	}
	
	/**
	 * Any request code ends in a refresh, which clears the selection. For request 1 resultCode is
	 * the target folder id: a target among the selected rows is refused with a toast, -1 moves
	 * nothing, and otherwise every selected id moves. E.g. selection [5, 8] with result 8 shows
	 * the toast; result 3 moves both to folder "3".
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1) {
			if(idiki.contains((long)resultCode)) {
					Toast.makeText(this, getResources().getString(R.string.MDcantmove), Toast.LENGTH_SHORT).show();
			} else if(resultCode!=-1) { 
				for(long ok : idiki){
				mDbHelper.moveNote(ok, String.valueOf(resultCode));
				}
			}
		}
		fillData();
	}
	
	/**
	 * Toggles one row: the first selected id shows the bar and removing the last hides it; edit is
	 * offered only at exactly one id, and the count label is updated. remove(id) boxes the long to
	 * Long, so it removes by value, not by index.
	 */
	protected void selectItem(View v, int position, long id) {
        if(idiki.contains(id)) {
        	idiki.remove(id);
        	notes.usunPozycje(position);
			v.setBackgroundResource(R.color.transparent);
			
			if(idiki.isEmpty()) {
				hideBelka();
			}
		} else {
			if(idiki.isEmpty()) {
				showBelka();
			}
			idiki.add(id);
			notes.dodajPozycje(position);
			v.setBackgroundResource(R.color.move);
		}
		
		if(idiki.size()==1) {
			belkaEdit.setVisibility(View.VISIBLE);
		} else {
			belkaEdit.setVisibility(View.INVISIBLE);
		}
		
		belkaSel.setText(String.valueOf(idiki.size()));
	}
    
	private boolean selectMode = false;
	int posX = 0;
	
	/**
	 * Opens a row only when the touch x recorded in onTouch is at least 63 dp in pixels and no
	 * selection is active; otherwise the tap toggles selection.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        if(posX>=dppx.DpToPx(63) && !selectMode) {
            
        	c.moveToPosition(position);       
            
            if(c.getString(c.getColumnIndexOrThrow("folder")).equals("20") || c.getString(c.getColumnIndexOrThrow("folder")).equals("21")) {
                Intent i = new Intent(this, ViewNote.class);
                // Without a search the position is reduced by ileFolderowInt for the current
                // folder before going to ViewNote, e.g. a count of 3 and tapped position 5 send 2;
                // with a search the raw position is sent.
                if(search.equals("")) i.putExtra("pozycja", position-(mDbHelper.ileFolderowInt(String.valueOf(foldery.get(foldery.size()-1))))); else i.putExtra("pozycja", position);
                i.putExtra("search",search);
                i.putExtra("folder", String.valueOf(foldery.get(foldery.size()-1)));
                startActivity(i);
                overridePendingTransition(R.anim.fade, R.anim.hold); 
            } else {
            	// Pushing the folder's id makes fillData list that folder's contents.
            	foldery.add(c.getLong(c.getColumnIndexOrThrow("_id")));
            	
            	bback.setVisibility(View.VISIBLE);
            	
            	fillData();
            }
        } else {
        	selectItem(v,position,id);
        }
	}
	
	/**
	 * Rows with folder "20" or "21" are removed with deleteNote; any other row is treated as a
	 * folder, and usunfoldery grows while it is walked so each child id from ileFolderow is queued
	 * and later walked in turn.
	 */
	private void usunWpis(long id) {
		
		Cursor del = mDbHelper.fetchNote(id);

		if(del.getString(del.getColumnIndexOrThrow("folder")).equals("20") || del.getString(del.getColumnIndexOrThrow("folder")).equals("21")) {
			mDbHelper.deleteNote(id);
		} else {
			ArrayList<Long> usunfoldery = new ArrayList<Long>();
			usunfoldery.add(id);
			
			// collect the folder and everything nested in it, then delete from the deepest entries up
			for(int i=0;i<usunfoldery.size();i++) {
				Cursor del2 = mDbHelper.ileFolderow(String.valueOf(usunfoldery.get(i)));
				del2.moveToFirst();
				for(int o=0;o<del2.getCount();o++) {
					usunfoldery.add(del2.getLong(del.getColumnIndexOrThrow("_id")));
					del2.moveToNext();
				}
				del2.close();
			}
			
			// Deletes in reverse order of collection: for A holding B holding C the list is [A, B,
			// C] and deletion runs C, B, A.
			for(int n=usunfoldery.size();n>0;n--) {
				
				mDbHelper.deleteFolder(usunfoldery.get(n-1));
			}
			
			usunfoldery.clear();
		}
		del.close();
	}
	
	private void createNote() {
        Intent i = new Intent(this, NewNote.class);
        i.putExtra("folder", String.valueOf(foldery.get(foldery.size()-1)));
        startActivity(i);
        overridePendingTransition(R.anim.fade, R.anim.hold);
	}
    
	private void createList() {
        Intent i = new Intent(this, NewList.class);
       	i.putExtra("folder", String.valueOf(foldery.get(foldery.size()-1)));
        startActivity(i);
        overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	private void clearDel() {
		idiki.clear();
		notes.wyczyscPozycje();
		hideBelka();
	}
	
    /**
     * Drops any selection first, since the adapter's marked positions would not match the new
     * cursor. The query uses the current search text, the top of the folder stack and the sort
     * code; the cursor goes to startManagingCursor and stays in c for clicks and edits, and
     * from/to map its four columns onto the row views.
     */
    private void fillData() {
    	if(!idiki.isEmpty()) {
    		clearDel();
    	}
    	
    	search = ETsearch.getText().toString();
        c = mDbHelper.fetchAllNotes(search, String.valueOf(foldery.get(foldery.size()-1)), true, sort);
        startManagingCursor(c); 
        String[] from = new String[] {"title", "body", "time", "folder"}; 
        int[] to = new int[] {R.id.temat, R.id.body, R.id.data, R.id.obrazek}; 

        notes = new MyCursorAdapter(this, R.layout.notesrow, c, from, to, rows);
        setListAdapter(notes);
    }
    
    /**
     * Highlights only the saved column; the other columns keep their layout defaults, and a value
     * outside 0 to 5 highlights nothing.
     */
    private void sortowanieUI() {
		if(sort==0) {
			IVcreated.setImageResource(R.drawable.sort);
    		created2.setBackgroundResource(R.color.pasekred);
		} else if(sort==1) {
			IVcreated.setImageResource(R.drawable.sort2);
    		created2.setBackgroundResource(R.color.pasekred);
		} else if(sort==2) {
			IVmodified.setImageResource(R.drawable.sort);
    		modified2.setBackgroundResource(R.color.pasekred);
		} else if(sort==3) {
			IVmodified.setImageResource(R.drawable.sort2);
    		modified2.setBackgroundResource(R.color.pasekred);
		} else if(sort==4) {
			IValphabet.setImageResource(R.drawable.sort);
    		alpha2.setBackgroundResource(R.color.pasekred);
		} else if(sort==5) {
			IValphabet.setImageResource(R.drawable.sort2);
    		alpha2.setBackgroundResource(R.color.pasekred);
		}
	}
	
/*BELKA!!!*/
	ImageButton belkaEdit,belkaDel,belkaMove,belkaOk;
	View belkaView;
	TextView belkaSel;
	
	Animation fade,fadeout;

	/**
	 * The bar is added to the window above the main content, filling it, and starts hidden; once
	 * added, findViewById finds its buttons. It must run before any selection, since selectItem
	 * uses belkaEdit and belkaSel.
	 */
	public void inflateBelka() {
	    belkaView = inflater.inflate(R.layout.mainbelka, null);
	    getWindow().addContentView(belkaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    belkaView.setVisibility(View.INVISIBLE);

	    belkaEdit = (ImageButton) findViewById(R.id.belkaEdit);
	    belkaEdit.setOnClickListener(this);
	    
	    belkaOk = (ImageButton) findViewById(R.id.belkaOk);
	    belkaOk.setOnClickListener(this);
	    
	    belkaDel = (ImageButton) findViewById(R.id.belkaDel);
	    belkaDel.setOnClickListener(this);
	    
	    belkaMove = (ImageButton) findViewById(R.id.belkaMove);
	    belkaMove.setOnClickListener(this);
	    
	    belkaSel = (TextView) findViewById(R.id.belkaSel);
	    
		fade = AnimationUtils.loadAnimation(this, R.anim.fade);
		fadeout = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		
		// startAnimation does not change visibility, so the bar stays visible while fading and is
		// hidden only when the fade-out ends.
		fadeout.setAnimationListener(new Animation.AnimationListener() {
		    public void onAnimationEnd(Animation animation) {
		    	belkaView.setVisibility(View.INVISIBLE);
		    }
		    public void onAnimationRepeat(Animation animation) {
		    }
		    public void onAnimationStart(Animation animation) {
		    }
		}); 
	}
	
	public void showBelka() {
	    belkaView.setVisibility(View.VISIBLE);
	    belkaView.startAnimation(fade);
	    // With selectMode set, onListItemClick turns every tap into a selection toggle.
	    selectMode = true;
	}
	
	public void hideBelka() {
	    belkaView.startAnimation(fadeout);
	    selectMode = false;
	}
	
/*MENU*/
	TextView Nnote,Nlist,Nfolder;
	Button delmenu;
	int popMenu = 0;
	View tmpView;
	
	AnimationSet menuanim;
	Animation menuscale,menualpha;
	
	AnimationSet menuanimhide;
	Animation menuscalehide,menualphahide;

	/**
	 * Uses the same overlay pattern as inflateBelka: added full-size to the window, hidden, and
	 * made visible only while the menu is open.
	 */
	public void inflateMenu() {
	    tmpView = inflater.inflate(R.layout.listnotemenu, null);
	    getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    tmpView.setVisibility(View.INVISIBLE);
			
	    delmenu = (Button) findViewById(R.id.delmenu);
	    delmenu.setOnClickListener(this);
	    	    
		Nnote = (TextView) findViewById(R.id.Nnote);
		Nnote.setOnClickListener(this);
		
		Nlist = (TextView) findViewById(R.id.Nlist);
		Nlist.setOnClickListener(this);

		Nfolder = (TextView) findViewById(R.id.Nfolder);
		Nfolder.setOnClickListener(this);
		
		//animacja pokazywania
		menuanim = new AnimationSet(true);

		// Grows from 20% width and 10% height to full size around a pivot 85% across and 8% down
		// the menu view in 150 ms, while fading in; the hide set below reverses this in 250 ms.
		menuscale = new ScaleAnimation(0.2f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.85f, Animation.RELATIVE_TO_SELF, 0.08f);
		menuscale.setDuration(150);
		menuanim.addAnimation(menuscale);
	    
	    menualpha = new AlphaAnimation(0, 1);
	    menualpha.setDuration(150);
	    menuanim.addAnimation(menualpha);
		
		//animacja chowania
		menuanimhide = new AnimationSet(true);
	    
		menuscalehide = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.85f, Animation.RELATIVE_TO_SELF, 0.08f);
		menuscalehide.setDuration(250);
		menuanimhide.addAnimation(menuscalehide);
	    
	    menualphahide = new AlphaAnimation(1, 0);
	    menualphahide.setDuration(250);
	    menuanimhide.addAnimation(menualphahide);
	    
		// The view stays visible during the hide animation and is set invisible only at its end.
		menuanimhide.setAnimationListener(new Animation.AnimationListener() {
		    public void onAnimationEnd(Animation animation) {
		    	tmpView.setVisibility(View.INVISIBLE);
		    }
		    public void onAnimationRepeat(Animation animation) {
		    }
		    public void onAnimationStart(Animation animation) {
		    }
		});
	}
	
	public void showMenu() {
		tmpView.setVisibility(View.VISIBLE);
		tmpView.startAnimation(menuanim);

		// delmenu is clickable only while the menu is open; hideMenu turns this off at once
		// because the overlay remains visible until the hide animation ends.
		delmenu.setClickable(true);
    	popMenu=1;
	}
	
	public void hideMenu() {
		tmpView.startAnimation(menuanimhide);

		delmenu.setClickable(false);
    	popMenu=0;
	}
	
	/*ADS*/
	public void onDismissScreen(Ad arg0) {}

	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		
	}

	/**
	 * When an ad takes the user out of the app, the current time is stored as "adsl", so onCreate
	 * loads no ad for the next day unless the clock goes back. It then shows a toast, starts a new
	 * ListNote and finishes this one.
	 */
	public void onLeaveApplication(Ad arg0) {
		long now = System.currentTimeMillis();
		  
	    preferencesEditor.putLong("adsl", now);
	    preferencesEditor.commit();
	    
	    Toast.makeText(this, getResources().getString(R.string.LNads), Toast.LENGTH_SHORT).show();
	    Intent i = new Intent(this, ListNote.class);
	    startActivity(i);
	    finish();
	}

	public void onPresentScreen(Ad arg0) {}

	public void onReceiveAd(Ad arg0) {}
}
