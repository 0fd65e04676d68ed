/*
 * Sends an Apache HttpClient request with the DELETE method, whose entity-enclosing base lets it
 * carry a request body.
 */
package com.milerel.kclientlibv50;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpDeleteRequest extends HttpEntityEnclosingRequestBase
{
  public HttpDeleteRequest(final String uri) {
    super();
    setURI(URI.create(uri));
  }

  public HttpDeleteRequest() {
    super();
  }

  public String getMethod()
  {
    return "DELETE";
  }

}
