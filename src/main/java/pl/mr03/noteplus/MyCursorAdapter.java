/*
 * Renders note, list and folder rows from a cursor. The constructor resolves the four column names
 * in from to indices. bindView reads the fourth one, "folder", to choose a layout. "20" (note) and
 * "21" (list) rows show title, body, a formatted time and a type icon. Any other value is drawn as
 * a folder row with only the title and a folder icon chosen by that value. Callers mark positions
 * with dodajPozycje and related methods, and getView paints those positions highlighted.
 */
package pl.mr03.noteplus;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyCursorAdapter extends SimpleCursorAdapter{

  /**
   * Cursor column indices for the names in from, in the same order; bindView relies on index 3
   * being the folder column.
   */
  protected int[] mFrom;
  protected int[] mTo;
  String[] mOriginalFrom;
  private ViewBinder mViewBinder;
  Cursor mCursor;
  Context ctx;
  /**
   * Maximum body lines. 0 hides the body and pads the title instead.
   */
  protected int rows;
  /**
   * Positions drawn with the move highlight; duplicates are allowed.
   */
  ArrayList<Integer> kolory = new ArrayList<Integer>();
  
  DpPx dppx;
  
  /**
   * Format patterns for millisecond timestamps; calosc also serves as the same-day test.
   */
  SimpleDateFormat  godzina = new SimpleDateFormat("H"), 
        minuta = new SimpleDateFormat("mm"), 
        dzien = new SimpleDateFormat("d"), 
        miesiac = new SimpleDateFormat("MMMM"), 
        rok = new SimpleDateFormat("yyyy"), 
        calosc = new SimpleDateFormat("dd.MM.yyyy");
  /**
   * Captured once at construction, so "today" and "this year" are judged against when the adapter
   * was built, not when a row is drawn.
   */
  Long czas = System.currentTimeMillis();
  
  public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int r){
    super(context, layout, c, from, to);
    ctx=context;
    mTo = to;
    mOriginalFrom = from;
    mCursor = c;
    rows = r;
    findColumns(from);
    dppx = new DpPx(ctx);
  }

  private void findColumns(String[] from) {
    if (mCursor != null) {
      int i;
      int count = from.length;
      // Reuses the existing index array when its length already matches.
      if (mFrom == null || mFrom.length != count) {
        mFrom = new int[count];
      }
      for (i = 0; i < count; i++) {
        // Throws IllegalArgumentException if the cursor lacks one of the named columns.
        mFrom[i] = mCursor.getColumnIndexOrThrow(from[i]);
      }
    } else {
      mFrom = null;
    }
  }
  
  public void dodajPozycje(int poz){
    kolory.add(poz);
  }
  
  public void usunPozycje(int poz){
    // Removes by value: indexOf gives the index that remove(int) deletes, so poz has to be
    // present, since -1 would throw.
    kolory.remove(kolory.indexOf(poz));
  }
  
  public void wyczyscPozycje(){
    kolory.clear();
  }
  public int get1stItem(){
    // Requires at least one marked position.
    return kolory.get(0);
  }
  
  @Override
  public View getView (int position, View convertView, ViewGroup parent) { 
    View v = super.getView (position, convertView, parent);
    // Resets first, because a recycled convertView may still carry an earlier highlight.
    v.setBackgroundResource(R.color.transparent);
    for(int i : kolory){
      if(i == position){
        v.setBackgroundResource(R.color.move);
      }
    }
    return v;
  }
  
  public void bindView(View view, Context context, Cursor cursor) {
    final ViewBinder binder = mViewBinder;
    final int count = mTo.length; 
    final int[] from = mFrom; 
    final int[] to = mTo;
    
    String folder = cursor.getString(from[3]);
    
    if(folder.equals("20") || folder.equals("21")){
      String text;
      
      for (int i = 0; i < count; i++) {
        final View v = view.findViewById(to[i]);
        if(v != null){
          boolean bound = false;
          if(binder != null) {
            bound = binder.setViewValue(v, cursor, from[i]);
          }  
          if (!bound) {
            switch(i){
              case 0:
                text = cursor.getString(from[i]);
                // With rows 0 the title gets 5dp vertical padding, since the body is blanked.
                if(rows == 0){
                  TextView temat = (TextView) v;
                  temat.setPadding(0, dppx.DpToPx(5), 0, dppx.DpToPx(5));
                }
                break;
              case 1:
                TextView b = (TextView) v;
                if(rows == 0){
                  text = "";
                }else{
                  text = cursor.getString(from[i]);
                }
                if(folder.equals("21")){
                  // List bodies hold flags in the first half and item texts in the second,
                  // separated by backticks; "1`0`milk`eggs`" splits to [1,0,milk,eggs] and shows
                  // "milk, eggs".
                  String[] texttab = text.split("`");
                  text = "";
                  for(int j = texttab.length/2; j < texttab.length; j++){
                    text = text+texttab[j]+", ";
                  }
                  // Drops the trailing ", "; with an empty body the loop adds one ", " to "", so
                  // this yields "".
                  text = text.substring(0,text.length()-2);
                }
                b.setMaxLines(rows);
                break;
              case 2:
                text = cursor.getString(from[i]);
                // Only dotless values are parsed as millis; a value already containing "." is
                // shown as stored.
                if(!text.contains(".")){
                  Long data = Long.parseLong(text);
                  // Same day shows hour and minute, e.g. "9:05". Same year shows the day and the
                  // first three letters of the month name. Otherwise it shows dd.MM.yyyy.
                  if(calosc.format(czas).equals(calosc.format(data))){
                    text = godzina.format(data)+":"+minuta.format(data);
                  }else{
                    if(rok.format(czas).equals(rok.format(data))){
                      text = dzien.format(data)+" "+miesiac.format(data).substring(0, 3);
                    }else{
                      text = calosc.format(data);
                    }
                  }
                }
                break;
              default:
                text = cursor.getString(from[i]);
            }
            if (v instanceof TextView) {
              v.setVisibility(View.VISIBLE);
              TextView tv = (TextView) v;
              setViewText(tv, text);
            }else if (v instanceof ImageView) {
              v.setVisibility(View.VISIBLE);
              ImageView iv = (ImageView) v;
              // Only the icon view gets an image: a note icon for "20", otherwise the list icon.
              iv.setBackgroundResource((folder.equals("20"))?(R.drawable.noteicon):(R.drawable.listicon));
            }else{
              throw new IllegalStateException(v.getClass().getName() + " is not a "
                  + " view that can be bounds by this SimpleCursorAdapter");
            }
            
          }
        }
      }
      
    }else{
      // Folder rows: only the title and icon are shown; body and time are hidden.
      final View v = view.findViewById(to[0]);
      v.setVisibility(View.VISIBLE);
      String text = cursor.getString(from[0]);
      TextView tv = (TextView) v;
      setViewText(tv, text);
      
      view.findViewById(to[1]).setVisibility(View.GONE);
      view.findViewById(to[2]).setVisibility(View.GONE);
      
      View iv = view.findViewById(to[3]);
      iv.setVisibility(View.VISIBLE);
      // Values "11" to "17" pick folder1 to folder7; any other value falls through to folder8.
      iv.setBackgroundResource((folder.equals("11"))?(R.drawable.folder1):(folder.equals("12"))?(R.drawable.folder2):(folder.equals("13"))?(R.drawable.folder3):(folder.equals("14"))?(R.drawable.folder4):(folder.equals("15"))?(R.drawable.folder5):(folder.equals("16"))?(R.drawable.folder6):(folder.equals("17"))?(R.drawable.folder7):(R.drawable.folder8));
    }
  }
}
