/*
 * The start command (see the README): runs the app the way its host here, Robolectric, runs it,
 * against the stand-in server, and prints what each tab of MainActivity shows.
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
package stubserver;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syvovan.hehewan_app.AppTestCase;
import com.syvovan.hehewan_app.MainActivity;
import com.syvovan.hehewan_app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartApp extends AppTestCase {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RadioGroup bar = (RadioGroup) activity.findViewById(R.id.rg_menu);
        for (int i = 0; i < bar.getChildCount(); i++) {
            RadioButton tab = (RadioButton) bar.getChildAt(i);
            tab.performClick();
            final long until = System.currentTimeMillis() + 3000;
            waitFor(() -> System.currentTimeMillis() > until);
            System.out.println("===== " + tab.getText() + " =====");
            System.out.println(texts(activity.findViewById(R.id.fl_content)));
        }
    }
}
