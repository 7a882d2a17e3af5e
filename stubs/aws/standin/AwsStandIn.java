// Stand-in for AWS, for runs and tests on this machine: one small HTTPS server that plays Amazon
// Cognito's sign-in (a plain stand-in: it hands out made-up identities and keys, and checks none)
// and replaces S3 (it stores the body of each PUT, the one request the app sends it, at
// <dir>/<bucket>/<key>). The hosts file and the keystore beside it point the real AWS SDK here.
// Run it alone from the project's root: java stubs/aws/standin/AwsStandIn.java <dir>
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AwsStandIn {

    private static final char[] PASSWORD = "standin".toCharArray();
    private static final Pattern IDENTITY_ID = Pattern.compile("\"IdentityId\"\\s*:\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "s3-store"));
    }

    /** Serves HTTPS on port 443 of the loopback address, storing S3 objects under dir. */
    public static HttpsServer start(File dir) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/aws/standin.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Every request without X-Amz-Target is stored as an object, whatever its method, and
        // answered 200 with no ETag, unlike S3.
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            byte[] answer = new byte[0];
            if (target != null) {
                answer = cognito(target, new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
            } else {
                File object = new File(dir, exchange.getRequestURI().getPath());
                object.getParentFile().mkdirs();
                Files.write(object.toPath(), body);
            }
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Answers GetId with a new identity, and GetCredentialsForIdentity with new keys for it. */
    private static String cognito(String target, String request) {
        if (target.endsWith(".GetId")) {
            return "{\"IdentityId\":\"eu-west-1:" + UUID.randomUUID() + "\"}";
        }
        Matcher identityId = IDENTITY_ID.matcher(request);
        identityId.find();
        // Any other target is answered as GetCredentialsForIdentity. The keys expire one hour
        // later, given in epoch seconds.
        return "{\"IdentityId\":\"" + identityId.group(1) + "\",\"Credentials\":{"
                + "\"AccessKeyId\":\"" + UUID.randomUUID() + "\","
                + "\"SecretKey\":\"" + UUID.randomUUID() + "\","
                + "\"SessionToken\":\"" + UUID.randomUUID() + "\","
                + "\"Expiration\":" + (System.currentTimeMillis() / 1000 + 3600) + "}}";
    }
}
