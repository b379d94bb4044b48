/*
 * Checks the point rules of ApplicationCore on a black 800 x 600 image. The errors helper sets the
 * points and returns what doStraighten reports. The set helper only replaces the points, so the
 * validator can work without a straighten. Each point array is {x, y, type, position}, passed in
 * that order to addPoint. JUnit makes a new instance for each test, and the blank image is traced
 * again before each one.
 */
package data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ApplicationCore;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import resources.Text;
import testutil.Pages;

/**
 * The corner checks run on the points before straightening, and the validator's ordered outline.
 */
public class PointValidatorTest {
    private ApplicationCore app = new ApplicationCore();

    @Before
    public void blankImage() {
        app.setAndTrace(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB));
    }

    /** Sets the points {x, y, type, position} and returns the errors straighten reports. */
    private Object[] errors(int[]... points) {
        set(points);
        // The returned list becomes an array, so assertArrayEquals compares the reported error
        // constants and their order.
        return app.doStraighten(new ProgressProperties(false, false), false).toArray();
    }

    private void set(int[]... points) {
        app.clearPoints();
        for(int[] p : points) app.addPoint(p[0], p[1], p[2], p[3]);
    }

    @Test
    public void cornerErrors() {
        // The three shared corners have type 0 and position 0; only the extra points change from
        // case to case.
        int[] tr = { 700, 100, 0, 0 }, bl = { 100, 500, 0, 0 }, br = { 700, 500, 0, 0 };
        // Two type 1 points that both carry position 3 produce the top-left duplicate error and
        // nothing else.
        assertArrayEquals(new Object[] { Text.ERROR_TOPLEFT_DUPLICATE },
                errors(new int[] { 100, 100, 1, 3 }, tr, bl, br, new int[] { 120, 110, 1, 3 }));
        // the corners the duplicate left unset give no format
        assertArrayEquals(new int[2], app.estimateFormat());
        // A position 3 point at x 600 beside a position 9 point at x 500 is reported as a wrongly
        // placed top-left corner.
        assertArrayEquals(new Object[] { Text.ERROR_TOPLEFT_POSITON },
                errors(new int[] { 600, 100, 1, 3 }, new int[] { 500, 100, 1, 9 }, bl, br));
        // Four points of type 2 and no type 0 or type 1 corner produce only the corner detection
        // error.
        assertArrayEquals(new Object[] { Text.ERROR_CORNER_DETECTION },
                errors(new int[] { 100, 100, 2, 0 }, new int[] { 700, 100, 2, 0 }, new int[] { 100, 500, 2, 0 },
                        new int[] { 700, 500, 2, 0 }));
        // A type 2 point at 50,50 added to four valid corners is reported as forbidden.
        assertArrayEquals(new Object[] { Text.ERROR_FORBIDDEN_POINTS },
                errors(new int[] { 100, 100, 0, 0 }, tr, bl, br, new int[] { 50, 50, 2, 0 }));
    }

    @Test
    public void validPointsAreOrderedAroundThePage() throws Exception {
        // a straighten refused for a missing corner leaves the validator working
        errors(new int[] { 100, 100, 2, 0 }, new int[] { 700, 100, 2, 0 }, new int[] { 100, 500, 2, 0 },
                new int[] { 700, 500, 2, 0 });
        // a corner without position takes the nearest image corner's
        set(new int[] { 100, 100, 0, 0 }, new int[] { 700, 100, 0, 0 }, new int[] { 100, 500, 0, 0 },
                new int[] { 690, 510, 1, 0 }, new int[] { 400, 90, 0, 0 });
        // The result is polled for up to 5000 ms instead of being read once, until the validator
        // reports all five points as valid.
        assertTrue(Pages.waitFor(() -> app.pointsValid() && app.getLastValidatedPoints().size() == 5, 5000));
        List points = app.getLastValidatedPoints();
        // The expected order runs clockwise from the top left: 400,90 lies between the two top
        // corners, and 690,510, which has no position, falls at the bottom right.
        int[][] expected = { { 100, 100 }, { 400, 90 }, { 700, 100 }, { 690, 510 }, { 100, 500 } };
        for(int i = 0;i < 5;i++) {
            assertEquals(expected[i][0], ((ExtendedPointV2) points.get(i)).getX(), 0);
            assertEquals(expected[i][1], ((ExtendedPointV2) points.get(i)).getY(), 0);
        }
    }
}
