/*
 * Runs the file downloader end to end against a local JDK HTTP server, with one path answering 200
 * and another answering 404 with the same body. The libGDX globals are set by hand first. Gdx.app
 * is a proxy that runs posted runnables at once and reports Android as its type, and Gdx.net is
 * the Android net backend, so downloads complete with no game loop running. Results arrive on
 * another thread, so the callback puts them into a blocking queue and the test polls it with a
 * timeout.
 */
package com.dradario.core.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.dradario.core.cache.DefaultFontCache;
import com.dradario.core.cache.DiskCache;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloaderTest {
    /**
     * Gives each test a fresh directory for the disk cache, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDownloadedIconIsStoredInTheDiskCacheAndAnErrorAnswerIsNot() throws Exception {
        // The bytes are encoded once and used both as the response body and as the expected file
        // content.
        byte[] icon = "icon bytes".getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back when the URLs are built; a
        // backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            // The body length is sent as the content length, so the client reads exactly these
            // bytes.
            exchange.sendResponseHeaders(200, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        });
        server.createContext("/gone.png", exchange -> {
            // The 404 still carries a body, so the test can show that an error answer is not
            // cached even though bytes arrive.
            exchange.sendResponseHeaders(404, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        });
        // The server must be running before any download; the finally block stops it.
        server.start();
        // the render thread's part: posted runnables run at once
        Gdx.app = (com.badlogic.gdx.Application) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{com.badlogic.gdx.Application.class}, (proxy, method, args) -> {
                    // Posted runnables run on the calling thread, which stands in for the render
                    // thread.
                    if (method.getName().equals("postRunnable")) ((Runnable) args[0]).run();
                    // Every other method returns null, so only methods with void or object return
                    // types may be called on this proxy.
                    return method.getName().equals("getType") ? ApplicationType.Android : null;
                });
        Gdx.net = new AndroidNet(null, new AndroidApplicationConfiguration());
        // The cache lives in a subfolder of the temporary folder, so nothing outlives the test.
        DiskCache cache = new DefaultFontCache(folder.getRoot() + "/.thumbs");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
        String gone = "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.png";
        // A thread-safe handoff from the download thread to the test thread; it holds a File, a
        // Throwable or "cancelled".
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        FileDownloader.DownloadCallback callback = new FileDownloader.DownloadCallback() {
            public void onCancelled() {
                result.add("cancelled");
            }

            public void onSuccess(File file) {
                result.add(file);
            }

            public void onError(Throwable throwable) {
                result.add(throwable);
            }
        };
        try {
            // The download is asynchronous; its outcome reaches the queue through the callback.
            FileDownloader.download(FileDownloader.INSTANCE, url, cache, callback, null, 0, 24, null);
            // poll returns null after 10 seconds, and the next line then fails instead of leaving
            // the test hanging.
            File file = (File) result.poll(10, TimeUnit.SECONDS);
            assertArrayEquals(icon, Files.readAllBytes(file.toPath()));
            // The cache is keyed by URL and gives back the same file that onSuccess reported.
            assertEquals(file, cache.get(url));

            // a 404 answer is an error, and its body is not cached
            FileDownloader.download(FileDownloader.INSTANCE, gone, cache, callback, null, 0, 24, null);
            // onError puts the Throwable into the queue, which this instanceof check tells apart
            // from a File.
            assertTrue(result.poll(10, TimeUnit.SECONDS) instanceof Throwable);
            assertNull(cache.get(gone));
        } finally {
            // Stopping with a delay of 0 ends the server at once, even when an assertion failed.
            server.stop(0);
        }
    }
}
