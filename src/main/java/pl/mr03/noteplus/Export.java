/*
 * Writes notes from NotesDbAdapter as text files in a NotePlus folder on external storage.
 * exportNote writes one note as NP<id>.txt, with the title on the first line and the body after
 * it. exportAll writes every row from exportAll() into ALL<yyyyMMdd>.db, each framed by marker
 * lines. A toast reports the outcome. Both open their own adapter and close it along with the
 * cursor at the end.
 */
package pl.mr03.noteplus;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Export {
	
	public void exportNote(long rowId, Context context) {
           NotesDbAdapter mDbHelper = new NotesDbAdapter(context);
           
           // Uruchamianie bazy
           mDbHelper.open();
           
            // Pobieranie danych do cursora
           Cursor note = mDbHelper.fetchNote(rowId);
           
           try {
                // Katalog z kartą SD
                File root = Environment.getExternalStorageDirectory();

                // When the storage root is not writable, nothing is written and no message is
                // shown.
                if (root.canWrite()) {
                     String filename = String.valueOf(note.getLong(note.getColumnIndexOrThrow("_id")));
                     String filetitle = note.getString(note.getColumnIndexOrThrow("title"));
                     String filebody = note.getString(note.getColumnIndexOrThrow("body"));

                     // For note 7 this is NotePlus/NP7.txt under the storage root.
                     File notefile = new File(Environment.getExternalStorageDirectory() + "/NotePlus/", "NP" + filename + ".txt");

                     File file = new File(Environment.getExternalStorageDirectory(), "/NotePlus/");
                     if (!file.exists()) {
                          // A failed mkdirs only shows a toast, and the write below is still
                          // attempted.
                          if (!file.mkdirs()) Toast.makeText(context, context.getResources().getString(R.string.EXPfolder), Toast.LENGTH_SHORT).show();
                     }

                    // Zapisanie notatki do pliku w katalogu "NotePlus" na karcie
                     try (BufferedWriter out = new BufferedWriter(new FileWriter(notefile))) {
                          out.write(filetitle + '\n' +filebody);
                     }
                     Toast.makeText(context, context.getResources().getString(R.string.EXPsaved) + filename + ".txt", Toast.LENGTH_SHORT).show();
                }
           } catch (IOException e) {
                // Błąd podczas zapisywania na kartę SD
                Toast.makeText(context, context.getResources().getString(R.string.sdcard), Toast.LENGTH_SHORT).show();
           }
           mDbHelper.close();
           note.close();
	}
	
	public void exportAll(Context context) {
           NotesDbAdapter mDbHelper = new NotesDbAdapter(context);
           
           // Uruchamianie bazy
           mDbHelper.open();
           
            // Pobieranie danych do cursora
           Cursor note = mDbHelper.exportAll();
           
           // The file name uses today's date, so a second export on the same day writes to the
           // same file again.
           SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMdd"); 
           String data = curFormater.format(new Date()); 
           
           // An empty result shows the no-notes toast and no file is created.
           if (note.getCount()!=0) {
        	   // The do-while needs the cursor on the first row before its first pass.
        	   note.moveToFirst();
	           try {
	                // Katalog z kartą SD
	                File root = Environment.getExternalStorageDirectory();
	                
	                if (root.canWrite()) {
	                     File notefile = new File(Environment.getExternalStorageDirectory() + "/NotePlus/", "ALL" + data + ".db");

	                     File file = new File(Environment.getExternalStorageDirectory(), "/NotePlus/");
	                     if (!file.exists()) {
	                          if (!file.mkdirs()) Toast.makeText(context, context.getResources().getString(R.string.EXPfolder), Toast.LENGTH_SHORT).show();
	                     }
           
	                    // Zapisanie wszystkich notatek do pliku w katalogu "NotePlus" na karcie
	                     try (BufferedWriter out = new BufferedWriter(new FileWriter(notefile))) {
	                          do{
	                         	 // Rows whose folder is "21" are marked as lists. A list titled
	                         	 // "Shop" with body "0`milk`" becomes "<--List-->", "Shop",
	                         	 // "0`milk`", then "<--EndNote-->".
	                         	 if(note.getString(note.getColumnIndexOrThrow("folder")).equals("21")) out.write("<--List-->\n");
	                         	 else out.write("<--Note-->\n");
	                         	 out.write(note.getString(note.getColumnIndexOrThrow("title"))+'\n');
	                         	 // The body is written raw, so a body containing a marker line
	                         	 // would look like a record boundary to a reader of this file.
	                         	 out.write(note.getString(note.getColumnIndexOrThrow("body")));
	                         	 out.write("\n<--EndNote-->\n");
	                          } while (note.moveToNext());

	                          // The final marker closes the file after the last record.
	                          out.write("<--End-->");
	                     }
	                     Toast.makeText(context, context.getResources().getString(R.string.EXPdbsaved) + data + ".db", Toast.LENGTH_SHORT).show();
	                }
	           } catch (IOException e) {
	                // Błąd podczas zapisywania na kartę SD
	                Toast.makeText(context, context.getResources().getString(R.string.sdcard), Toast.LENGTH_SHORT).show();
	           }
           } else {
        	   Toast.makeText(context, context.getResources().getString(R.string.EXPnonotes), Toast.LENGTH_SHORT).show();
           }
           mDbHelper.close();
           note.close();
	}
}
