// Stand-in for a browser's request (CefRequest's constructor is package-private): a URL and headers that can be read back.
package org.cef.network;

import java.util.Map;
import java.util.TreeMap;

/**
 * Holds a URL, a method starting as GET and case-insensitive headers in memory for reading back.
 */
public class RecordingCefRequest extends CefRequest {
  private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private String url;
  private String method = "GET";

  public RecordingCefRequest(String url) {
    this.url = url;
  }

  @Override public void dispose() { }
  @Override public long getIdentifier() { return 0; }
  @Override public boolean isReadOnly() { return false; }
  @Override public String getURL() { return url; }
  @Override public void setURL(String url) { this.url = url; }
  @Override public String getMethod() { return method; }
  @Override public void setMethod(String method) { this.method = method; }
  /**
   * Referrer, post data, flags and first-party setters store nothing here, unlike JCEF, whose
   * getters return the values set.
   */
  @Override public void setReferrer(String url, ReferrerPolicy policy) { }
  @Override public String getReferrerURL() { return null; }
  @Override public ReferrerPolicy getReferrerPolicy() { return null; }
  @Override public CefPostData getPostData() { return null; }
  @Override public void setPostData(CefPostData postData) { }
  @Override public String getHeaderByName(String name) { return headers.get(name); }
  @Override public void setHeaderByName(String name, String value, boolean overwrite) {
    if (overwrite || !headers.containsKey(name)) headers.put(name, value);
  }
  @Override public void getHeaderMap(Map<String, String> into) { into.putAll(headers); }
  @Override public void setHeaderMap(Map<String, String> map) { headers.clear(); headers.putAll(map); }
  @Override public void set(String url, String method, CefPostData postData, Map<String, String> map) {
    this.url = url;
    this.method = method;
    setHeaderMap(map);
  }
  @Override public int getFlags() { return 0; }
  @Override public void setFlags(int flags) { }
  @Override public String getFirstPartyForCookies() { return null; }
  @Override public void setFirstPartyForCookies(String url) { }
  @Override public ResourceType getResourceType() { return null; }
  @Override public TransitionType getTransitionType() { return null; }
}
