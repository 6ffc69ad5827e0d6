/*
 * Runs the app's launcher screen once under Robolectric against the in-process web service and
 * saves a picture of it; main lets it run as a plain program. The service starts first, on the
 * port of the app's own webservice URL, so the screen's first calls find it listening. It is
 * stopped when the block that holds the activity ends, even when that block ends by an exception.
 */
package com.briraria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.WebService;

/**
 * Starts the app as its host would, with the web service's stand-in (stubs/, data file
 * -Ddata=FILE) before it: finds the MAIN/LAUNCHER activity in the manifest, starts it
 * under Robolectric and writes a screenshot (default target/screenshots/launch.png). Not a test
 * that surefire runs by default: run it with mvn test -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    public static void main(String[] args) {
        // The first argument must be in the screenshot property before the test runs, since launch
        // reads the path from there.
        if (args.length > 0) {
            System.setProperty("screenshot", args[0]);
        }
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Exit status is 0 only when the one test passed, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        WebService service = new WebService(Uri.parse(ctx.getString(R.string.webservice)).getPort(),
                System.getProperty("data", WebService.DATA));
        service.start();
        // Robolectric starts no content providers itself, so Firebase's provider is set up before
        // the activity is created.
        StandInTest.startProviders();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ctx.getPackageName());
        ResolveInfo info = ctx.getPackageManager().resolveActivity(main, 0);
        if (info == null) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        // asSubclass fails with ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        main.setClassName(ctx, launcher.getName());
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(launcher, main).setup()) {
            File png = new File(System.getProperty("screenshot", "target/screenshots/launch.png"));
            TestSupport.screenshot(c.get(), png);
            System.out.println("Started " + launcher.getName() + "; screenshot: " + png.getAbsolutePath());
        } finally {
            service.stop();
        }
    }
}
