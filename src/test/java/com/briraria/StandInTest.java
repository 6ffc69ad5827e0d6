package com.briraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.WebService;

/** Base of the screen tests: the web service's stand-in runs in-process, on fresh records, at the address the app's webservice setting names. */
public abstract class StandInTest {

    protected WebService service;
    /** What a screen shows when a call to the web service fails. */
    protected static final String FAILED = "Request failed. Please try again.";

    /** While not 0, every call to the stand-in is answered with this status and an HTML error page. */
    private volatile int outage;

    /** The server fails: 500 gives an error status, 200 a success status whose body is no JSON; 0 ends it. */
    protected void outage(int status) {
        outage = status;
    }

    /** Android starts the manifest's content providers with the app; Robolectric leaves that to the test. */
    public static void startProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.briraria.firebaseinitprovider");
    }

    @Before
    public void startStandIn() throws Exception {
        startProviders();
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.webservice));
        service = new WebService(url.getPort(), WebService.DATA);
        service.start();
        java.lang.reflect.Field field = WebService.class.getDeclaredField("server");
        field.setAccessible(true);
        HttpServer server = (HttpServer) field.get(service);
        java.lang.reflect.Method handle = WebService.class.getDeclaredMethod("handle", HttpExchange.class);
        handle.setAccessible(true);
        server.removeContext("/");
        server.createContext("/", ex -> {
            if (outage == 0) {
                try {
                    handle.invoke(service, ex);
                } catch (ReflectiveOperationException e) {
                    throw new java.io.IOException(e);
                }
                return;
            }
            byte[] page = "<html><body>Service Unavailable</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.sendResponseHeaders(outage, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
    }

    @After
    public void stopStandIn() throws Exception {
        service.stop();
        FirebaseApp.clearInstancesForTest();
        // FileProvider keeps each authority's roots for the process; every test has other folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Idles the main Looper until the condition holds (an answer from the stand-in has been handled). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue("no answer in time", TestSupport.idleMainLooperUntil(done, 10_000));
    }

    /** Waits until the latest toast shows the text, then clears the toasts, so the next call waits for a new one. */
    protected static void toast(String text) throws InterruptedException {
        await(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        org.robolectric.shadows.ShadowToast.reset();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The next screen the activity starts, waiting for the stand-in's answer that leads to it. */
    protected static Intent next(Activity a) throws InterruptedException {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the screen the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen the activity started for the action, passing over others (a permission request). */
    protected static Intent started(Activity a, String action) {
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** The list once it holds the given number of rows (the stand-in's answer has come). */
    protected static ListView rows(Activity a, int listId, int count) throws InterruptedException {
        ListView list = a.findViewById(listId);
        TestSupport.idleMainLooperUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 10_000);
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    /** Shows the list's last row, as a user scrolling to its end: the screen then asks for the next page. */
    protected static void scrollToEnd(Activity a, ListView list) {
        list.setSelection(list.getCount() - 1);
        View decor = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels;
        int h = a.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
    }

    /** The next page's request fails and is told; scrolling to the end again then loads it, and the list holds all rows. */
    protected void pagesOnAfterAFailure(Activity a, int listId, int all) throws InterruptedException {
        ListView list = a.findViewById(listId);
        outage(500);
        scrollToEnd(a, list);
        toast(FAILED);
        outage(0);
        scrollToEnd(a, list);
        rows(a, listId, all);
    }

    /** Taps a button of the list's row, as its adapter binds it, and gives the screen it starts. */
    protected static Intent press(Activity a, ListView list, int row, int buttonId) {
        View view = list.getAdapter().getView(row, null, list);
        view.findViewById(buttonId).performClick();
        return shadowOf(a).getNextStartedActivity();
    }
}
