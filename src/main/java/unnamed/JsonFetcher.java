/*
 * Fetches a URL with a blocking HTTP GET in the constructor and keeps the response body as text,
 * which parseJson then turns into a JSONObject. A failure or a status other than 200 leaves the
 * text as "". parseJson returns null whenever the text is not a valid JSON object.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonFetcher {
    private String content = "";
    private InputStream stream = null;

    public JsonFetcher(String url) {
        DefaultHttpClient client = null;
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Waits up to 20 seconds to connect and 15 seconds between reads from the socket.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
            client = new DefaultHttpClient(httpParameters);
            HttpResponse response = client.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                this.stream = response.getEntity().getContent();
                // Decodes the body as UTF-8 through an 8192-character buffer. readLine drops line
                // endings and each line gets "\n" back, so a body with "\r\n" comes out with "\n"
                // only.
                BufferedReader reader = new BufferedReader(new InputStreamReader(this.stream, "UTF-8"), 8192);
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line != null) {
                        sb.append(line + "\n");
                    } else {
                        this.stream.close();
                        this.content = sb.toString();
                        // This return inside try still runs the finally block.
                        return;
                    }
                }
            }
        } catch (UnsupportedEncodingException ioex) {
            ioex.printStackTrace();
        } catch (ClientProtocolException ioex2) {
            ioex2.printStackTrace();
        } catch (IOException ioex3) {
            ioex3.printStackTrace();
        } finally {
            // Releases the response stream and the connection on every path.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Parses the stored text anew on each call; a JSONException is printed and null is returned.
     */
    public final JSONObject parseJson() {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(this.content);
        } catch (JSONException ioex) {
            ioex.printStackTrace();
        }
        return jObj;
    }
}
