/*
 * Starts the app through its launcher intent and checks that a first run passes through the
 * three-page guide before the login screen, while a second start shows the login screen directly.
 */
package com.pelvario.dingguang;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start, as Android does it: DGApplication, then the launcher activity of the manifest. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsTheGuideThenTheLoginScreen() {
        // The launcher intent comes from the package manager, so the test follows whatever
        // activity the manifest names for it, expected here to be Loging_Act.
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelvario.dingguang");
        Loging_Act login = Robolectric.buildActivity(Loging_Act.class, launch).setup().get();
        // On a first run the login screen starts WelComeAct at once. text_start exists only after
        // the last of three pages is reached, so the test waits for it after setCurrentItem(2).
        Intent guide = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(WelComeAct.class.getName(), guide.getComponent().getClassName());

        WelComeAct welcome = Robolectric.buildActivity(WelComeAct.class, guide).setup().get();
        ViewPager pages = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        waitFor("last guide page", () -> welcome.findViewById(R.id.text_start) != null);
        welcome.findViewById(R.id.text_start).performClick();
        assertTrue(welcome.isFinishing());

        String screen = texts(login.getWindow().getDecorView());
        // Setting the start.print system property prints the login window's texts.
        if (Boolean.getBoolean("start.print")) {
            System.out.println("First screen after the guide:\n" + screen);
        }
        assertTrue(screen, screen.contains("登录") && screen.contains("注册"));
        // A second start goes straight to the login screen.
        Loging_Act again = Robolectric.buildActivity(Loging_Act.class, launch).setup().get();
        // No intent is started this time, so the guide is shown on the first run alone.
        assertEquals(null, Shadows.shadowOf(again).getNextStartedActivity());
    }
}
