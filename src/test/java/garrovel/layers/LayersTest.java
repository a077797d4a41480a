/*
 * Renders each layer type offscreen and checks its pixels. The render helper adds a layer to a
 * sized GarroVelPanel, hands it a field through the layer manager, and polls the layer's drawing
 * until a chosen pixel has alpha. Uniform fields make the expected patterns plain: streaks along x
 * for Fast LIC and Integrate and Draw, one arrow per sample, moving red particles, and a white
 * wash for Fill. Further tests cover alpha clamping, property events only on change, and what an
 * asynchronous layer shows when its render is replaced or cancelled.
 */
package garrovel.layers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garrovel.field.TestFields;
import garrovel.field.VectorField;
import garrovel.gui.GarroVelPanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class LayersTest
{
    /**
     * Adds the layer to a panel of the given size, then hands it the field as choosing a data set
     * does, so that one render runs, and waits until the pixel at (x, y) of the layer's drawing is
     * no longer transparent.
     */
    private static BufferedImage render(GarroVelLayer layer, VectorField field, int width, int height,
            int x, int y) throws Exception
    {
        // The panel is never put in a window, so setSize alone sizes it, and a layer added to it
        // takes that size.
        GarroVelPanel panel = new GarroVelPanel();
        panel.setSize(width, height);
        SwingUtilities.invokeAndWait(() -> {
            panel.getLayerManager().addLayer(layer);
            panel.getLayerManager().setVectorField(field);
        });
        // The top byte of an ARGB pixel is its alpha. Polling runs 200 times 50 ms apart, about 10
        // seconds, and then returns whatever is drawn, so a slow render shows up as a failed
        // assertion and not a hang.
        for (int i = 0; i < 200 && (paint(layer).getRGB(x, y) >>> 24) == 0; i++)
        {
            Thread.sleep(50);
        }
        return paint(layer);
    }

    private static BufferedImage paint(GarroVelLayer layer)
    {
        // Each call draws the layer's current state into a fresh, fully transparent image the size
        // of the layer.
        BufferedImage image = new BufferedImage(layer.getSize().width, layer.getSize().height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        layer.drawLayer(g);
        g.dispose();
        return image;
    }

    private static int[] pixels(BufferedImage image)
    {
        // Returns row-major ARGB ints with a stride of one image width, so whole images compare
        // with Arrays.equals.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    public void fastLICDrawsGrayTextureAlongTheField() throws Exception
    {
        // Every pixel must be opaque gray. The summed change between horizontal neighbours must be
        // under a quarter of that between vertical ones: 100 along against 500 across passes,
        // since 400 is less than 500.
        BufferedImage image = render(new FastLICLayer(1f), TestFields.uniform(8, 8, 1, 0), 64, 64, 63, 63);
        long along = 0, across = 0;
        for (int j = 1; j < 64; j++)
        {
            for (int i = 1; i < 64; i++)
            {
                Color c = new Color(image.getRGB(i, j), true);
                assertEquals(255, c.getAlpha());
                assertEquals(c.getRed(), c.getGreen());
                assertEquals(c.getRed(), c.getBlue());
                along += Math.abs(c.getRed() - (image.getRGB(i - 1, j) & 255));
                across += Math.abs(c.getRed() - (image.getRGB(i, j - 1) & 255));
            }
        }
        assertTrue(along + " along, " + across + " across", 4 * along < across);
    }

    @Test
    public void arrowPlotDrawsOneLineAndDotPerSample() throws Exception
    {
        // 3 x 2 samples on 80 x 60 pixels: one every 20 pixels, lines 20 pixels long
        BufferedImage image = render(new ArrowLayer(1f), TestFields.uniform(3, 2, 1, 0), 80, 60, 60, 40);
        // Each sample centre holds a reddish dot. The pixel 10 to its right lies on a black line,
        // and the one 10 below stays transparent.
        for (int x = 20; x <= 60; x += 20)
        {
            for (int y = 20; y <= 40; y += 20)
            {
                Color dot = new Color(image.getRGB(x, y), true);
                assertTrue(dot.toString(), dot.getRed() > 100 && dot.getGreen() < 50 && dot.getAlpha() > 0);
                assertEquals(Color.BLACK.getRGB(), image.getRGB(x + 10, y));
                assertEquals(0, image.getRGB(x + 10, y + 10));
            }
        }
        // The point 10 pixels left of the first dot stays empty.
        assertEquals(0, image.getRGB(10, 20));
    }

    @Test
    public void integrateAndDrawDrawsGrayStreaksAlongStreamLines() throws Exception
    {
        // In a field along x, each of the 40 rows is one gray between 64 and 191 across every
        // column. Not all rows share the same gray.
        BufferedImage image = render(new IntegrateAndDrawLayer(1f), TestFields.uniform(10, 10, 1, 0), 40, 40, 39, 39);
        boolean rowsDiffer = false;
        for (int j = 0; j < 40; j++)
        {
            int gray = image.getRGB(0, j) & 255;
            assertTrue(gray >= 64 && gray < 192);
            for (int i = 0; i < 40; i++)
            {
                assertEquals(image.getRGB(0, j), image.getRGB(i, j));
            }
            rowsDiffer |= image.getRGB(0, j) != image.getRGB(0, 0);
        }
        assertTrue(rowsDiffer);
    }

    @Test
    public void particlesAreCarriedByTheField() throws Exception
    {
        ParticleLayer layer = new ParticleLayer(1f);
        // Two snapshots taken 100 ms apart must differ, and the later one must contain pure red
        // pixels.
        render(layer, TestFields.uniform(10, 10, 1, 0), 200, 200, 0, 0);
        Thread.sleep(300);
        int[] before = pixels(paint(layer));
        Thread.sleep(100);
        int[] after = pixels(paint(layer));
        assertFalse(Arrays.equals(before, after));
        boolean red = false;
        for (int rgb : after)
        {
            red |= rgb == Color.RED.getRGB();
        }
        assertTrue(red);
        // a field set again after none starts the animation again
        layer.setVectorField(null);
        layer.setVectorField(TestFields.uniform(10, 10, 1, 0));
        Thread.sleep(300);
        before = pixels(paint(layer));
        Thread.sleep(100);
        assertFalse(Arrays.equals(before, pixels(paint(layer))));
    }

    @Test
    public void fillWashesTheLayerWhiteAtItsOpacity() throws Exception
    {
        FillLayer layer = new FillLayer(0.5f);
        // No field is set. Drawn over an opaque black RGB image, white at opacity 0.5 gives about
        // 127.5 in each channel, so 128 within 1 is expected.
        render(layer, null, 10, 10, 0, 0);
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        layer.drawLayer(g);
        g.dispose();
        for (int rgb : pixels(image))
        {
            assertEquals(128, rgb & 255, 1);
        }
    }

    @Test
    public void alphaIsClampedAndEventsComeOnlyOnChange() throws Exception
    {
        // Setting 1.5 clamps to 1.0 and fires. Setting 1 again fires nothing, and -2 clamps to
        // 0.0. setVisible(true) fires nothing, false fires once, and a repeated false stays
        // silent.
        FillLayer layer = new FillLayer();
        List<String> events = new ArrayList<String>();
        layer.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
        layer.setAlpha(1.5f);
        layer.setAlpha(1f);
        layer.setAlpha(-2f);
        layer.setVisible(true);
        layer.setVisible(false);
        layer.setVisible(false);
        assertEquals("[Alpha=1.0, Alpha=0.0, Visible=false]", events.toString());
        assertEquals(0f, layer.getAlpha(), 0);
    }

    @Test
    public void asyncLayerShowsProgressAndKeepsItsImageWhenCancelled() throws Exception
    {
        FastLICLayer layer = new FastLICLayer(1f);
        // A 1000x1000 render gives time to catch the top 20 rows while the next render is
        // processing. Setting null cancels it, after which the strip differs from that capture
        // and, a second later, the whole image equals the first finished one.
        int[] first = pixels(render(layer, TestFields.uniform(8, 8, 1, 0), 1000, 1000, 999, 999));
        VectorField other = TestFields.uniform(8, 8, 0, 1);
        int[][] processing = new int[1][];
        SwingUtilities.invokeAndWait(() -> {
            layer.setVectorField(other);
            processing[0] = pixels(paint(layer).getSubimage(0, 0, 1000, 20));
            layer.setVectorField(null);
        });
        assertFalse(Arrays.equals(pixels(paint(layer).getSubimage(0, 0, 1000, 20)), processing[0]));
        Thread.sleep(1000);
        assertArrayEquals(first, pixels(paint(layer)));
        // Set off the event thread, as an applet's init does: the cancelled render's end reaches
        // the event thread after the next render has started, and must not wait for that one.
        layer.setVectorField(other);
        layer.setVectorField(TestFields.uniform(8, 8, 1, 0));
        // After 200 ms the top strip must differ from the first finished image's top strip, as it
        // did while processing above.
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> processing[0] = pixels(paint(layer).getSubimage(0, 0, 1000, 20)));
        assertFalse(Arrays.equals(Arrays.copyOf(first, 1000 * 20), processing[0]));
    }
}
