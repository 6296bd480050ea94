package com.talnovel.dineoncampus.start;

import com.talnovel.dineoncampus.AppDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.DocServer;

/**
 * The start (README): stubs/server up, SplashActivity launched under Robolectric, each started
 * activity followed; the screen's text goes to stdout and a PNG of it to target/start.png.
 * With -Dschool=<name>, the school of that name is picked on the selection screen, as a user
 * would. Not a test: the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        DocServer.fresh();
        AppDriver app = new AppDriver().launch();
        String school = System.getProperty("school");
        if (school != null && app.current instanceof com.talnovel.dineoncampus.schoolselection.SchoolSelectionActivity) {
            app.pickSchool(school);
        }
        System.out.println("=== " + app.current.getClass().getSimpleName() + " ===");
        System.out.println(app.screenText());
        System.out.println("PNG: " + app.screenshot("target/start.png").getAbsolutePath());
    }
}
