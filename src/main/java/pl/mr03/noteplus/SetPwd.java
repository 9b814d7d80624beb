/*
 * Lets the user set, change or remove the numeric PIN stored under "pin" in the private
 * "myPreferences" preferences. onCreate reads the stored PIN once into haslo. OK then checks the
 * old-PIN field against it and the new PIN against its confirmation. On success it writes the new
 * value, where an empty one removes the PIN, and closes; otherwise it toasts the first check that
 * failed. The checkbox switches masking on all three fields.
 */
package pl.mr03.noteplus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

public class SetPwd extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener { 
	Button back, ok;
	EditText oldpwd, newpwd, confpwd;
	CheckBox cb;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	public static final String MY_PREFERENCES = "myPreferences";
	/**
	 * haslo is the PIN stored when the screen opened; pwd is the value about to be written.
	 */
	String haslo, pwd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpwd);
        
        back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(this);
		oldpwd = (EditText) findViewById(R.id.oldpwd);
		newpwd = (EditText) findViewById(R.id.newpwd);
		confpwd = (EditText) findViewById(R.id.confpwd);
		cb = (CheckBox) findViewById(R.id.cb);
		cb.setOnCheckedChangeListener(this);

        preferences = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
        // An empty "pin" means no PIN is set. The old-PIN field is then made unfocusable, so it
        // stays empty and matches the empty PIN in the OK check.
        haslo = preferences.getString("pin", "");
        if (haslo.equals("")){
        	oldpwd.setFocusable(false);
        }
    }
    @Override
    public void onBackPressed() {
    	finish();
		overridePendingTransition(0, R.anim.fade_out);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.fade_out);
			break;
		case R.id.ok:
			// Both checks must pass. Example: stored "1234", old "1234", new and confirm empty
			// saves an empty PIN, shows the removed toast, and the next opening treats the PIN as
			// unset.
			if(haslo.equals(oldpwd.getText().toString()) && newpwd.getText().toString().equals(confpwd.getText().toString())){
				if(newpwd.getText().toString().equals(""))
			   		Toast.makeText(this, getResources().getString(R.string.PWDdel), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, getResources().getString(R.string.PWDset), Toast.LENGTH_SHORT).show();
				pwd = newpwd.getText().toString();
				preferencesEditor = preferences.edit();
		        preferencesEditor.putString("pin", pwd);
		        // commit writes to storage synchronously before the screen closes.
		        preferencesEditor.commit();
				finish();
				overridePendingTransition(0, R.anim.fade_out);
			}else if(!haslo.equals(oldpwd.getText().toString())){
				Toast.makeText(this, getResources().getString(R.string.PWDerr), Toast.LENGTH_SHORT).show();
			}else if(!newpwd.getText().toString().equals(confpwd.getText().toString())){
				Toast.makeText(this, getResources().getString(R.string.PWDmis), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	// checked shows the PIN digits, unchecked masks them
	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		if(isChecked){
			oldpwd.setInputType(InputType.TYPE_CLASS_NUMBER);
			newpwd.setInputType(InputType.TYPE_CLASS_NUMBER);
			confpwd.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else{
			// The password variation masks the entry but keeps the numeric keyboard.
			oldpwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			newpwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			confpwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}
	}
}
