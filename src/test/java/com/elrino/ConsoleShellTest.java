package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConsoleShellTest {
    @Test
    public void shellRunsTwoCommandsAndReportsItsExitCode() throws Exception {
        StringBuffer out = new StringBuffer();
        AtomicInteger code = new AtomicInteger(-1);
        LibDroidTerm term = new LibDroidTerm();
        assertTrue(term.startshell(new LibDroidTerm.TermHandler() {
            public void on_process_exit(int exitcode) { code.set(exitcode); }
            public void on_stdout(byte[] buf) { out.append(new String(buf)); }
        }, "/bin/sh", "/", 25, 80));
        // The pty echoes the command lines; only the shell's arithmetic gives a2 and b5.
        term.write_strcommand("echo a$((1+1))");
        term.write_strcommand("echo b$((2+3))");
        Wait.until(() -> out.indexOf("a2") >= 0 && out.indexOf("b5") >= 0);
        term.write_strcommand("exit 7");
        Wait.until(() -> code.get() == 7);
        term.stop();
    }

    @Test
    public void bootedVmConsoleRunsCommandsAndHostShellGivesExitCodes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Let the refused sign-in shut down first: then boot as a granted one would.
        Wait.until(() -> "二维码拉取失败".equals(MainActivityTest.notifyLine(activity).getText().toString()));
        // Robolectric binds services to a null binder unless told which one: give the X server's.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, "com.elrino.Xvfb$AndroidService"), new Xvfb.ServerImplement());
        DroidVM vm = activity.vmlocal;
        vm.vmBoot();
        try {
            assertEquals(3, DroidVM.ntvShellexec("exit 3"));
            assertEquals(0, DroidVM.ntvShellexec("echo hx$((2+2)) > '" + vm.wDir + "/h.txt'"));
            // The console shell runs in wDir; its output goes to the log.
            DroidVM.ntvWriteStringCmd("cat h.txt; echo cx$((3+4))");
            Wait.until(() -> {
                String log = ShadowLog.getLogsForTag("droidvm").toString();
                return log.contains("hx4") && log.contains("cx7");
            });
        } finally {
            vm.vmShutdown();
        }
    }
}
