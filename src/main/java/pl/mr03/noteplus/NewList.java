/*
 * Edits a checklist note. Each item is a row LinearLayout holding a drag handle, an EditText and a
 * delete button. laylist and etlist keep the rows and their text fields in the same order as
 * lllist's children. save flattens them through getBody, inserting a new database row on the first
 * save and updating it afterwards. Autosave is switched on in onCreate, so onPause and
 * onSaveInstanceState both save. Dragging starts in onTouch on a handle, and dispatchTouchEvent
 * then shifts the row one slot per pxmove pixels of finger travel.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class NewList extends Activity implements View.OnClickListener, View.OnTouchListener{
  LinearLayout lllist, back, lmove;
  Button newitem;
  ImageButton save;
  private NotesDbAdapter mDbHelper;
  EditText etitle, etmove; 
  /**
   * Folder id from the intent extras; used only when the list is first created.
   */
  String folid;
  /**
   * 0 until the first save inserts a row, then 1, after which mRowId holds that row's id; both
   * survive recreation through the saved state.
   */
  int first = 0;
  /**
   * 1 means autosave; it decides whether pause and state saving call save.
   */
  int asstate = 0;
  int fontsize = 1;
  private Long mRowId = 0L;
  String title = "";
  AlertDialog.Builder builder;
  /**
   * True while edits are unsaved; the save button is tinted blue then and reset to white by save.
   */
  boolean change = false;
  /**
   * Kept index-aligned with etlist and with lllist's children: the same index always refers to the
   * same row.
   */
  ArrayList<LinearLayout> laylist = new ArrayList<LinearLayout>();
  ArrayList<EditText> etlist = new ArrayList<EditText>();
  /**
   * Drag state: move is true while a handle is held; movefirst marks that the reference y is not
   * yet taken.
   */
  boolean move = false;
  boolean movefirst = false;
  /**
   * Current index of the dragged row in laylist and etlist.
   */
  int imove;
  /**
   * startmove is the y at which the dragged row last moved; pxmove is the finger travel needed to
   * move one slot.
   */
  int startmove, pxmove;
  
  SharedPreferences preferences;
  public static final String MY_PREFERENCES = "myPreferences";
  
  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.editlist);
    mDbHelper = new NotesDbAdapter(this);
    mDbHelper.open();
    Bundle extras = getIntent().getExtras(); 
    folid = extras.getString("folder");
    
    etitle = (EditText) findViewById(R.id.etitle);
    
    newitem = (Button) findViewById(R.id.newitem);
    newitem.setOnClickListener(this);
    
    back = (LinearLayout) findViewById(R.id.back);
    back.setOnClickListener(this);
    
    save = (ImageButton) findViewById(R.id.save);
    save.setOnClickListener(this);
    
    lllist = (LinearLayout) findViewById(R.id.lllist);
    
    preferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
    // Forces autosave on, which also switches the save button to the auto icon.
    asstate = 1;
    fontsize = preferences.getInt("size", 1);
    if(asstate == 1){
      save.setImageResource(R.drawable.saveauto);
    } 
  }
  
  @Override
  public void onResume(){
    super.onResume();
  }
  
  @Override
  public void onPause(){
    if(asstate == 1){
      save();
    }
    super.onPause();
  }
  
  @Override
  public void onDestroy(){    
    mDbHelper.close();
    super.onDestroy();
  }
  
  @Override
  public void onBackPressed(){
    exit();
  }
  
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState){
    // Saves before writing first and mRowId, so a new list's fresh row id is stored.
    if(asstate == 1){
      save();
    }
    savedInstanceState.putInt("first", first);
    savedInstanceState.putLong("mRowId", mRowId);
    super.onSaveInstanceState(savedInstanceState);
  }
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    first = savedInstanceState.getInt("first");
    mRowId = savedInstanceState.getLong("mRowId");        
    // Rows built in code are not recreated with the activity, so they are rebuilt from the
    // database, but only if a row was saved.
    if(first == 1){
      populateFields();
      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(etitle.getWindowToken(), 0);
    }
  }
  
  private void populateFields() {
    Cursor note = mDbHelper.fetchNote(mRowId);
    startManagingCursor(note);
    title = note.getString(note.getColumnIndexOrThrow("title"));
    etitle.setText(title);
    String items = note.getString(note.getColumnIndexOrThrow("body"));
    // Body is flags then texts; "1`0`milk`eggs`" gives knum 2, so row 0 has flag "1" and text
    // "milk".
    String[] tab = items.split("`");
    final int knum = tab.length/2;
    for(int i = 0; i < knum; i++){
      final LinearLayout layout = new LinearLayout(this);
      layout.setOrientation(LinearLayout.HORIZONTAL);
      layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      layout.setGravity(Gravity.CENTER);
      // 10dp in pixels; the handle is 35x45dp and the delete button 45x45dp.
      float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
      
      final View dnd = new View(this);
      dnd.setLayoutParams(new ViewGroup.LayoutParams((int)(pixels*3.5), (int)(pixels*4.5)));
      dnd.setBackgroundResource(R.drawable.move);
      dnd.setOnTouchListener(this);
      layout.addView(dnd);
      
      // The tag keeps the item's flag so getBody can write it back.
      if(tab[i].equals("1")){
        layout.setTag("1");
      }else{
        layout.setTag("0");
      }
      
      final EditText tekst = new EditText(this);
      tekst.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
      tekst.setText(tab[i+knum]);
      layout.addView(tekst);
      
      ImageButton imgb = new ImageButton(this);
      imgb.setLayoutParams(new ViewGroup.LayoutParams((int)(pixels*4.5), (int)(pixels*4.5)));
      imgb.setImageResource(R.drawable.del);
      imgb.setScaleType(ImageView.ScaleType.CENTER_CROP);
      imgb.setBackgroundResource(R.layout.buttonmove);
      imgb.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v){
          // Removes the row from all three collections so they stay aligned.
          laylist.remove(layout);
          etlist.remove(tekst);
          lllist.removeView(layout);
        }
      });
      layout.addView(imgb);
      
      laylist.add(layout);
      etlist.add(tekst);
      lllist.addView(layout);
    }
    stopManagingCursor(note);
    note.close();
  }
  
  @Override
  public void onClick(View v){
    switch (v.getId()){      
      case R.id.back:
        exit();
        break;
        
      case R.id.newitem:
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        layout.setTag("0");
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        
        final View dnd = new View(this);
        dnd.setLayoutParams(new ViewGroup.LayoutParams((int)(pixels*3.5), (int)(pixels*4.5)));
        dnd.setBackgroundResource(R.drawable.move);
        dnd.setOnTouchListener(this);
        layout.addView(dnd);
        
        final EditText tekst = new EditText(this);
        tekst.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tekst.requestFocus();
        // The change watcher is attached only with autosave off, since with autosave the tint is
        // not used.
        if(asstate == 0){
          tekst.addTextChangedListener(new TextWatcher(){
              public void afterTextChanged(Editable s){
                if(!change){
                  save.setColorFilter(Color.rgb(89,175,206), PorterDuff.Mode.MULTIPLY);
                  change = true;
                }
              }
              @Override
              public void beforeTextChanged(CharSequence s, int start, int count, int after){}
              @Override
              public void onTextChanged(CharSequence s, int start, int before, int count){}
          });
        }
        layout.addView(tekst);
        
        ImageButton imgb = new ImageButton(this);
        imgb.setLayoutParams(new ViewGroup.LayoutParams((int)(pixels*4.5), (int)(pixels*4.5)));
        imgb.setImageResource(R.drawable.del);
        imgb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgb.setBackgroundResource(R.layout.buttonmove);
        imgb.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            laylist.remove(layout);
            etlist.remove(tekst);
            lllist.removeView(layout);
          }
        });
        layout.addView(imgb);
        
        laylist.add(layout);
        etlist.add(tekst);
        lllist.addView(layout);
        // Adding an item counts as an unsaved change when autosave is off.
        if(!change && asstate == 0){
            save.setColorFilter(Color.rgb(89,175,206), PorterDuff.Mode.MULTIPLY);
            change = true;
        }
        break;
        
      case R.id.save:
        save();
        Toast.makeText(NewList.this, getResources().getString(R.string.ENnotesaved), Toast.LENGTH_SHORT).show();
        break; 
    }
  }
  
  @Override
  public boolean onTouch(View v, MotionEvent event){
    // Returns false on ACTION_DOWN so the handle does not consume the gesture; the activity's
    // dispatchTouchEvent still sees the moves because move is now true.
    if(event.getAction() == MotionEvent.ACTION_DOWN){
      move = true;
      movefirst = true;
      lmove = (LinearLayout)v.getParent();
      lmove.setBackgroundResource(R.color.move);
      // Finds the row's slot in laylist; etlist's entry at the same index is its text field.
      imove = laylist.indexOf(lmove);
      etmove = etlist.get(imove);
      // One step is 95% of the handle height, about one row.
      pxmove = (int)(v.getHeight()*0.95);
      return false;
    }else{
      return true;
    }
  }
  @Override
  public boolean dispatchTouchEvent(MotionEvent event){
    if(move){
      // Lifting the finger ends the drag, clears the highlight and consumes the event.
      if(event.getAction() == MotionEvent.ACTION_UP){
        move = false;
        laylist.get(imove).setBackgroundResource(R.color.transparent);
        return true;
      }else if(event.getAction() == MotionEvent.ACTION_MOVE){
        if(movefirst){
          movefirst = false;
          // The first move event sets the reference y that later steps are measured from.
          startmove = (int)event.getY();
        }
        // Moves down one slot when the finger passes more than pxmove below the reference: with
        // pxmove 40 and startmove 100, y 141 swaps and the reference becomes 140. It stops at the
        // last row.
        if((int)event.getY()-pxmove > startmove && imove < laylist.size()-1){
          startmove += pxmove;
          etlist.remove(etmove);
          laylist.remove(lmove);
          lllist.removeView(lmove);
          etlist.add(imove+1, etmove);
          laylist.add(imove+1, lmove);
          lllist.addView(lmove, imove+1);
          imove++;
        }
        // Mirror case for moving up, stopping at the first row.
        if((int)event.getY()+pxmove < startmove && imove > 0){
          startmove -= pxmove;
          etlist.remove(etmove);
          laylist.remove(lmove);
          lllist.removeView(lmove);
          etlist.add(imove-1, etmove);
          laylist.add(imove-1, lmove);
          lllist.addView(lmove, imove-1);
          imove--;
        }
        // Consumes moves while dragging so the views underneath do not react to them.
        return true;
      }
    }
    return super.dispatchTouchEvent(event);
  }

  public void save(){
    title = etitle.getText().toString();
    // Under autosave, a list with no title and no items is not saved, so no empty row is created.
    if(asstate == 1 && title.equals("") && etlist.isEmpty()){
      return;
    }
    change = false;
    String body = getBody();
    save.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
    if(first == 0){
      first = 1;
      // createList returns the new row's id, which later saves update.
      mRowId = mDbHelper.createList(title, body, folid);
    }else if(first == 1){
      mDbHelper.updateNote(mRowId, title, body);
    }
  }
  
  /**
   * Writes one flag per row, then one text per row, each followed by a backtick. An empty text is
   * written as a single space so split keeps its slot: "0`0`milk` `" parses back to two items, but
   * "0`0`milk``" would lose the trailing empty one and break the half split.
   */
  public String getBody(){
    String body = "";
    for(LinearLayout cb : laylist){
      if(((String)cb.getTag()).equals("1")){
        body += "1`";
      }else{
        body += "0`";
      }
    }
    for(EditText et : etlist){
      if(et.getText().toString().equals("")){
        body = body + " `";
      }else{
        String temp = et.getText().toString();
        if(temp.contains("`")){
          // A backtick inside an item is replaced by an apostrophe so it cannot split the body.
          temp = temp.replace('`', '\'');
        }
        body = body + temp + "`";
      }
    }
    return body;
  }
  
  private void exit(){
    finish();
    // Runs after finish so the fade-out animation applies to this closing.
    overridePendingTransition(0, R.anim.fade_out);
  }
}
