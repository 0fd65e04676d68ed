/*
 * Robolectric tests of the web panel control. Each form has the panel as control 1 and a button as
 * control 2 whose tap runs the action under test. Requests go to a local HttpServer that echoes
 * the request back. The tests inspect the panel through ShadowWebView and drive its WebViewClient
 * callbacks by hand, and the Pages shadow catches the extra WebView used to run JavaScript.
 * Actions that finish on a worker are awaited with Projects.idleUntil, which runs the main looper
 * until a condition holds. The static gate latch is shared between a test and the server to hold
 * back an answer.
 */
package com.milerel.kclientlibv50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class WebPanelTest {
    /** Form 1 with a web panel (1) showing html and a button (2) whose tap runs action `action` with `args`. */
    static CMyFormDlg start(String html, int action, String args) throws Exception {
        // The panel's X23 event runs action 4 with 'VAR(1);finished'; the first test shows this
        // puts "finished" in VAR(1) once the page finishes loading. The button's row runs the
        // given action and arguments on X1.
        return Projects.start(Projects.make(
                "Insert Into MFJAN Values (1, 480, 800, 0, 0)",
                Projects.control(1, 14, 0, 0, 400, 300, html, "X23"),
                Projects.control(2, 5, 0, 400, 100, 40, "Go", "X1"),
                "Insert Into MFACT (ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD, ACTIDA) Values (1, 1, 'X23', 4, 'VAR(1);finished', 1, 1)",
                "Insert Into MFACT (ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD, ACTIDA) Values (1, 2, 'X1', " + action + ", '" + args + "', 1, 2)"));
    }

    static ShadowWebView web(CMyFormDlg form) {
        return shadowOf((android.webkit.WebView) ((WebPanel) Projects.item(form, 1)).webView);
    }

    static void tap(CMyFormDlg form) {
        Projects.item(form, 2).getView().performClick();
        // Runs the work the click posted to the main looper before the test checks the result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void panelGivenHtmlTextFinishesLoadingAndRaisesX23() throws Exception {
        CMyFormDlg form = start("<p>Hi</p>", 0, "");
        String loaded = web(form).getLastLoadedUrl();
        assertEquals("<p>Hi</p>", Projects.read(loaded.substring("file://".length())));
        assertEquals("", form.formVariables[1]);
        web(form).getWebViewClient().onPageFinished(((WebPanel) Projects.item(form, 1)).webView, loaded);
        ShadowLooper.idleMainLooper();
        // VAR(1) stays empty until onPageFinished is called by hand, which proves the X23 event
        // follows the finished load and not the load request.
        assertEquals("finished", form.formVariables[1]);
    }

    /** Held by a test until the server may answer (it answers "late ..." after 5 s). */
    static CountDownLatch gate = new CountDownLatch(0);

    /** A server on 127.0.0.1 answering /order with the request's method, X-Form header and body. */
    static HttpServer server() throws Exception {
        // Port 0 lets the system choose a free port; address() reads back the one actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/order", exchange -> {
            boolean inTime;
            // The gate starts with a count of 0, so await returns true at once. A test that sets
            // the count to 1 holds the answer until it counts down, and after 5 s the answer is
            // sent anyway, prefixed with "late".
            try { inTime = gate.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new java.io.IOException(e); }
            // The X-Form header prints as "null" when it is absent, which the DELETE test expects.
            String got = (inTime ? "" : "late ") + exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Form") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = ("<p>" + got + "</p>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
        });
        server.start();
        return server;
    }

    static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/order";
    }

    @Test
    public void loadRequestPostsToALocalServerAndThePanelShowsItsAnswer() throws Exception {
        HttpServer server = server();
        try {
            String address = address(server);
            // The expected answer "POST 7 item=42" shows the header "X-Form: 7" and the body
            // "item=42" reaching the server as a POST. VAR(2) stays empty on success.
            CMyFormDlg form = start("<p>Hi</p>", 102, "CTRL(1);2;" + address + ";X-Form: 7;item=42;VAR(2)");
            tap(form);
            Projects.idleUntil(() -> web(form).getLastLoadDataWithBaseURL() != null);
            assertEquals("", form.formVariables[2]);
            assertEquals("<p>POST 7 item=42</p>", web(form).getLastLoadDataWithBaseURL().data);
            // The answer is shown with the request address as its base URL.
            assertEquals(address, web(form).getLastLoadDataWithBaseURL().baseUrl);
            // a view attached again (as a tab page is) posts again, on a worker: the UI thread goes on
            Object shown = web(form).getLastLoadDataWithBaseURL();
            gate = new CountDownLatch(1);
            WebPanel panel = (WebPanel) Projects.item(form, 1);
            // attachTo runs while the server is held by the gate. If the post blocked the UI
            // thread, countDown would come only after the 5 s wait, and the answer would start
            // with "late" and fail the check below.
            panel.attachTo((AbsoluteLayout) panel.getView().getParent(), 0, form, panel.getView());
            gate.countDown();
            Projects.idleUntil(() -> web(form).getLastLoadDataWithBaseURL() != shown);
            assertEquals("<p>POST 7 item=42</p>", web(form).getLastLoadDataWithBaseURL().data);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void anEmptyAddressIsRefused() throws Exception {
        // The address field is empty, so the error text goes to VAR(2), nothing new is loaded, and
        // the panel's value stays the URL it already had.
        CMyFormDlg form = start("<p>Hi</p>", 102, "CTRL(1);1;;;;VAR(2)");
        String before = web(form).getLastLoadedUrl();
        tap(form);
        assertEquals("No address specifyed!", form.formVariables[2]);
        assertEquals(before, web(form).getLastLoadedUrl());
        assertEquals(before, ((WebPanel) Projects.item(form, 1)).getValue());
    }

    @Test
    public void aDeleteRequestSendsItsBodyToALocalServer() throws Exception {
        HttpServer server = server();
        try {
            // This action takes the address, the body and the result place. No X-Form header is
            // sent, so the server echoes null.
            CMyFormDlg form = start("<p>Hi</p>", 108, address(server) + ";item=42;VAR(2)");
            tap(form);
            Projects.idleUntil(() -> !form.formVariables[2].equals(""));
            assertEquals("<p>DELETE null item=42</p>", form.formVariables[2]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fetchHtmlGetsThePageThroughThePanelsBridge() throws Exception {
        CMyFormDlg form = start("<p>Hi</p>", 101, "CTRL(1);VAR(2)");
        tapAndAnswer(form, () -> {
            // Returning false keeps idleUntil running the looper until the panel has asked the
            // page for its HTML through the bridge.
            if (!web(form).getLastLoadedUrl().startsWith("javascript:window.K__HtmlViewer__K.showHTML(")) return false;
            Object bridge = web(form).getJavascriptInterface("K__HtmlViewer__K");
            Method showHtml = bridge.getClass().getMethod("showHTML", String.class);
            // setAccessible lets the reflective call go through whatever the bridge class's access
            // is.
            showHtml.setAccessible(true);
            showHtml.invoke(bridge, "<html><body><p>Hi</p></body></html>");
            return true;
        }, 2);
        assertEquals("<html><body><p>Hi</p></body></html>", form.formVariables[2]);
        // a page that never answers gives "" after the wait, not the last page's HTML
        Projects.item(form, 2).getView().performClick();
        // VAR(2) still holds the earlier HTML here, so this waits until the unanswered fetch
        // clears it to "".
        Projects.idleUntil(() -> form.formVariables[2].equals(""));
        assertEquals("", form.formVariables[2]);
    }

    @Test
    public void followingALinkRaisesX21Once() throws Exception {
        // The X21 action 4 with 'VAR(1);VAR(1)s' appends "s" to VAR(1), so raising the event twice
        // would leave "ss".
        CMyFormDlg form = Projects.start(Projects.make(
                "Insert Into MFJAN Values (1, 480, 800, 0, 0)",
                Projects.control(1, 14, 0, 0, 400, 300, "<p>Hi</p>", "X21"),
                "Insert Into MFACT (ACTIDJ, ACTIDC, ACTEVN, ACTACT, ACTPAR, ACTORD, ACTIDA) Values (1, 1, 'X21', 4, 'VAR(1);VAR(1)s', 1, 1)"));
        WebView view = ((WebPanel) Projects.item(form, 1)).webView;
        // the WebView asks the client about the link, then starts loading it
        web(form).getWebViewClient().shouldOverrideUrlLoading(view, "file:///next.html");
        web(form).getWebViewClient().onPageStarted(view, "file:///next.html", null);
        ShadowLooper.idleMainLooper();
        assertEquals("s", form.formVariables[1]);
    }

    @Test
    @Config(shadows = Pages.class)
    public void javaScriptRunnerReturnsTheScriptsValueOrItsError() throws Exception {
        // The script's value goes to VAR(2) and any error goes to VAR(3).
        CMyFormDlg form = start("<p>Hi</p>", 107, "return 6*7;VAR(2);VAR(3)");
        tapAndAnswer(form, () -> {
            if (Pages.last == null || shadowOf(Pages.last).getLastLoadData() == null) return false;
            // The page is loaded as Base64 data, so it is decoded before its text is checked.
            String page = new String(Base64.decode(shadowOf(Pages.last).getLastLoadData().data, Base64.DEFAULT), "UTF-8");
            // The script body is wrapped in a function, and the value it returns is passed to the
            // returnResult method of the KJavaCallbackK bridge.
            assertTrue(page.contains("KJavaCallbackK.returnResult((function () {return 6*7})());"));
            ((JSReturn) shadowOf(Pages.last).getJavascriptInterface("KJavaCallbackK")).returnResult("42");
            return true;
        }, 2);
        assertEquals("42", form.formVariables[2]);
        assertEquals("", form.formVariables[3]);
        // a page that finishes without returning a value is an error
        Pages.last = null;
        tapAndAnswer(form, () -> {
            if (Pages.last == null || shadowOf(Pages.last).getLastLoadData() == null) return false;
            // The page finishes without returnResult ever being called.
            shadowOf(Pages.last).getWebViewClient().onPageFinished(Pages.last, "");
            return true;
        }, 3);
        assertTrue(form.formVariables[3].startsWith("Execution finished without any result!"));
    }

    /** Taps the button (its action waits on a worker); the UI thread runs until answer has answered the page, then until VAR(n) is set. */
    static void tapAndAnswer(CMyFormDlg form, Callable<Boolean> answer, int n) throws Exception {
        Projects.item(form, 2).getView().performClick();
        Projects.idleUntil(answer);
        // VAR(n) must already be empty before the tap, or this wait ends at once.
        Projects.idleUntil(() -> !form.formVariables[n].equals(""));
    }

    /** The web view as Robolectric has it, remembering the last one that loaded data. */
    @Implements(WebView.class)
    public static class Pages extends ShadowWebView {
        /**
         * Declared volatile so a write from any thread is seen when idleUntil polls it.
         */
        static volatile WebView last;
        @RealObject WebView real;

        @Implementation
        @Override
        protected void loadData(String data, String mimeType, String encoding) {
            // Calling super keeps ShadowWebView's record, so getLastLoadData works on the captured
            // view.
            super.loadData(data, mimeType, encoding);
            last = real;
        }
    }
}
