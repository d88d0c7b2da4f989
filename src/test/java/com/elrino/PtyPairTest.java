/*
 * Tests DroidVM's pseudo-terminal calls. vmPtyNew makes a pair, the slave side is opened as an
 * ordinary file by the path vmPtyGetSlavePath gives, and vmPtyRead and vmPtyWrite move bytes
 * through the master. Each test deletes the pair in a finally block.
 */
package com.elrino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PtyPairTest {
    @Test
    public void ptyPairCarriesBytesBothWays() throws Exception {
        int fd = DroidVM.vmPtyNew(300, 300);
        try (RandomAccessFile slave = new RandomAccessFile(DroidVM.vmPtyGetSlavePath(fd), "rw")) {
            slave.write(new byte[] {'a', '\n', 0x03});
            // The bytes arrive unchanged, so neither direction translates the newline or the
            // control byte.
            assertArrayEquals(new byte[] {'a', '\n', 0x03}, DroidVM.vmPtyRead(fd));
            assertEquals(3, DroidVM.vmPtyWrite(fd, new byte[] {'x', '\r', 0x7f}));
            byte[] got = new byte[3];
            slave.readFully(got);
            assertArrayEquals(new byte[] {'x', '\r', 0x7f}, got);
        } finally {
            DroidVM.vmPtyDel(fd);
        }
    }

    @Test
    public void readIsEmptyWhileIdleAndGivesEioOnceTheSlaveCloses() throws Exception {
        int fd = DroidVM.vmPtyNew(300, 300);
        try {
            RandomAccessFile slave = new RandomAccessFile(DroidVM.vmPtyGetSlavePath(fd), "rw");
            // -1 is a sentinel: the next assertion shows that an idle read returning nothing
            // leaves errno untouched.
            DroidVM.setErrno(-1);
            assertEquals(0, DroidVM.vmPtyRead(fd).length);
            assertEquals(-1, DroidVM.getErrno());
            slave.close();
            assertEquals(0, DroidVM.vmPtyRead(fd).length);
            // After the slave closes, the read still returns an empty array but now sets errno to
            // 5, which Linux defines as EIO.
            assertEquals(5, DroidVM.getErrno());
        } finally {
            DroidVM.vmPtyDel(fd);
        }
    }
}
