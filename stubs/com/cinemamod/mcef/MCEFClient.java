// Stand-in for MCEF's client: keeps the load and request handlers, and lets a caller play the
// browser's part (a page finishing its load, a navigation).
package com.cinemamod.mcef;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.cef.browser.CefFrame;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandler;
import org.cef.network.CefRequest;
import org.cef.network.RecordingCefRequest;

public class MCEFClient {
  private final List<CefLoadHandler> loadHandlers = new ArrayList<>();
  private final Handle handle = new Handle();

  public void addLoadHandler(CefLoadHandler handler) {
    loadHandlers.add(handler);
  }

  public Handle getHandle() {
    return handle;
  }

  /** The page in the main frame, or in a sub-frame, has finished loading. */
  public void finishLoad(boolean mainFrame) {
    for (CefLoadHandler handler : List.copyOf(loadHandlers)) {
      // The browser argument is null here, where CEF passes the browser that loaded.
      handler.onLoadEnd(null, frame(mainFrame), 200);
      handler.onLoadingStateChange(null, false, false, false);
    }
  }

  /** The browser navigates to the URL: the request handler sees the request first, and unless it cancels, the browser goes there. */
  public CefRequest navigate(MCEFBrowser browser, String url) {
    CefRequest request = new RecordingCefRequest(url);
    if (handle.requestHandler == null || !handle.requestHandler.onBeforeBrowse(null, frame(true), request, true, false)) {
      browser.loadURL(url);
    }
    return request;
  }

  /**
   * Any call but isMain gives null, unlike a real CEF frame.
   */
  private static CefFrame frame(boolean main) {
    return (CefFrame) Proxy.newProxyInstance(CefFrame.class.getClassLoader(), new Class<?>[] {CefFrame.class},
        (proxy, method, args) -> method.getName().equals("isMain") ? main : null);
  }

  public final class Handle {
    private CefRequestHandler requestHandler;

    public Handle addRequestHandler(CefRequestHandler handler) {
      requestHandler = handler;
      return this;
    }

    public void removeLoadHandler() {
      loadHandlers.clear();
    }

    public void removeRequestHandler() {
      requestHandler = null;
    }
  }
}
