// Stand-in for kSOAP2, which is not served here: POSTs an envelope over HttpURLConnection.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AndroidHttpTransport {

    private final String url;
    /** Kept for callers; this client keeps no dumps of its requests. */
    public boolean debug;

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    /** Sends the envelope's request and reads the reply into it; an HTTP error or a fault throws. */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(envelope.write().getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            InputStream error = connection.getErrorStream();
            throw new IOException("HTTP " + code + (error == null ? "" : ": " + new String(error.readAllBytes(), StandardCharsets.UTF_8)));
        }
        try (InputStream in = connection.getInputStream()) {
            envelope.parse(in);
        }
    }
}
