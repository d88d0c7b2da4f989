/*
 * Starts a shell process on a new pseudo-terminal through native calls and streams its output to a
 * caller-supplied TermHandler. startshell spawns the process, wraps the returned master descriptor
 * in Java streams, and starts two background threads. One reads output in chunks and passes copies
 * to on_stdout; the other blocks until the process ends and reports its exit code through
 * on_process_exit. write_strcommand sends input through the same master descriptor, and stop
 * closes the streams.
 */
package com.elrino;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Native methods and supporting classes for running a process in a pseudo-terminal
 * (pty) and communicating with it.
 */
public class LibDroidTerm {
    static {
        // Runs once when the class is first initialized; every native method below needs this
        // library to be loaded first.
        System.loadLibrary("droidterm");
    }

	private String mShellPath;
	private String[] mArgs;
	private String[] mEnv;
	private String mCwd;
    /**
     * Filled from the native spawn's out-parameter; it names both threads and is the pid the
     * waiter thread blocks on.
     */
    private int mShellPid;
    /**
     * Raw master-side pty descriptor as returned by native code, kept so it can be closed directly
     * when no stream owns it.
     */
    private int fd_pty_master_c = 0;
    private FileDescriptor fd_pty_master_java = null;
    private FileOutputStream term_stdin = null;
    private InputStream term_stdout = null;
    
    /**
     * Static, so it is shared by every instance. A later startshell on any instance replaces the
     * receiver that earlier sessions' threads call, because they read this field on each callback.
     */
    private static TermHandler mHandler = null;

    /**
     * Both callbacks run on background threads started by startshell, not on the main thread.
     */
    public static interface TermHandler {
		void on_process_exit(int exitcode);
		void on_stdout(byte[] buf);
    }

    public  boolean startshell(TermHandler term_handler,String shellpath,String cwd, int pty_rows, int pty_columns) {
        Log.i(TAG, "term.startshell");

		// The check runs before anything is spawned, so a null handler leaves no process or
		// descriptor behind.
		if (term_handler == null) {
			Log.i(TAG, "term.startshell term_handler 不能为空, shell进程的输出内容必须要有接收者");
			return false;
		}

        mHandler = term_handler;
		mShellPath = shellpath;
		mCwd = cwd;

		// One-element array used as an out-parameter: the native spawn writes the child pid into
		// index 0.
		int[] pid_outbuf = new int[1];

        fd_pty_master_c = termExecDroidshellWithNewPty(mShellPath, mCwd, mArgs, mEnv, pid_outbuf, pty_rows, pty_columns);
		mShellPid = pid_outbuf[0];

        Log.i(TAG, String.format("term.fd_pty_master_c=%d", fd_pty_master_c));

        // Gives the int descriptor a FileDescriptor so standard streams can use it; if the
        // reflection fails, the whole process exits.
        fd_pty_master_java = wrapFileDescriptor(fd_pty_master_c);

        try {
            term_stdin = new FileOutputStream(fd_pty_master_java);
		}catch (Exception e){
		    Log.i(TAG,"fail to get term stdin");
            // No Java stream owns the descriptor yet, so it is closed through the native call.
            termCloseFD(fd_pty_master_c);
		    return false;
        }
        try {
            term_stdout = new FileInputStream(fd_pty_master_java);
        }catch (Exception e){
            Log.i(TAG,"fail to get term stdout");
            // Closes the stdin stream opened above before the raw descriptor is closed; errors
            // here are ignored so the cleanup continues.
            try {
                term_stdin.close();
            }catch (Exception e1){

            }
            termCloseFD(fd_pty_master_c);
            return false;
        }


		new Thread("TermSessionStdoutReader[pid=" + mShellPid + "]"){@Override public void run(){

		    // Opens its own stream on the shared descriptor rather than using term_stdout. read
		    // blocks until output arrives and returns -1 at end of stream; any exception, such as
		    // a closed descriptor, also ends the loop.
		    try (InputStream termIn = new FileInputStream(fd_pty_master_java)) {
                byte[] buf = new byte[4096];
                int read;
                while ((read = termIn.read(buf)) != -1) {
                    if (read > 0) {
                        // Copies exactly the bytes read. If 120 of the 4096 are filled, the
                        // handler gets a 120-byte array that the next read cannot overwrite.
                        byte[] local_buf =  Arrays.copyOf(buf, read);
                        mHandler.on_stdout(local_buf);
                    }
                }
            } catch (Exception e) {
                // Ignore, just shutting down.
            }
        };}.start();


		//监控进程是否退出
		new Thread("TermSessionWaiter[pid=" + mShellPid + "]"){@Override public void run(){
			// Blocks this thread until the child exits, so waiting runs apart from reading.
			int exitcode = termWaitForPid(mShellPid);


			Log.i(TAG, String.format("term.shell exited.", exitcode));

            mHandler.on_process_exit(exitcode);

		};}.start();

        // True means the process and both threads have started; output and the exit code arrive
        // later through the handler.
        Log.i(TAG, "term.startshell ok");
        return true;
	}

	////////////////////////////////////////////////////////////////////////////
	//
	//  shell相关
	//
	////////////////////////////////////////////////////////////////////////////
	public void stop() {
        // Closes both streams, which close the descriptor they share; the raw descriptor is closed
        // only when no stream holds it. The first exception skips the remaining steps and is dropped.
        try {
            if(null!=term_stdin)
                term_stdin.close();
            if(null!=term_stdout)
                term_stdout.close();
            else
                termCloseFD(fd_pty_master_c);
        }catch (Exception e){

        }
    }

    public  void write_strcommand(String cmd) {
		// Does nothing before startshell has wrapped the descriptor, or for a null or empty
		// command.
		if(null==fd_pty_master_java ||isNullOrEmpty(cmd))
			return ;

        Log.i(TAG, "term.write_strcommand |" + cmd + "|");

        //对windows的换行符来说，只用\n
        cmd = cmd + "\n";

        try {
		    // getBytes uses the platform default charset. The flush sends the whole line,
		    // including the added newline that makes the shell run it, to the pty at once. Write
		    // errors are dropped.
		    byte[] bytes = cmd.getBytes();
		    term_stdin.write(bytes);
            term_stdin.flush();
        }catch (Exception e){
        }
    }

    public static boolean isNullOrEmpty(String value) {
        return (value == null || value.isEmpty());
    }

    /** Set the terminal emulator's window size when it changes. */
    native public static void termSetPtyWindowSize(int fd, int rows, int cols);

    /** Create a subprocess. Differs from java.lang.ProcessBuilder in
     * that a pty is used to communicate with the subprocess.
     */
    native public static int termExecDroidshellWithNewPty(String cmd, String cwd, String[] args, String[] envVars,
            int[] pid_outbuf, int rows, int cols);

    /** Close a file descriptor. */
    native public static void termCloseFD(int fd);

    /** Return the exit status of a subprocess, waiting if necessary.
     */
    native public static int termWaitForPid(int pid);


    ////////////////////////////////////////////////////////////////////////////
	//
	//  给jni方法提供服务的代码
	//
	////////////////////////////////////////////////////////////////////////////

	public static final String TAG = "droidvm";

    /**
     * Creates an empty FileDescriptor and sets its private int field to the given number through
     * reflection. It tries the field name descriptor first and then fd, since which one exists
     * depends on the runtime.
     */
    private static FileDescriptor wrapFileDescriptor(int fromIntFd) {
        FileDescriptor result = new FileDescriptor();
        try {
            Field descriptorField;

            try {
                descriptorField = FileDescriptor.class.getDeclaredField("descriptor");
            } catch (NoSuchFieldException e) {
                // Fallback field name
                descriptorField = FileDescriptor.class.getDeclaredField("fd");
            }
            descriptorField.setAccessible(true);
            descriptorField.set(result, fromIntFd);

            return result;
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            // Any reflection failure ends the process with status 1; the return after it exists
            // only because the method must return a value.
            System.exit(1);
            return result;
        }
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing LibDroidTerm; handleMessage
     * ignores every message it receives.
     */
    class MainThreadHandler extends Handler {

        final byte[] mReceiveBuffer = new byte[4 * 1024];


        @Override
        public void handleMessage(Message msg) {
        }
    }

}
