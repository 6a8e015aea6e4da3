/*
 * Exercises the bundled SDK helpers under Robolectric: device-id fallbacks and the hash built from
 * them, library loading that logs a failure, InputStreamRequest's success and failure callbacks,
 * the hwTest decoder, and the threadpool worker. Decoder tests register tracks and codecs on
 * Robolectric's shadows, call CodecCreate, wait on the dump file or a latch, then check that
 * CodecEngineDetroy returns. The PlatformMediaExtractor shadow is installed for every test in the
 * class through @Config.
 */
package com.jalvenex.king;

import android.Manifest;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Surface;

import com.qihoo.livecloud.plugin.base.network.HttpError;
import com.qihoo.livecloud.plugin.base.network.HttpListener;
import com.qihoo.livecloud.plugin.base.network.request.InputStreamRequest;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.SDKUtils;
import com.seldavel.hwTest;
import com.utils.thread.threadpool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkJobsTest.PlatformMediaExtractor.class)
public class SdkJobsTest {

    /**
     * Supplies the server that the request test's hard-coded image URL points at.
     */
    @Rule
    public KingServerRule server = new KingServerRule();

    /**
     * Robolectric's extractor leaves the buffer's position after the sample; the platform (API 21
     * on) sets position and limit to the sample just read, which hwTest relies on.
     */
    @Implements(MediaExtractor.class)
    public static class PlatformMediaExtractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // clear() resets position to 0 and limit to capacity, so a limit left by the previous
            // sample cannot cap the next read.
            buffer.clear();
            int size = super.readSampleData(buffer, offset);
            if (size >= 0) {
                // Example: offset 0 and a 4-byte sample leave position 0 and limit 4, so
                // remaining() is exactly the sample; a negative size, at end of stream, leaves the
                // buffer as cleared.
                buffer.limit(offset + size);
                buffer.position(offset);
            }
            return size;
        }
    }

    /**
     * The signum 1 makes BigInteger read the digest as unsigned, and %032x pads with leading
     * zeros, so a digest whose first byte is 0x0f still yields 32 characters beginning "0f".
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void deviceIdFallsBackFromImeiToWifiMacToDefaultAndFeedsM2() throws Exception {
        // The fallbacks are checked in order. With no MAC and no IMEI the id is "default"; a MAC
        // wins once set; the IMEI wins once READ_PHONE_STATE is granted and a device id exists.
        // The same WifiInfo is handed back to setConnectionInfo after each change, so the manager
        // reports the new MAC.
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setMacAddress(null);
        shadowOf(wifi).setConnectionInfo(info);
        assertNull(SDKUtils.getImei(context));
        assertEquals("default", SDKUtils.getDeviceId1(context));

        shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("aa:bb:cc:dd:ee:ff", SDKUtils.getDeviceId1(context));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        assertEquals("861234567890123", SDKUtils.getDeviceId1(context));

        // the platform forwards this moved key from System to Secure; Robolectric keeps it in System
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", SDKUtils.getAndroidId(context));
        String m2 = SDKUtils.getM2(context);
        // The expected hash is MD5 of IMEI, Android id and serial joined without separators, so
        // this also fixes the order of the three parts.
        assertEquals(md5("861234567890123" + "9774d56d682e549c" + SDKUtils.getSerialNo()), m2);
        assertEquals(32, m2.length());
    }

    @Test
    public void missingLibraryIsLoggedNotThrown() {
        // LOG_ENABLE is static state shared by all tests; the finally turns it off again even if
        // loadLibrary throws.
        Logger.LOG_ENABLE = true;
        try {
            SDKUtils.loadLibrary("no_such_codec");
        } finally {
            Logger.LOG_ENABLE = false;
        }
        List<String> messages = new ArrayList<>();
        // The first message under this tag is the attempt and the second is the failure naming the
        // library. Reaching these asserts at all shows that loadLibrary returned instead of
        // throwing.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("loadLibrary")) {
            messages.add(item.msg);
        }
        assertEquals("loadLibrary : no_such_codec", messages.get(0));
        assertTrue(messages.get(1).contains("no_such_codec"));
    }

    @Test
    public void inputStreamRequestHandsOverTheBodyOrFailsWithCodeOne() throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final List<HttpError> errors = new ArrayList<>();
        HttpListener<InputStream> listener = new HttpListener<InputStream>() {
            @Override
            public void onResponse(InputStream stream) {
                try {
                    // Reads the stream to its end one byte at a time. An IOException becomes an
                    // AssertionError so a broken body fails the test.
                    for (int b; (b = stream.read()) >= 0; ) {
                        body.write(b);
                    }
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                errors.add(error);
            }
        };
        String url = "http://127.0.0.1:8089/images/league.png";
        InputStreamRequest request = new InputStreamRequest(url, listener);
        // The response is fetched directly with OkHttp and passed to request.onResponse, so only
        // InputStreamRequest's handling of a response is under test.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        request.onResponse(response);
        assertArrayEquals(Files.readAllBytes(new File("stubs/images/league.png").toPath()), body.toByteArray());
        // A null response has to reach onFailure with code 1. The size check also shows that the
        // successful call above raised no error.
        request.onResponse(null);
        assertEquals(1, errors.size());
        assertEquals(1, errors.get(0).getCode());
    }

    @Test
    public void decoderDumpsCodecConfigAndSamplesWhileDecodingOnItsThread() throws Exception {
        final List<Thread> decoders = new ArrayList<>();
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4, 4,
                (in, out) -> {
                    decoders.add(Thread.currentThread());
                    out.put(in);
                }));
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        // Two 5-byte setup buffers followed by 12 sample bytes make 5 + 5 + 12 = 22 bytes, the
        // dump length the wait loop below polls for.
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x67}));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x68}));
        byte[] samples = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        // An audio track is registered first at the same path, so the decoder has to find the
        // video track instead of taking track 0.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/clip.mp4"),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[]{1});
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/clip.mp4"), format, samples);
        Environment.getExternalStorageDirectory().mkdirs();

        hwTest decoder = new hwTest();
        assertEquals(0, decoder.CodecCreate("/sdcard/clip.mp4", new Surface(new SurfaceTexture(0))));
        // the track's format, as configure was handed it, still holds its whole setup data
        assertEquals(5, format.getByteBuffer("csd-0").remaining());
        assertEquals(5, format.getByteBuffer("csd-1").remaining());
        File dumpFile = new File(Environment.getExternalStorageDirectory(), "test.264");
        // Decoding runs asynchronously, so the file length is polled every 10 ms for up to 5
        // seconds.
        for (long end = System.currentTimeMillis() + 5000; dumpFile.length() < 22 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(0, decoder.CodecEngineDetroy());
        assertFalse(decoders.isEmpty());
        // The first buffer was processed on a thread other than the test's own.
        assertNotSame(Thread.currentThread(), decoders.get(0));
        byte[] dump = Files.readAllBytes(dumpFile.toPath());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67, 0, 0, 0, 1, 0x68, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, dump);
    }

    @Test
    public void decoderRefusesASourceWithoutVideo() throws Exception {
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/song.m4a"),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[]{1, 2});
        Environment.getExternalStorageDirectory().mkdirs();
        hwTest decoder = new hwTest();
        // The source has only an audio track, so CodecCreate returns -1, and destroy must still
        // come back afterwards.
        assertEquals(-1, decoder.CodecCreate("/sdcard/song.m4a", null));
        assertDestroyReturns(decoder);
    }

    @Test
    public void decodeThreadDyingOnACodecErrorStillLetsDestroyReturn() throws Exception {
        final CountDownLatch failed = new CountDownLatch(1);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4, 4, (in, out) -> {
            // The latch counts down before the exception, so the test knows the codec error was
            // reached; the sleep below gives the decode thread time to die before destroy.
            failed.countDown();
            throw new IllegalStateException("broken stream");
        }));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/broken.mp4"),
                MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[]{1, 2, 3, 4});
        Environment.getExternalStorageDirectory().mkdirs();
        hwTest decoder = new hwTest();
        assertEquals(0, decoder.CodecCreate("/sdcard/broken.mp4", new Surface(new SurfaceTexture(0))));
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        Thread.sleep(100);
        assertDestroyReturns(decoder);
    }

    /**
     * Destroy runs on a daemon thread joined for 5 seconds, so a hang fails the assert instead of
     * blocking the run, and a stuck thread does not keep the JVM alive.
     */
    private static void assertDestroyReturns(hwTest decoder) throws InterruptedException {
        Thread destroy = new Thread(decoder::CodecEngineDetroy);
        destroy.setDaemon(true);
        destroy.start();
        destroy.join(5000);
        assertFalse("CodecEngineDetroy still waits", destroy.isAlive());
    }

    @Test
    public void threadpoolRunsWorkOnItsOwnThreadUntilStopped() throws Exception {
        threadpool pool = new threadpool();
        pool.start();
        // threadpool is itself a Thread; regist is only used after is_started reports true.
        while (!pool.is_started()) {
            Thread.sleep(5);
        }
        final List<Thread> ran = new ArrayList<>();
        // regist returns 0 for accepted work. The work records its thread under the list's lock
        // and wakes the waiting test.
        assertEquals(0, pool.regist(() -> {
            synchronized (ran) {
                ran.add(Thread.currentThread());
                ran.notifyAll();
            }
        }));
        synchronized (ran) {
            // Waits in 100 ms slices against a 5-second deadline; the loop rechecks the list after
            // spurious wakeups.
            for (long end = System.currentTimeMillis() + 5000; ran.isEmpty() && System.currentTimeMillis() < end; ) {
                ran.wait(100);
            }
        }
        // assertSame shows the work ran on the pool's own thread; a null task is then refused with
        // -1.
        assertSame(pool, ran.get(0));
        assertEquals(-1, pool.regist(null));
        // After stop_thread the worker has to end within the 5-second join.
        pool.stop_thread();
        pool.join(5000);
        assertFalse(pool.isAlive());
    }
}
