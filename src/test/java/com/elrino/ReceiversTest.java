/*
 * Drives the file-receiving activity and the restart receiver and service under Robolectric. The
 * file tests check where a received file is copied under the app's home directory, which toast is
 * shown and whether the activity finishes. The restart tests check that MainActivity is started
 * and when the service stops itself.
 */
package com.elrino;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * setup() runs the activity through create, start and resume, so the intent has been handled
     * before the caller looks at the result.
     */
    static ZZFileReceiver receive(Intent intent) {
        return Robolectric.buildActivity(ZZFileReceiver.class, intent).setup().get();
    }

    /**
     * Reads a copied file back from filesDir/home/<dir>/<name> as UTF-8; a missing file throws and
     * fails the test.
     */
    static String copied(String dir, String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "home/" + dir + "/" + name);
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void sharedOrOpenedFileGoesToDesktopOrRoms() throws Exception {
        File src = Files.createTempDirectory("in").toFile();
        File doc = new File(src, "note.txt"), rom = new File(src, "game.nes");
        Files.write(doc.toPath(), "a note".getBytes());
        Files.write(rom.toPath(), "NES\u001a rom".getBytes());

        // A shared stream lands in home/Desktop under its own file name, and the activity finishes
        // after its success toast.
        ZZFileReceiver a = receive(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(doc)));
        assertEquals("a note", copied("Desktop", "note.txt"));
        assertTrue(ShadowToast.showedToast("文件 已传送 到虚拟系统 桌面上"));
        assertTrue(a.isFinishing());

        // Opening the .nes file with ACTION_VIEW copies it into home/roms instead, with a
        // different toast.
        a = receive(new Intent(Intent.ACTION_VIEW, Uri.fromFile(rom)));
        assertEquals("NES\u001a rom", copied("roms", "game.nes"));
        assertTrue(ShadowToast.showedToast("文件 已传送 roms 目录"));
        assertTrue(a.isFinishing());

        // With no stream extra, only the failure toast appears and the activity stays open.
        a = receive(new Intent(Intent.ACTION_SEND));
        assertEquals("文件接收失败", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void restartReceiverAndServiceRelaunchTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ZZRestartReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an activity, such as a receiver.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ServiceForRestart service = Robolectric.buildService(ServiceForRestart.class).create().get();
        service.onStartCommand(new Intent().putExtra("data", "restart"), 0, 1);
        // The delay totals 1000 ms. At 999 ms nothing has started and the service is still
        // running; the last millisecond both launches MainActivity and stops the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Restarted by the system after a kill: no intent, yet the app is relaunched.
        service.onStartCommand(null, 0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
