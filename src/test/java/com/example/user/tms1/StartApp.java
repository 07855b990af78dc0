package com.example.user.tms1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.user.tms1.UI.ChooswFunctionActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app: the back-end stand-in on 127.0.0.1, MainActivity through the launcher intent,
 * then prints what the login screen shows. With -Dtms.mobile=... -Dtms.pwd=... it also logs in
 * and prints the toast or the menu that opens. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

    @Test
    public void start() {
        final MainActivity main = launch().get();
        System.out.println("== " + main.getTitle() + " ==");
        System.out.print(shownText(main.getWindow().getDecorView()));
        if (System.getProperty("tms.mobile") == null) {
            return;
        }
        submitLogin(main, System.getProperty("tms.mobile"), System.getProperty("tms.pwd", ""));
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(main).getNextStartedActivity();
                return next[0] != null || ShadowToast.getTextOfLatestToast() != null;
            }
        });
        if (next[0] == null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Activity menu = open(ChooswFunctionActivity.class, next[0]);
        System.out.println("== " + menu.getClass().getSimpleName() + " ==");
        System.out.print(shownText(menu.getWindow().getDecorView()));
    }

    /** Every text a view shows, depth first, one per line. */
    private static String shownText(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            out.append('[').append(((TextView) view).getHint()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
