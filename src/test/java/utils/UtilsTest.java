/*
 * Two JUnit tests: one reads lines one at a time from a buffered UTF-8 stream with
 * StreamUtils.readLine, and the other has ThreadControl.waitForResource wait on a
 * ProgressProperties that a second thread updates after 200 ms.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import data.ProgressProperties;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * Reading lines from the start of a stream, and waiting for another thread's notification.
 */
public class UtilsTest {
    @Test
    public void readLineTakesOneLineEndingAndEndsWithNull() throws Exception {
        // The "\n\n" gives an empty line between ab and cd, and "\r\n" must count as one line
        // ending, or a stray empty line would come before the null.
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream("ab\n\ncd\r\n".getBytes("UTF-8")));
        assertEquals("ab", StreamUtils.readLine(in, "UTF-8"));
        assertEquals("", StreamUtils.readLine(in, "UTF-8"));
        assertEquals("cd", StreamUtils.readLine(in, "UTF-8"));
        assertNull(StreamUtils.readLine(in, "UTF-8"));
    }

    @Test
    public void waitForResourceWaitsAgainAfterANotification() throws Exception {
        long start = System.currentTimeMillis();
        ThreadControl control = new ThreadControl() {
            public boolean canContinue() {
                // Stays false for the first second, so a wait that keeps going until this holds
                // cannot end earlier.
                return System.currentTimeMillis() - start > 1000;
            }
        };
        ProgressProperties resource = new ProgressProperties(true, false);
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch(InterruptedException e) {
            }
            resource.setProgress(100);
        }).start();
        // The first wait is expected to return true and the second false, and only after more than
        // a second has passed.
        assertTrue(control.waitForResource(resource));
        assertFalse(control.waitForResource(resource));
        assertTrue(System.currentTimeMillis() - start > 1000);
    }
}
