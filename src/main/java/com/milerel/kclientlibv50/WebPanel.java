/*
 * Wraps an Android WebView as a form control that keeps its geometry per layout index in rects and
 * remembers the last address, request type, headers and POST body, so attachTo can replay that
 * request whenever a view is created or reused. Work on the view is posted through
 * CUtil.runOnUiThread with owner.uiHandler, and errors come back to callers as exception text,
 * with "" meaning no error or no view. Script results and page HTML return through a JavaScript
 * interface named K__HtmlViewer__K, which sets shared static flags that the calling side waits on.
 * WebViewClient callbacks keep url current and raise X21 (start), X23 (finish) and X22 (error) on
 * the owning form when the matching notify flag is set. Most methods return early while webView is
 * null, that is, before attachTo or after detach.
 */
package com.milerel.kclientlibv50;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebPanel extends FormControl2
{
  /**
   * Read by getValue and compared with equalsIgnoreCase and length() in the client callbacks and
   * attachTo, so it must stay a string.
   */
  String url = "";  // don't use null
  /**
   * -1 means a plain loadUrl on replay, 2 a POST through loadRequest on a worker, and any other
   * value loadRequest on the current thread; it drops back to -1 once navigation reaches a
   * different URL.
   */
  int loadType = -1;
  /**
   * CRLF-separated "Name: value" lines, parsed in loadRequest.
   */
  String headers = "";
  HttpEntity postBody = null;

  /**
   * All three start on; setEventFlags clears them and turns back on only those it names.
   */
  boolean notifyStart = true;
  boolean notifyError = true;
  boolean notifyFinish = true;

  public LockableWebView webView = null;

  private String html = "";  // text returned from showHTML()

  /**
   * Static, so every WebPanel shares these flags; each is cleared before a request and set to 1 by
   * JsBridge when the page answers.
   */
  private static AtomicInteger htmlReady = new AtomicInteger(0);
  private static AtomicInteger stringReady = new AtomicInteger(0);

  private String returnedString = "";

  boolean ignoreSslErrors = false;

  /**
   * Methods called from page script on the WebView's JavaScript thread; they store the answer
   * first and then raise the flag, so a poller that sees 1 also sees the text.
   */
  private class JsBridge
  {
    @JavascriptInterface
    public void showHTML(String sHTML)
    {
      html = sHTML;
      htmlReady.set(1);
    }

    @JavascriptInterface
    public void returnString(String sStr)
    {
      returnedString = sStr;
      stringReady.set(1);
    }

    /**
     * The context is not kept.
     */
    private JsBridge(Context context)
    {
    }
  }


  /**
   * Empty means not computed yet; once set, the same path is reused until the object is discarded.
   */
  String tempFilePath = "";

  void deleteTempFile()
  {
    (new File(getTempFilePath())).delete();
  }

  /**
   * Example: formId 3 and ordinal 5 without a session give the data folder path followed by
   * K_WEB_K_3_5_TMP.html; with a session the current millisecond count is inserted before _TMP, so
   * panels of different sessions get distinct files.
   */
  String getTempFilePath()
  {
    if( tempFilePath.equals("") )
    {
      if( AppSettings.session == null )
      {
        tempFilePath = CUtil.BuildPath(CDadosCarregados.dataFolder, false)+"K_WEB_K_"+CUtil.intToString(owner.formId)+"_"+CUtil.intToString(ordinal)+"_TMP.html";
      }
      else
      {
        tempFilePath = CUtil.BuildPath(CDadosCarregados.dataFolder, false)+"K_WEB_K_"+CUtil.intToString(owner.formId)+"_"+CUtil.intToString(ordinal)+"_"+CUtil.intToString(CUtil.CurrentTimeMillis())+"_TMP.html";
        CUtil.Sleep(1);  // delay next use of CurrentTimeMillis() to ensure unique values
      }
    }

    return tempFilePath;
  }


  /**
   * Returns exception text or ""; the script's own value goes into callback.value. With a callback
   * on API 19 and up, the caller blocks until the ValueCallback fires. Without a callback, the
   * script is only started.
   */
  String evaluateJavascript(final String script, final StringHolder callback)
  {
    if( webView == null ) return "";

    final StringHolder result = new StringHolder("");

    final Object lock = new Object();
    final AtomicBoolean done = new AtomicBoolean(false);

    if( callback != null ) { callback.value = ""; done.set(false); }

    CUtil.runOnUiThread(true,owner.uiHandler,new UiAction() {
      public void run()
      {
        try
        {
          if( Build.VERSION.SDK_INT >= 19 )
          {
            if( callback == null )
            {
              webView.evaluateJavascript(script, null);
            }
            else
            {
              webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                  if (value != null)
                  {
                    // evaluateJavascript hands string results back JSON-quoted, so the outer
                    // quotes are stripped here; escapes inside the string stay as they are.
                    if( value.startsWith("\"") && value.endsWith("\"") )
                      callback.value = CUtil.Mid(value,1,value.length()-2);
                    else
                    callback.value = value;
                  }

                  // done is set before notify, and the waiter rechecks it, so a notify that lands
                  // before wait() begins is not lost.
                  done.set(true);
                  synchronized (lock) { lock.notify(); }
                }
                });
            }
          }
          else
          { // older API: return the value through the JavaScript interface

            if( callback == null )
              webView.loadUrl("javascript:" + script);
            else
            {
              stringReady.set(0);
              String quot = "\"";
              // The script is passed to eval as a string literal; if it contains a double quote,
              // single quotes delimit it instead, e.g. a+"x" becomes eval('a+"x"').
              if( script.indexOf('\"') >= 0 ) quot = "'";
              webView.loadUrl("javascript:window.K__HtmlViewer__K.returnString(eval("+quot+script+quot+"));");
              // Polls up to 10 times at 250 ms, 2.5 s in all; with no answer, callback.value keeps
              // the "" set at the start.
              for( int i = 0; i < 10; i++ )
              {
                if( stringReady.get() != 0 ) break;
                CUtil.Sleep(250);
              }

              if( stringReady.get() != 0 ) callback.value = returnedString;
            }
          }
        }
        catch(Exception e)
        {
          result.value = CUtil.getExceptionMessage(e);

          // Wakes the waiting caller so an exception cannot leave it blocked.
          if( callback != null )
          {
            done.set(true);
            synchronized (lock) { lock.notify(); }
          }
        }
      }
    });

    // Only the API 19 path with a callback answers asynchronously; the older path fills
    // callback.value inside the UI action.
    if( Build.VERSION.SDK_INT >= 19 && callback != null )
    {
      while( done.get() == false )
      {
        synchronized (lock)
        {
          try
          {
            // The 500 ms limit makes the loop recheck done even without a notify.
            lock.wait(500);
          }
          catch(Exception e)
          {
          }
        }
      }
    }

    return result.value;
  }


  String fetchHtml()
  {
    if( webView == null ) return "";

    // Cleared before the script runs so an earlier answer is not taken for this one.
    htmlReady.set(0);

    CUtil.runOnUiThread(true,owner.uiHandler,new UiAction() {
      public void run()
      {
        // Only the inner HTML of the first html element is sent, so the result holds just the
        // <html> wrapper and its contents.
        webView.loadUrl("javascript:window.K__HtmlViewer__K.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
      }
    });

    // as for returnString, a page that does not answer (no html element, a failing script, no
    // page loaded) is waited for 2.5 s and gives ""
    for( int i = 0; i < 10 && htmlReady.get() == 0; i++ ) CUtil.Sleep(250);

    return htmlReady.get() != 0 ? html : "";
  }


  /**
   * Stores the request before checking webView, so a call made before attachTo is replayed there.
   * Type 2 posts the body with HttpClient and shows the answer; other types load the address with
   * optional headers.
   */
  String loadRequest(final int type, String address, final String requestHeaders, final HttpEntity body)
  {
    // Nothing is stored, and the message is returned as the error text.
    if( address.length() == 0 ) return "No address specifyed!";

    if( !address.contains("://") ) address = "http://"+address;

    loadType = type;
    url = address;
    headers = requestHeaders;
    postBody = body;

    if( webView == null ) return "";

    final String target = address;

    final StringHolder result = new StringHolder("");

    UiAction load = new UiAction() {
      public void run()
      {
        if( type == 2 )
        {
          try
          {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(new URI(target));
            httpPost.setEntity(body);

            // Each CRLF line is split at its first colon and both sides are trimmed, e.g. "Accept:
            // text/html" gives Accept and text/html; lines with no colon or a leading colon are
            // skipped.
            CMyToken mt = new CMyToken(requestHeaders,"\r\n");
            while( mt.HasTokens() )
            {
              String head = mt.GetNextToken();

              int at = head.indexOf(':');
              if( at <= 0 ) continue;

              String tag = CUtil.Left(head,at).trim();
              String value = CUtil.mid(head,at+1).trim();
              httpPost.addHeader(tag,value);
            }

            HttpResponse response = httpClient.execute(httpPost);

            BasicResponseHandler responseHandler = new BasicResponseHandler();
            // BasicResponseHandler throws for status codes of 300 and above, so such answers end
            // up as exception text in result instead of being shown.
            final String s = responseHandler.handleResponse(response);

            CUtil.runOnUiThread(true,owner.uiHandler,new UiAction() {
              public void run()
              {
                // The posted address is the base URL, so relative links in the answer resolve
                // against it.
                webView.loadDataWithBaseURL(target, s, "text/html", "utf-8", null);
              }
            });

          }
          catch( Exception e )
          {
            result.value = CUtil.getExceptionMessage(e);
          }
        }
        else
        if( requestHeaders.length() == 0 )
          webView.loadUrl(target);    // no headers to be set
        else
        {
          // set headers
          HashMap<String,String> map = new HashMap<String,String>();

          // Same line parsing as the POST branch, but a HashMap keeps only the last value of a
          // repeated header name, while addHeader sends each one.
          CMyToken mt = new CMyToken(requestHeaders,"\r\n");
          while( mt.HasTokens() )
          {
            String head = mt.GetNextToken();

            int at = head.indexOf(':');
            if( at <= 0 ) continue;

            String tag = CUtil.Left(head,at).trim();
            String value = CUtil.mid(head,at+1).trim();
            map.put(tag,value);
          }

          try
          {
            webView.loadUrl(target,map);
          }
          catch( Exception e )
          {
            result.value = CUtil.getExceptionMessage(e);
          }
        }
      }
    };

    // a POST runs on the calling thread (Android refuses the network on the UI thread); the
    // page it answers is shown on the UI thread
    if( type == 2 ) load.run(); else CUtil.runOnUiThread(true,owner.uiHandler,load);

    return result.value;
  }


  /**
   * goBack, goForward, reloadPage and stopPage share one pattern: the call runs on the UI thread
   * and any exception text is returned.
   */
  String goBack()
  {
    if( webView == null ) return "";

    final StringHolder result = new StringHolder("");

    CUtil.runOnUiThread(true,owner.uiHandler, new UiAction() {
      public void run()
      {
        try
        {
          webView.goBack();
        }
        catch( Exception e )
        {
          result.value = CUtil.getExceptionMessage(e);
        }
      }
    });

    return result.value;
  }


  String goForward()
  {
    if( webView == null ) return "";

    final StringHolder result = new StringHolder("");

    CUtil.runOnUiThread(true,owner.uiHandler, new UiAction() {
      public void run()
      {
        try
        {
          webView.goForward();
        }
        catch( Exception e )
        {
          result.value = CUtil.getExceptionMessage(e);
        }
      }
    });

    return result.value;
  }


  String reloadPage()
  {
    if( webView == null ) return "";

    final StringHolder result = new StringHolder("");

    CUtil.runOnUiThread(true,owner.uiHandler, new UiAction() {
      public void run()
      {
        try
        {
          webView.reload();
        }
        catch( Exception e )
        {
          result.value = CUtil.getExceptionMessage(e);
        }
      }
    });

    return result.value;
  }

  String stopPage()
  {
    if( webView == null ) return "";

    final StringHolder result = new StringHolder("");

    CUtil.runOnUiThread(true,owner.uiHandler, new UiAction() {
      public void run()
      {
        try
        {
          webView.stopLoading();
        }
        catch( Exception e )
        {
          result.value = CUtil.getExceptionMessage(e);
        }
      }
    });

    return result.value;
  }

  /**
   * Two rects, one for each value of owner.layoutIndex.
   */
  public WebPanel()
  {
    typeCode = 14;
    layer = 0;
    rects = new BoxRect[2];
    rects[0] = new BoxRect();
    rects[1] = new BoxRect();

    caption = "";
  }


  @Override
  public void setHeight(int value)
  {
    // In layout 1 with layoutMode 2 the value is scaled before it is stored; convertCoordinates
    // takes 1 for horizontal values and 2 for vertical ones, throughout this class.
    if( owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2 ) value = owner.scaleHeightValue(value);
    rects[owner.layoutIndex].setHeight(value);

    if( webView == null ) return;

    // The cast holds because attachTo adds the view with AbsoluteLayout parameters.
    AbsoluteLayout.LayoutParams  params = (AbsoluteLayout.LayoutParams )webView.getLayoutParams();
    params.height = owner.convertCoordinates(value, 2);
    webView.setLayoutParams(params);
  }


  @Override
  public void setAlignment(Alignment a)
  {
    // Only stored; the web view does not use it.
    anchorPosition = a;
  }


  @Override
  public void setForeColor(String s)
  {
    foreColor = s;
  }


  @Override
  public void setValue(String s)
  {
    // Also resets the replay state so attachTo reloads this address with a plain GET; an empty
    // string is stored but nothing is loaded.
    tag = s;

    url = s;
    loadType = -1;
    postBody = null;

    if (webView == null) return;
    CUtil.runOnUiThread(true,owner.uiHandler,new UiAction() {
      @Override
      public void run() {
        if( s.length() != 0 ) webView.loadUrl(s);
      }
    });
  }

  @Override
  public void setWidth(int value)
  {
    if( owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2 ) value = owner.scaleWidthValue(value);
    rects[owner.layoutIndex].setWidth(value);

    if( webView == null ) return;

    AbsoluteLayout.LayoutParams  params = (AbsoluteLayout.LayoutParams )webView.getLayoutParams();
    params.width = owner.convertCoordinates(value, 1);
    webView.setLayoutParams(params);
  }


  @Override
  public void setX(int value)
  {
    if( owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2 ) value = owner.scaleWidthValue(value);
    rects[owner.layoutIndex].setX(value);

    if( webView == null ) return;

    AbsoluteLayout.LayoutParams  params = (AbsoluteLayout.LayoutParams )webView.getLayoutParams();
    params.x = owner.convertCoordinates(value, 1);
    webView.setLayoutParams(params);
  }


  @Override
  public void setY(int value)
  {
    if( owner.layoutIndex == 1 && CDadosCarregados.layoutMode == 2 ) value = owner.scaleHeightValue(value);
    rects[owner.layoutIndex].setY(value);

    if( webView == null ) return;

    AbsoluteLayout.LayoutParams  params = (AbsoluteLayout.LayoutParams )webView.getLayoutParams();
    params.y = owner.convertCoordinates(value, 2);
    webView.setLayoutParams(params);
  }


  @Override
  public void setViewShown(boolean value)
  {
    if( webView == null ) return;

    // INVISIBLE keeps the view's space in the layout, unlike GONE.
    webView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
  }


  @Override
  public void setEventFlags(String s)
  {
    // Example: "x21" and "X23" joined by the token separator turn start and finish on and error
    // off; matching ignores case, unknown tokens are skipped, and "" turns all three off.
    notifyStart = false;
    notifyError = false;
    notifyFinish = false;

    if( s.equals("") ) return;

    CMyToken mt = new CMyToken(s,CDadosCarregados.tokenSeparator);
    while( mt.HasTokens() )
    {
      String op = mt.GetNextToken();
      if( op.equalsIgnoreCase("X21") )
        notifyStart = true;
      else
      if( op.equalsIgnoreCase("X22") )
        notifyError = true;
      else
      if( op.equalsIgnoreCase("X23") )
        notifyFinish = true;
    }
  }


  public void setViewId(int id)
  {
    viewId = id;
    // Needs webView; attachTo calls this only after creating the view.
    webView.setId(id);
  }


  /**
   * With no view supplied, a new one is built with the bridge, chrome client and autoplay setting,
   * and added to layout; a supplied view only has its client, settings and layout parameters
   * reapplied.
   */
  @Override
  public boolean attachTo(AbsoluteLayout layout, int id, final Context context, View theView)
  {
    // set and verify webView parameters

    if( theView == null )
    {
      webView = new LockableWebView(context);
      // The injected scripts in evaluateJavascript and fetchHtml call this name.
      webView.addJavascriptInterface(new JsBridge(context),"K__HtmlViewer__K");

      webView.setWebChromeClient(new WebChromeClient()
      {
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams)
        {
          // onShowFileChooser exists only from API 21; the callback is left on owner for the
          // activity result with request code 17.
          if( Build.VERSION.SDK_INT >= 21 )
          {
            try
            {
              Intent pickIntent;
              if( fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_SAVE )
                pickIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
              else
                pickIntent = new Intent(Intent.ACTION_GET_CONTENT);

              pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
              pickIntent.setType("*/*");
              owner.fileChooserCallback = filePathCallback;
              owner.startActivityForResult(pickIntent, 17);

              return true;
            }
            catch(Exception e)
            {
            }
          }

          // Returning false tells the WebView no chooser was shown, and the stale callback is
          // cleared.
          owner.fileChooserCallback = null;
          return false;
        }


        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(context, CDadosCarregados.dialogTheme);
          builder.setTitle(CDadosCarregados.appTitle);
          builder.setMessage("Allow access to use your Current Location?")
            .setCancelable(false)
            .setPositiveButton(android.R.string.yes,
              new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int id)
              {
                // Grants access and asks the WebView to remember it; the negative button denies
                // without remembering.
                callback.invoke(origin, true, true);
              }
            })
            .setNegativeButton(android.R.string.no,
              new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int id)
                {
                  callback.invoke(origin, false, false);
                }
              });

          AlertDialog alertDialog = builder.create();
          alertDialog.show();
        }
      });

      // Lets pages start media without a tap.
      webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }
    else
      webView = (LockableWebView)theView;

    // Set in both branches; each callback resets loadType and postBody when the URL differs from
    // url, so a later replay does not re-post a body to a page reached by navigation.
    webView.setWebViewClient(new WebViewClient()
    {
      public boolean shouldOverrideUrlLoading(WebView view, String sUrl)
      {
        if( !url.equalsIgnoreCase(sUrl) )
        {
          loadType = -1;
          postBody = null;
        }

        url = sUrl;

        // X21 is raised by onPageStarted, which follows for the link
        return false;  // perform the url load within the webview
      }

      public void onPageStarted(WebView view, String sUrl, Bitmap favicon)
      {
        if( !url.equalsIgnoreCase(sUrl) )
        {
          loadType = -1;
          postBody = null;
        }

        url = sUrl;

        if( notifyStart )
        {
          // The Handler is bound to the thread running the callback, which the dispatcher then
          // uses.
          ActionDialog dispatcher = new ActionDialog(new Handler(), owner);
          dispatcher.runEvent(owner.formId,ordinal,"X21");
        }
      }

      public void onPageFinished(WebView view, String sUrl)
      {
        if( !url.equalsIgnoreCase(sUrl) )
        {
          loadType = -1;
          postBody = null;
        }

        url = sUrl;

        if( notifyFinish )
        {
          ActionDialog dispatcher = new ActionDialog(new Handler(), owner);
          dispatcher.runEvent(owner.formId,ordinal,"X23");
        }
      }

      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
      {
        if( !url.equalsIgnoreCase(failingUrl) )
        {
          loadType = -1;
          postBody = null;
        }

        url = failingUrl;

        if( notifyError )
        {
          ActionDialog dispatcher = new ActionDialog(new Handler(), owner);
          dispatcher.runEvent(owner.formId,ordinal,"X22");
        }
      }

      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
      {
        // Otherwise the default handler runs, which cancels the load.
        if( ignoreSslErrors )
          handler.proceed();
        else
          super.onReceivedSslError(view,handler,error);
      }
    });

    webView.setFocusable(true);
    webView.setFocusableInTouchMode(true);
    // Needed for the injected scripts and the bridge.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setBuiltInZoomControls(true);


    // copy common properties

    setVisible(visible);
    // Reapplies properties stored while no view existed; refresh here does nothing.
    setEditable(enabled);
    setForeColor(foreColor);
    setBackColor(backColor);
    setOpacity(opacity);
    refresh();
    setBorderStyle(borderStyle);

    // Replays the remembered request into the new or reused view.
    if( url.length() != 0 )
      if( loadType < 0 )
        webView.loadUrl(url);
      else
      if( loadType == 2 )
      { // a POST runs on a worker: Android refuses the network on the UI thread
        new Thread(new Runnable() { public void run() { loadRequest(2, url, headers, postBody); } }).start();
      }
      else
        loadRequest(loadType, url, headers, postBody);


    // make display element visible

    if( theView == null )
    {
      // The id is set before addView, and the initial geometry comes from the current layout's
      // rect.
      setViewId(id);
      layout.addView(getView(), id, new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1), owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1), owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2)));
    }
    else
    {
      AbsoluteLayout.LayoutParams  params = (AbsoluteLayout.LayoutParams )webView.getLayoutParams();
      params.x = owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1);
      params.y = owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2);
      params.width = owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1);
      params.height = owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2);
      webView.setLayoutParams(params);
    }

    return true;
  }

  @Override
  public int getItemCount()
  {
    // A web panel has no list items.
    return 0;
  }

  @Override
  public void refresh()
  {
  }

  @Override
  public boolean detach()
  {
    // Dropping the client stops further X21, X22 and X23 events; url and rects stay, so a later
    // attachTo reloads the same page.
    webView.stopLoading();
    webView.setWebViewClient(null);
    webView = null;

    return true;
  }

  @Override
  public String getShownText()
  {
    return shownText;
  }

  @Override
  public int getHeight()
  {
    return rects[owner.layoutIndex].getHeight();
  }

  @Override
  public View getView()
  {
    return webView;
  }

  @Override
  public String getValue()
  {
    return url;
  }

  @Override
  public int getWidth()
  {
    return rects[owner.layoutIndex].getWidth();
  }

  @Override
  public int getX()
  {
    return rects[owner.layoutIndex].getX();
  }

  @Override
  public int getY()
  {
    return rects[owner.layoutIndex].getY();
  }

  @Override
  public void reset()
  {
    if( webView == null ) return;

    refresh();

    // Rebuilds the parameters from the stored rect, discarding any geometry set on the view
    // directly.
    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(owner.convertCoordinates(rects[owner.layoutIndex].getWidth(), 1), owner.convertCoordinates(rects[owner.layoutIndex].getHeight(), 2), owner.convertCoordinates(rects[owner.layoutIndex].getX(), 1), owner.convertCoordinates(rects[owner.layoutIndex].getY(), 2));
    webView.setLayoutParams(params);
  }


  @Override
  public void setBackColor(String s)
  {
    backColor = s;
    if( webView != null ) webView.setBackgroundColor(CUtil.parseColor(s, owner.tablePrefix));
  }


  @Override
  public void setBorderStyle(BorderStyle style)
  {
    borderStyle = style;

    if( webView != null )
    {
      // Only STANDARD draws the border; invalidate repaints with the new setting.
      webView.drawBorder = (style == BorderStyle.STANDARD);
      webView.invalidate();
    }
  }


  @Override
  public void setText(String s)
  {
    shownText = s;

    // The cached path is reused, and RandomAccessFile does not truncate, so removing the old file
    // first keeps bytes of a longer earlier text from staying at its end; empty text only deletes.
    deleteTempFile();

    if( !shownText.equals("") )
    {
      String target = getTempFilePath();

      RandomAccessFile file = null;
      try
      {
        // write the text to a temp file and have the web view load it

        file = new RandomAccessFile(target, "rws");

        byte b[] = CUtil.stringToBytes(s);
        file.write(b);

        file.close();

        setValue("file://"+target);
      }
      catch(Exception e)
      {
      }

      try
      {
        // Covers the path where write threw; a second close after success has no effect.
        if( file != null ) file.close();
      }
      catch(Exception e)
      {
      }
    }
  }


  @Override
  public void setEditable(boolean state)
  {
    enabled = state;

    if( webView != null )
    {
      webView.setEnabled(state);
      webView.setClickable(state);
      webView.setLongClickable(state);
      // touchEnabled lets LockableWebView block touches as well as clicks when disabled.
      webView.touchEnabled = enabled;
    }
  }


  @Override
  public void requestFocus()
  {
    if( webView != null ) webView.requestFocus();
  }
}
