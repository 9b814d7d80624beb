/*
 * Lets the user pick a target folder by browsing. foldery is a stack of folder ids starting with
 * home (0), and path holds the matching titles for display. A list tap pushes the tapped folder
 * onto both stacks and requeries. The back button pops both stacks. fillData always lists the
 * children of the top folder, passing mRowId from the intent extras to the query. OK returns the
 * top id as the result code.
 */
package pl.mr03.noteplus;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Folder picker that browses folders starting from home. It returns the chosen folder id as the
 * result code, or -1 on cancel or back.
 */
public class MoveDialog extends ListActivity implements View.OnClickListener{
  private NotesDbAdapter mDbHelper;
  Button ok, cancel, bback;
  ListView lv;
  Cursor c;
  /**
   * Folder stack: the bottom entry is home (0) and the top is the folder being shown. The back
   * button never pops the last entry, so the stack always has at least one element.
   */
  ArrayList<Long> foldery = new ArrayList<Long>();
  long mRowId;
  /**
   * Parallel to foldery, entry for entry; used only by fillPath to build the displayed path.
   */
  ArrayList<String> path = new ArrayList<String>();
  TextView pathV;
  
  MyCursorAdapter notes;
  
  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.movedialog);
    // Back would otherwise return 0, which is the home folder's id.
    setResult(-1);
    
    mDbHelper = new NotesDbAdapter(this);
    mDbHelper.open();
    Bundle extras = getIntent().getExtras(); 
    // Read with no null check on extras, so callers must supply "mRowId"; it is passed to every
    // fetchFolders query.
    mRowId = extras.getLong("mRowId");
    
    lv = getListView();
    registerForContextMenu(lv);
    foldery.add(0L);
    path.add("home");
    
    ok = (Button)findViewById(R.id.Mok);
    ok.setOnClickListener(this);
    
    cancel = (Button)findViewById(R.id.Mcancel);
    cancel.setOnClickListener(this);
    
    bback = (Button)findViewById(R.id.bback);
    bback.setOnClickListener(this);
    // Hidden while at home, because there is nothing to pop; onListItemClick shows it again.
    bback.setVisibility(View.GONE);
    pathV = (TextView)findViewById(R.id.path);
  }
  
  @Override
  public void onResume(){
    super.onResume();
    // Builds the list for the current top folder on first display and each time the activity
    // returns to the front.
    fillData();
  }
  @Override
  public void onDestroy(){
    super.onDestroy();
    c.close();
    mDbHelper.close();
  }
  
  public void onClick(View v){
    switch (v.getId()){
      case R.id.Mok:
        Intent returnIntent = new Intent();
        // Narrows the top folder id from long to int for the result code, e.g. 0 when confirming
        // at home, or 7 after opening folder 7.
        setResult((int)(long)foldery.get(foldery.size()-1), returnIntent);
        finish();
        break;
      case R.id.Mcancel:
        Intent returnIntentCancel = new Intent();
        setResult(-1,returnIntentCancel);
        finish();
        break;
      case R.id.bback:
        // Keeps the home entry, so foldery.get(size-1) in fillData and OK always has an element.
        if(foldery.size() > 1){
          foldery.remove(foldery.size()-1);
          path.remove(path.size()-1);
          fillData();
          fillPath();
          if(foldery.size() == 1){
            bback.setVisibility(View.GONE);
          }
        }
        break;
    }
  }
  
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // The list position maps directly to a cursor row, because the adapter is built on this same
    // cursor c.
    c.moveToPosition(position);
    foldery.add(c.getLong(c.getColumnIndexOrThrow("_id")));
    path.add(c.getString(c.getColumnIndexOrThrow("title")));
    bback.setVisibility(View.VISIBLE);
    fillData();
    fillPath();
  }
  
  private void fillData(){
    // Get the items of the current folder from the database and create the item list
    c = mDbHelper.fetchFolders(mRowId, String.valueOf(foldery.get(foldery.size()-1)));
    startManagingCursor(c);

    String[] from = new String[] { "title", "body", "time", "folder" };
    int[] to = new int[] { R.id.temat, R.id.body, R.id.data, R.id.obrazek };
        
    // Now create an array adapter and set it to display using our row
    notes = new MyCursorAdapter(this, R.layout.notesrow, c, from, to, 1);
    setListAdapter(notes);
  }
  /**
   * Joins the titles into a path such as "/home/Work/" for [home, Work]; it is called only after
   * navigation, not in onCreate.
   */
  public void fillPath(){
    String sciezka = "/";
    for(String s : path){
      sciezka = sciezka+s+"/";
    }
    pathV.setText(sciezka);
  }
}
