/*
 * Lets the user set an autosave flag and a count from 0 to 5, and opens the password, import and
 * export screens. Both values are read from the "myPreferences" store into asstate and notesrow.
 * fillui then pushes them into the checkbox and spinner, and the widget listeners keep the fields
 * current. The values are written back only when the user leaves through the back button or the
 * back key.
 */
package pl.mr03.noteplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class Settings extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemSelectedListener{

	CheckBox as;
	LinearLayout back;
	TextView impnote,exportdb,setpwd;
	Spinner spinner;
	ArrayAdapter<String> adapter;
	String[] rowcount;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	public static final String MY_PREFERENCES = "myPreferences";
	/**
	 * 1 while the autosave box is checked, 0 otherwise, kept in step by onCheckedChanged.
	 */
	int asstate=0;
	/**
	 * Index into rowcount, so it equals the spinner position as well as the chosen count; defaults
	 * to 2.
	 */
	int notesrow=2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);
		
		back=(LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		as=(CheckBox)findViewById(R.id.autosave);
		as.setOnCheckedChangeListener(this);
		spinner = (Spinner)findViewById(R.id.spinner);
		// The entries are the digits 0 to 5 in order, so each position parses to the same number.
		rowcount = new String[] {"0","1","2","3","4","5"};
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, rowcount);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setOnItemSelectedListener(this);
		spinner.setAdapter(adapter);
		setpwd=(TextView)findViewById(R.id.setpwd);
		setpwd.setOnClickListener(this);
		impnote=(TextView)findViewById(R.id.impnote);
		impnote.setOnClickListener(this);
		exportdb=(TextView)findViewById(R.id.exportdb);
		exportdb.setOnClickListener(this);
		
		// Stored values are loaded before fillui so the widgets show them instead of the field
		// defaults.
		preferences = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
		asstate = preferences.getInt("asstate",0);
		notesrow = preferences.getInt("notesrow",2);
		fillui();	
	}
	
	public void fillui(){
		// A stored value other than 0 or 1 leaves the checkbox in its layout state.
		if (asstate==0){
			as.setChecked(false);
		}
		else if (asstate==1){
			as.setChecked(true);
		}
		spinner.setSelection(notesrow);
	}
	
	public void onBackPressed() {
		// Same save as the back button: both values are committed synchronously before the screen
		// closes, and any other way of leaving does not store them.
		preferencesEditor = preferences.edit();
		preferencesEditor.putInt("asstate", asstate);
		preferencesEditor.putInt("notesrow", notesrow);
		preferencesEditor.commit(); 
		finish();
		overridePendingTransition(0,R.anim.fade_out);	
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			preferencesEditor = preferences.edit();
			preferencesEditor.putInt("asstate", asstate);
			preferencesEditor.putInt("notesrow", notesrow);
			preferencesEditor.commit(); 
			finish();
			overridePendingTransition(0,R.anim.fade_out);
			break;
        case R.id.setpwd:
        	startActivity(new Intent(this, SetPwd.class));
        	overridePendingTransition(R.anim.fade, R.anim.hold);
            break;
        case R.id.impnote:
        	startActivity(new Intent(this, Import.class));
        	overridePendingTransition(R.anim.fade, R.anim.hold);
            break;
        // Asks first; only the positive button runs the export, and the negative one just cancels
        // the dialog.
        case R.id.exportdb:
            (new AlertDialog.Builder(this))
    	    .setMessage(getResources().getString(R.string.LNexpdb))
    	    .setPositiveButton(getResources().getString(R.string.yes),
    	    		new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int id) {
    	    		Export export = new Export();
    	    		export.exportAll(Settings.this);
    	        }
    	    })
    	    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int id) {
    	            dialog.cancel();
    	        }
    	    }).show();
            break;
		default:
			break;
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()){
			case R.id.autosave:
				if(isChecked){
					asstate=1;
				}
				else{
					asstate=0;
				}
			break;
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
		// Position 3 gives "3", parsed to 3, so notesrow always equals the selected position.
		notesrow=Integer.valueOf(rowcount[pos]);	
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

}
