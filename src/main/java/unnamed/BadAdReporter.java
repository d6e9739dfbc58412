/*
 * Sends a report in the background. run wraps the stored adJson in a JSON object under the key
 * debugHeader, posts it to a URL read through com.google.ads.am, and catches IOException instead
 * of throwing it. The context is used only as an argument to AdUtil.a, along with the connection.
 * The class implements Runnable so the work can be handed to a thread or executor.
 */
package unnamed;

import android.content.Context;

import com.google.ads.util.AdUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class BadAdReporter implements Runnable {
  private Context context;
  private String adJson;
  
  public static final class DebugPayload {
    private final String header;
    
    public DebugPayload(String header) {
      this.header = header;
    }
    
    public JSONObject toJson() {
      JSONObject json = new JSONObject();
      // If put throws, the object is returned without the key, so the request still goes out with
      // an empty body.
      try {
        json.put("debugHeader", header);
      } catch (JSONException e) {
        com.google.ads.util.c.d();
      }
      return json;
    }
  }

  public BadAdReporter(String adJson, Context context) {
    this.adJson = adJson;
    this.context = context;
  }

  /**
   * Posts the debug header as JSON to the bad-ad reporting endpoint.
   */
  @Override
  public final void run() {
    String urlString =
        com.google.ads.am.a().b.a().h.a();

    try {
      HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
      conn.setDoOutput(true);
      conn.setInstanceFollowRedirects(true);
      AdUtil.a(conn, context);
      conn.setRequestProperty("Accept", "application/json");
      conn.setRequestProperty("Content-Type", "application/json");
      byte[] byteArray = new DebugPayload(adJson).toJson().toString().getBytes();
      // The fixed length must equal the bytes written below, so it is taken from the same array.
      conn.setFixedLengthStreamingMode(byteArray.length);
      try {
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(conn.getOutputStream());
        bufferedOutputStream.write(byteArray);
        bufferedOutputStream.close();
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
          String message = "Got error response from BadAd backend: " + conn.getResponseMessage();
          com.google.ads.util.c.c();
        }
      } finally {
        // This runs even when writing the body or reading the response code throws, so the
        // connection is released before the outer catch handles the IOException.
        conn.disconnect();
      }
    } catch (IOException e) {
      com.google.ads.util.c.d();
    }
  }
}
