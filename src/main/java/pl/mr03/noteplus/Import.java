/*
 * Imports notes from the NotePlus folder on external storage into the database. onCreate lists the
 * .txt and .db files there in a spinner. Selecting an entry sets filename, and the import button
 * hands it to read(), which picks readTxt or readDb by suffix. A .txt file becomes one note whose
 * first line is the title, while a .db file holds marked records that become notes or lists. The
 * helper is opened in onResume and closed in onPause, so imports run only while it is open.
 */
package pl.mr03.noteplus;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;

public class Import extends Activity implements OnClickListener, OnItemSelectedListener {
	LinearLayout back;
	/**
	 * Count of importable files found in onCreate; 0 makes the import button only show a message.
	 */
	int dlugosc = 0;
	String title,body;
	String filename ="";
	/**
	 * Names of the .txt and .db files, in the same order as the spinner entries.
	 */
	String[] filelist;
	Button ok;
	File file;
	Spinner spinner2;
	FilenameFilter filter;
	ArrayAdapter<String> adapter;
	private NotesDbAdapter mDbHelper;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.importlay);
			mDbHelper = new NotesDbAdapter(this);
			back = (LinearLayout) findViewById(R.id.back);
			back.setOnClickListener(this);
			ok = (Button) findViewById(R.id.importbut);
			ok.setOnClickListener(this);
	        spinner2 = (Spinner)findViewById(R.id.spinner);
			// The list is built only when the folder is readable; otherwise the spinner gets no
			// adapter and dlugosc stays 0.
			file = new File( Environment.getExternalStorageDirectory(), "/NotePlus/");
			if(file.canRead()){
				// first pass only counts the importable files
				file.list(new FilenameFilter(){
					public boolean accept(File dir, String name) {
						boolean accepted = (name.endsWith(".txt") || name.endsWith(".db"));
						if(accepted) dlugosc++;
						return accepted;
					}
				});
				// Same suffix test as the counting pass, so filelist.length equals dlugosc.
				filelist = file.list(new FilenameFilter(){
					public boolean accept(File dir, String name) {						
						return (name.endsWith(".txt") || name.endsWith(".db"));
					}
				});
				adapter = new ArrayAdapter<String>(Import.this, android.R.layout.simple_spinner_item, filelist);
				adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner2.setOnItemSelectedListener(this);
				spinner2.setAdapter(adapter);
			}

		}	
		
		@Override
		public void onResume(){
			mDbHelper.open();
			super.onResume();
		}
		
		@Override
		public void onPause(){
			mDbHelper.close();
			super.onPause();
		}
		
		@Override
		public void onBackPressed() {
			finish();
			overridePendingTransition(0,R.anim.fade_out);
		}

		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back:
				finish();
				overridePendingTransition(0,R.anim.fade_out);
				break;
			case R.id.importbut:
				if(dlugosc!=0){
					// Disabled so repeated taps don't import the same file again; selecting a
					// spinner item enables it again.
					ok.setClickable(false);
					read();
				}
				else Toast.makeText(this, getResources().getString(R.string.IMPnone), Toast.LENGTH_SHORT).show();
				break;
			}
		}	
		
		public boolean read(){
			boolean read=false;
			// Compares the last three characters: "notes.txt" gives "txt" and "backup.db" gives
			// ".db"; any other suffix imports nothing and returns false.
			if(filename.substring(filename.length()-3, filename.length()).equals("txt")) read=readTxt();
			else if(filename.substring(filename.length()-3, filename.length()).equals(".db")) read=readDb();
			return read;
		}
		
		public boolean readTxt(){
			boolean read = false;			
			// The file is opened by name from the same folder at import time, not from the earlier
			// listing.
			file =  new File(Environment.getExternalStorageDirectory()+"/NotePlus/", filename);
			if(file.canRead()){
				StringBuilder text = new StringBuilder();
				try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			    // First line is the title, and every later line joins the body followed by a
			    // newline, so lines "A", "B", "C" give title "A" and body "B\nC".
			    title = br.readLine();
			    String line;
			    while ((line = br.readLine()) != null) {
			        text.append(line);
			        text.append('\n');
			    }
			    body = text.toString();
			    // drop the trailing newline
			    if(body.length() > 0) body = body.substring(0, body.length()-1);
			    // Saved with "0" as the last argument, as readDb does for each record.
			    mDbHelper.createNote(title,body,"0");
			    Toast.makeText(this, getResources().getString(R.string.IMPok), Toast.LENGTH_SHORT).show();
			    read = true;
				} catch (IOException e) {
					Toast.makeText(this, getResources().getString(R.string.IMPerror), Toast.LENGTH_SHORT).show();
				}
			}
			else Toast.makeText(this, getResources().getString(R.string.sdcard), Toast.LENGTH_SHORT).show();

			return read;
		}
		
		public boolean readDb(){
			boolean read = false;			
			file =  new File(Environment.getExternalStorageDirectory()+"/NotePlus/", filename);
			if(file.canRead()){
				
				try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				    String typ,line;
				    StringBuilder text;
				    
				    // Each record is a type line, a title line, then body lines up to
				    // "<--EndNote-->"; a "<--End-->" line in place of a type ends the file. A file
				    // that stops before either marker is a read error.
				    while (true) {
				    	// A null here means the file ended before "<--End-->"; EOFException is an
				    	// IOException, so the catch below reports it as an import error.
				    	typ = br.readLine();
				    	if(typ == null) throw new EOFException();
				    	if(typ.equals("<--End-->")) {
						    Toast.makeText(this, getResources().getString(R.string.IMPdbok), Toast.LENGTH_SHORT).show();
						    read = true;
						    break;
				    	}
				    	// Records read before a failure stay in the database, since each is
				    	// written as soon as its end marker is reached.
				    	title = br.readLine();
				    	text = new StringBuilder();
					    // Putting the constant first keeps a null line from throwing here; the
					    // null check inside then raises EOFException.
					    while ("<--EndNote-->".equals(line = br.readLine()) != true) {
					    	if(line == null) throw new EOFException();
					        text.append(line);
					        text.append('\n');
					    }
					    body = text.toString();
					    // drop the trailing newline
					    if(body.length() > 0) body = body.substring(0, body.length()-1);
					    // A type line other than "<--Note-->" or "<--List-->" still consumes its
					    // title and body but stores nothing.
					    if(typ.equals("<--Note-->")) mDbHelper.createNote(title,body,"0");
					    else if(typ.equals("<--List-->")) mDbHelper.createList(title,body, "0");
				    }
				} catch (IOException e) {
						Toast.makeText(this, getResources().getString(R.string.IMPerror), Toast.LENGTH_SHORT).show();
				}
			}
			else Toast.makeText(this, getResources().getString(R.string.sdcard), Toast.LENGTH_SHORT).show();

			return read;
		}

		public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
				long id) {
			// pos indexes filelist because the adapter was built from that array.
			filename = filelist[pos];
			ok.setClickable(true);
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
		
		
}
