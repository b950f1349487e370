/*
 * Boots the app from the manifest's launch intent, logs in through the login screen's fields,
 * opens the activity that login starts, and prints each screen's visible text. The account and
 * password come from system properties with defaults, so the same run works for other accounts.
 * waitFor blocks until the login screen has started something, and settle lets the main screen's
 * first replies arrive before printing.
 */
package com.ixlevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program the way a device does: the launcher activity from the manifest, then the
 * screens it opens, and prints what each shows. Run it with
 * mvn -B test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false
 * (account and password: -Dextra.args="-Daccount=13800000001 -Dpassword=123456").
 */
public class ProgramStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The start activity is resolved from the manifest; if that returns null, the run fails at
        // getComponent.
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
        show(login);

        type(login, R.id.et_username, System.getProperty("account", "13800000001"));
        type(login, R.id.et_password, System.getProperty("password", "123456"));
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        click(login, R.id.btnLogin);
        // peek leaves the intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        settle();
        show(main);
    }

    private static void show(Activity a) {
        System.out.println("=== " + a.getClass().getSimpleName() + " (" + a.getTitle() + ")");
        print(a.getWindow().getDecorView(), "  ");
    }

    private static void print(View v, String indent) {
        // A hidden view hides its whole subtree, because its children are not visited.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Adapter views print each item's toString. AdapterView is also a ViewGroup, so its
        // rendered child rows are walked below as well.
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // The null check on the adapter sits in the loop condition, so a list with no adapter
            // prints nothing.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "[item] " + list.getAdapter().getItem(i));
            }
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + (v instanceof Button ? "[button] " : v instanceof CheckBox ? "[check] " : "")
                    + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children get the same indent as their parent, so the output is flat, not nested.
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
