/*
 * Acts as a PIN lock screen in front of ListNote. onCreate reads the stored "pin" from shared
 * preferences. If no PIN is stored, the password field is hidden and a splash animation plays on
 * linlay; when the animation ends, the listener opens ListNote and finishes. Otherwise the
 * keyboard is shown, and the text watcher calls checkPwd once the typed length reaches the PIN
 * length. checkPwd either opens ListNote in the same way or clears the field and shows an error
 * toast.
 */
package pl.mr03.noteplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Main extends Activity {   
  SharedPreferences preferences;
  SharedPreferences.Editor preferencesEditor;
  public static final String MY_PREFERENCES = "myPreferences";  
  InputMethodManager imm;
  
  /**
   * Stored PIN, where the empty string means no PIN is set; it is read once in onCreate and used
   * by both the watcher and checkPwd.
   */
  String haslo = "";
  
  TextView napis;
  EditText password;
  ImageView logo;
  LinearLayout linlay;
  Animation hold;
  
  @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwd);
        
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        preferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        // A missing key yields "", which sends onCreate down the splash path instead of asking for
        // a PIN.
        haslo = preferences.getString("pin", "");
        
        password = (EditText) findViewById(R.id.password);
        password.addTextChangedListener(new TextWatcher()
        {  
          public void afterTextChanged(Editable s){  
            // Compares only when the lengths match, so a 4-character PIN "1234" is checked right
            // after the fourth character is typed; clearing the field in checkPwd re-fires this
            // watcher with length 0, which does not match a non-empty PIN and so does not loop.
            if(password.getText().toString().length() == haslo.length()){
              checkPwd();
            }
          }  
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after){}
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count){}
        });
        napis = (TextView)findViewById(R.id.napis);
        logo = (ImageView)findViewById(R.id.logo);
        linlay = (LinearLayout)findViewById(R.id.linlay);
        hold = AnimationUtils.loadAnimation(this, R.anim.splash);
        // Runs only on the splash path, because the animation is started only when no PIN is
        // stored.
        AnimationListener splashandcheck = new AnimationListener(){
          @Override
          public void onAnimationEnd(Animation animation){
            Intent i = new Intent(Main.this, ListNote.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade, R.anim.hold);
            // Finishing removes the lock screen from the back stack, so Back from ListNote does
            // not return here.
            finish();
          }
          @Override
          public void onAnimationRepeat(Animation animation){}
          @Override
          public void onAnimationStart(Animation animation){}
        };
        hold.setAnimationListener(splashandcheck);
        if(haslo.equals("")){
          password.setVisibility(View.INVISIBLE);
          linlay.startAnimation(hold);
        }else{
          // Opens the soft keyboard at start so the PIN can be typed right away.
          getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
    
    private void checkPwd(){    
      if(haslo.equals(password.getText().toString()))
      {        
        // Hides the keyboard that was opened for PIN entry before switching to ListNote.
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
        Intent i = new Intent(Main.this, ListNote.class);
        startActivity(i);
        overridePendingTransition(R.anim.fade, R.anim.hold);
        finish();
      }else{
        // Resetting to empty makes the next attempt trigger again once it reaches full length.
        password.setText("");
        Toast.makeText(Main.this, getResources().getString(R.string.wrongpwd), Toast.LENGTH_SHORT).show();
      }            
    }
}
