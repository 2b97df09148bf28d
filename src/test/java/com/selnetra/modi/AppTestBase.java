package com.selnetra.modi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;

/** Runs each test in the app under Robolectric, with the app's AsyncTasks run in line. */
@RunWith(AppRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /** The stand-in's TLS key, which the build makes for the registry's host names. */
    protected static final String KEYSTORE = "target/register.example.p12";
    protected final SharedPreferences prefs = app.getSharedPreferences("NarendraModi", 0);
    private HttpServer server;

    @Before
    public void runTasksInLine() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a server on loopback that answers every request with status and body; returns its port. */
    protected int serve(int port, int status, byte[] body) throws IOException {
        return serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), status, body);
    }

    /** The same over TLS, with the key in KEYSTORE. */
    protected int serveTls(int port, int status, byte[] body) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(BackendStub.tls(KEYSTORE, "registry".toCharArray())));
        return serve(https, status, body);
    }

    private int serve(HttpServer created, int status, byte[] body) {
        server = created;
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }
}
