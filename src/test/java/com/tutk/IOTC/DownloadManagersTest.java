package com.tutk.IOTC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lormeto.SmartHome.Waits;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.factory.SmartDevFactory;
import com.tutk.IOTC.standin.CameraDevice;
import com.tutk.IOTC.standin.Devices;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import com.tutk.SmartHome.dev.ClassCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** Downloading a file from a camera's SD card with each manager (no screen calls them). */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final byte[] video = new byte[40000];
    private Camera camera;

    @Before
    public void camera() throws Exception {
        IOTCHomeAutomationCtrl.initIOTC();
        CameraDevice dev = (CameraDevice) Devices.add("DLCAM000000000000001", Devices.IP_CAMERA, "pw1");
        dev.sdcard = tmp.newFolder("sd");
        // A fixed seed gives the same content on every run, so a failure repeats.
        new Random(1).nextBytes(video);
        new File(dev.sdcard, "rec").mkdir();
        Files.write(new File(dev.sdcard, "rec/a.mp4").toPath(), video);
        HomeAutomationCamera hac = (HomeAutomationCamera) SmartDevFactory.onStart_NewSmartDev("DLCAM000000000000001",
                ClassCode.IP_Camera, "pw1", "cam", "mac", 0, null);
        hac.connect();
        camera = hac.getCamera();
        // Downloads need a connected session, so setUp waits for it.
        Waits.until(camera::isSessionConnected);
    }

    @After
    public void tearDown() {
        camera.disconnect();
        IOTCHomeAutomationCtrl.deinitIOTC();
    }

    @Test
    public void largeDownloadWritesTheFilesPastAMissingOne() throws Exception {
        File out = new File(tmp.getRoot(), "a.mp4"), gone = new File(tmp.getRoot(), "gone.mp4"), outB = new File(tmp.getRoot(), "b.mp4");
        Files.write(new File(tmp.getRoot(), "sd/rec/b.mp4").toPath(), video);
        String[] finished = new String[1];
        LargeDownloadManager m = new LargeDownloadManager(camera, 0);
        m.mRequestQuene.Enqueue("rec/a.mp4", out.getPath());
        // The missing file sits between two existing ones, so the queue must move past it.
        m.mRequestQuene.Enqueue("rec/gone.mp4", gone.getPath());
        m.mRequestQuene.Enqueue("rec/b.mp4", outB.getPath());
        m.startMultiDownload(new LargeDownloadListener() {
            public void getDownload(byte[] data, int size, boolean head, boolean end) {}
            public void getFinish(String reqPath) { finished[0] = reqPath; }
        });
        // Only the last path is awaited; the checks on a.mp4 rely on it being done by the time
        // b.mp4 reports finished.
        Waits.until(() -> "rec/b.mp4".equals(finished[0]));
        m.stopDownload();
        assertArrayEquals(video, Files.readAllBytes(out.toPath()));
        assertArrayEquals(video, Files.readAllBytes(outB.toPath()));
        // No output file is created for the missing source.
        assertEquals(false, gone.exists());
    }

    @Test
    public void largeDownloadStartsAgainAfterStop() throws Exception {
        File out = new File(tmp.getRoot(), "a.mp4"), outB = new File(tmp.getRoot(), "b.mp4");
        Files.write(new File(tmp.getRoot(), "sd/rec/b.mp4").toPath(), video);
        String[] finished = new String[1];
        LargeDownloadListener l = new LargeDownloadListener() {
            public void getDownload(byte[] data, int size, boolean head, boolean end) {}
            public void getFinish(String reqPath) { finished[0] = reqPath; }
        };
        LargeDownloadManager m = new LargeDownloadManager(camera, 0);
        m.mRequestQuene.Enqueue("rec/a.mp4", out.getPath());
        m.startMultiDownload(l);
        Waits.until(() -> "rec/a.mp4".equals(finished[0]));
        // Stopping and enqueueing again must start a fresh run that finishes the second file.
        m.stopDownload();
        m.mRequestQuene.Enqueue("rec/b.mp4", outB.getPath());
        m.startMultiDownload(l);
        Waits.until(() -> "rec/b.mp4".equals(finished[0]));
        m.stopDownload();
        assertArrayEquals(video, Files.readAllBytes(outB.toPath()));
    }

    @Test
    public void largeDownloadDoesNotFinishAFileItCannotStore() throws Exception {
        // nodir is never created, so b.mp4 cannot be written; it is queued first.
        File bad = new File(tmp.getRoot(), "nodir/b.mp4"), out = new File(tmp.getRoot(), "a.mp4");
        Files.write(new File(tmp.getRoot(), "sd/rec/b.mp4").toPath(), video);
        // getFinish runs on the manager's thread, so a CopyOnWriteArrayList lets it add while the
        // test thread reads.
        List<String> finished = new CopyOnWriteArrayList<>();
        LargeDownloadManager m = new LargeDownloadManager(camera, 0);
        m.mRequestQuene.Enqueue("rec/b.mp4", bad.getPath());
        m.mRequestQuene.Enqueue("rec/a.mp4", out.getPath());
        m.startMultiDownload(new LargeDownloadListener() {
            public void getDownload(byte[] data, int size, boolean head, boolean end) {}
            public void getFinish(String reqPath) { finished.add(reqPath); }
        });
        Waits.until(() -> finished.contains("rec/a.mp4"));
        m.stopDownload();
        // b.mp4 must never be reported, only a.mp4.
        assertEquals(Arrays.asList("rec/a.mp4"), finished);
        assertArrayEquals(video, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void singleDownloadStartsAgainAfterStop() {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        SingleDownloadManager m = new SingleDownloadManager(camera, 0);
        m.setSingelDownloadListener((data, size) -> {
            got.write(data, 0, size);
            // The stream starts with a 72-byte header whose first 9 bytes are the path, so 72 +
            // 40000 = 40072 bytes mean the whole file arrived; clearing download_list then ends
            // the wait below.
            if (got.size() >= 72 + video.length) m.download_list.clear();
        });
        for (int round = 0; round < 2; round++) {
            // Only the last round's bytes are kept and checked, so the round after a stop must
            // deliver the whole file again.
            got.reset();
            // download_list is what the listener empties to end the round, so it is refilled along
            // with the request queue each time.
            m.download_list.add("rec/a.mp4");
            m.mRequestQuene.Enqueue("rec/a.mp4");
            m.startDownload();
            Waits.until(() -> m.download_list.isEmpty());
            m.stopDownload();
        }
        byte[] all = got.toByteArray();
        assertEquals("rec/a.mp4", new String(all, 0, 9));
        assertArrayEquals(video, Arrays.copyOfRange(all, 72, all.length));
    }

    @Test
    public void singleDownloadDeliversThePackets() {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        SingleDownloadManager m = new SingleDownloadManager(camera, 0);
        m.download_list.add("rec/a.mp4");
        m.mRequestQuene.Enqueue("rec/a.mp4");
        m.setSingelDownloadListener((data, size) -> {
            got.write(data, 0, size);
            if (got.size() >= 72 + video.length) m.download_list.clear();
        });
        m.startDownload();
        Waits.until(() -> m.download_list.isEmpty());
        m.stopDownload();
        byte[] all = got.toByteArray();
        assertEquals("rec/a.mp4", new String(all, 0, 9));
        assertArrayEquals(video, Arrays.copyOfRange(all, 72, all.length));
    }
}
