package data;

import static org.junit.Assert.assertEquals;

import app.ApplicationCore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Pages;

/**
 * The side edges are searched on the row the trace starts from, so the traces
 * started off the middle row find the page. An edge at the image border ends the trace as a fault.
 */
public class OutlineTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pageWithADarkBandAcrossTheMiddleRowIsTraced() throws Exception {
        BufferedImage img = ImageIO.read(Pages.drawPage(tmp.newFile("page.png"), 800, 600));
        Graphics g = img.getGraphics();
        g.setColor(new Color(40, 40, 50));
        g.fillRect(0, 290, 800, 20);
        ApplicationCore app = new ApplicationCore();
        app.setAndTrace(img);
        assertEquals(ApplicationCore.TRACE_INCOMPLETE, app.getTraceState());
        // an edge in the last rows is checked against the rows that are there
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, 800, 600);
        g.setColor(Color.WHITE);
        g.fillRect(0, 595, 800, 5);
        app.setAndTrace(img);
        assertEquals(ApplicationCore.TRACE_FAULT, app.getTraceState());
    }
}
