package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the phone's HTTP stack under Volley's HurlStack (registered in
 * robolectric.properties): Android's HttpURLConnection sends PATCH, the JDK's refuses the method.
 * A PATCH request goes out as POST carrying X-HTTP-Method-Override: PATCH, with its body; the
 * stand-in servers read it as the PATCH it stands for. Every other method goes through unchanged.
 * Android's HttpURLConnection also percent-encodes the characters a URL can't carry raw (space,
 * quotes, angle brackets and the like, and non-ASCII) before it sends a request, where the JDK's
 * sends them as they are; each URL goes out encoded so, what is already encoded left as it is.
 */
@Implements(value = HurlStack.class, isInAndroidSdk = false)
public class ShadowHurlStack {

    @RealObject
    private HurlStack realStack;

    @Implementation
    protected void setConnectionParametersForRequest(HttpURLConnection connection, Request<?> request)
            throws IOException, AuthFailureError {
        if (request.getMethod() == Request.Method.PATCH) {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            reflector(HurlStackReflector.class, realStack).addBodyIfExists(connection, request);
        } else {
            reflector(HurlStackReflector.class, realStack).setConnectionParametersForRequest(connection, request);
        }
    }

    @Implementation
    protected HttpURLConnection createConnection(URL url) throws IOException {
        StringBuilder sent = new StringBuilder();
        for (byte b : url.toString().getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= ' ' || c >= 0x7f || "\"'<>\\^`{|}".indexOf(c) >= 0) {
                sent.append(String.format("%%%02X", c));
            } else {
                sent.append((char) c);
            }
        }
        return reflector(HurlStackReflector.class, realStack).createConnection(new URL(sent.toString()));
    }

    @ForType(HurlStack.class)
    interface HurlStackReflector {
        @Direct
        HttpURLConnection createConnection(URL url);

        @Direct
        void setConnectionParametersForRequest(HttpURLConnection connection, Request<?> request);

        void addBodyIfExists(HttpURLConnection connection, Request<?> request);
    }
}
