// Stand-in for the image service the boilerplate module asks for its items' pictures (HTTPS on 443, thecatapi.com in stubs/hosts).
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;

import fi.iki.elonen.NanoHTTPD;

/**
 * Listens with the certificate of stubs/pictures-server.p12 (self-signed for thecatapi.com; the test JVM trusts it
 * through stubs/truststore.p12, named in the pom) and hands its requests to the API's routes: the images query is
 * answered here, the pictures are the API's images/. Both stores were made once with keytool:
 * -genkeypair -alias thecatapi.com -keyalg RSA -validity 36500 -dname CN=thecatapi.com -ext san=dns:thecatapi.com,
 * then -exportcert / -importcert of that certificate into the trust store; password "stubpass".
 */
class Pictures extends NanoHTTPD {
    static final int HTTPS_PORT = 443;
    private static final char[] PASSWORD = "stubpass".toCharArray();
    private static final String[] IMAGES = {"gallery_red.png", "gallery_green.png", "gallery_blue.png"};
    private final StubServer api;

    Pictures(StubServer api) throws IOException {
        super(HTTPS_PORT);
        this.api = api;
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "pictures-server.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, PASSWORD);
            makeSecure(makeSSLSocketFactory(keys, managers), null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        return api.serve(session);
    }

    /** An XML list of results_per_page &lt;url&gt; elements, each a placeholder image served here. */
    static Response images(IHTTPSession session) {
        int count = Integer.parseInt(session.getParms().get("results_per_page"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<images>\n");
        for (int i = 0; i < count; i++) {
            xml.append("<url>https://").append(session.getHeaders().get("host")).append("/images/").append(IMAGES[i % IMAGES.length]).append("</url>\n");
        }
        return newFixedLengthResponse(Response.Status.OK, "application/xml; charset=utf-8", xml.append("</images>\n").toString());
    }
}
