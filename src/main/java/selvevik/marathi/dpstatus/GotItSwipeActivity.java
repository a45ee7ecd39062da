package selvevik.marathi.dpstatus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

/**
 * Tells the user to swipe between images. "Got it" stores whether the help should be skipped from
 * now on, as "checked" or "NOT checked" under skipMessage, then closes the screen.
 */
public class GotItSwipeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gotitswipe);

        final CheckBox chkSkipMessage = findViewById(R.id.chkSkipMessage);

        findViewById(R.id.btnGotIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor prefEditor = getSharedPreferences("MyPrefsDpStatusGotIt", Context.MODE_PRIVATE).edit();
                prefEditor.putString("skipMessage", chkSkipMessage.isChecked() ? "checked" : "NOT checked");
                prefEditor.commit();
                finish();
            }
        });
    }
}
