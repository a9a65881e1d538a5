package np.com.softwel.dor_csm;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app's launcher activity, Home, in Robolectric (the app's host here) and prints what
 * it shows: its buttons and its menu. The README's start command runs it beside the stand-in
 * servers.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Launcher.class, "startHome"));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void startHome() {
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        System.out.println("Home: " + home.getTitle());
        printButtons(home.findViewById(android.R.id.content));
        Menu menu = home.getSupportActionBar() == null ? null : findMenu(home);
        for (int i = 0; menu != null && i < menu.size(); i++) {
            System.out.println("  menu: " + menu.getItem(i).getTitle());
        }
    }

    private static Menu findMenu(Home home) {
        android.support.v7.widget.Toolbar bar = home.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu();
    }

    private static void printButtons(View view) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
