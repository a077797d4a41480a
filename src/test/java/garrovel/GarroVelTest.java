/*
 * Checks that both entry points, the static main and an applet-style init on the event thread,
 * build the same GUI. Each test reads the chosen data set and each layer's name, alpha and
 * visibility off the GarroVelGUI that sits as the first child of the content pane.
 */
package garrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garrovel.gui.GarroVelGUI;
import garrovel.layers.GarroVelLayer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class GarroVelTest {

	/**
	 * The GUI's layers as "name alpha visible", after the events that add the default ones.
	 */
	static String layers(Container content) throws Exception {
		// An empty task that is queued and awaited lets every event posted before it run first,
		// including the one that adds the default layers.
		SwingUtilities.invokeAndWait(() -> {
		});
		StringBuilder text = new StringBuilder();
		GarroVelGUI gui = (GarroVelGUI) content.getComponent(0);
		for (GarroVelLayer l : gui.getGarroVelPanel().getLayerManager().getLayers())
			text.append(l + " " + l.getAlpha() + " " + l.isVisible() + ", ");
		return gui.getDataComboBox().getSelectedItem() + ": " + text;
	}

	@Test
	public void mainOpensTheFlowDrawWindow() throws Exception {
		GarroVel.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> {
		});
		JFrame frame = null;
		for (Frame f : Frame.getFrames())
			if (f.isVisible() && "Flow Draw".equals(f.getTitle()))
				frame = (JFrame) f;
		// The frame is found by its title alone. If no visible frame matches, frame stays null and
		// this line fails with a NullPointerException.
		assertEquals(new Dimension(1024, 680), frame.getSize());
		assertEquals("Electric Field Benzene: Fast LIC 1.0 true, Arrow Plot 0.2 false, Particles 1.0 true, ",
				layers(frame.getContentPane()));
		GarroVelGUI gui = (GarroVelGUI) frame.getContentPane().getComponent(0);
		assertTrue(gui.getGarroVelPanel().getWidth() > 500);
		assertTrue(gui.getLayersPanel().isShowing());
		// The layers panel's screen x lies beyond the drawing panel's width only when the layers
		// panel sits to the right of it.
		assertTrue(gui.getLayersPanel().getLocationOnScreen().x > gui.getGarroVelPanel().getWidth());
		frame.dispose();
	}

	@Test
	public void appletInitBuildsTheSamePanel() throws Exception {
		GarroVel applet = new GarroVel();
		SwingUtilities.invokeAndWait(() -> applet.init());
		assertEquals("Electric Field Benzene: Fast LIC 1.0 true, Arrow Plot 0.2 false, Particles 1.0 true, ",
				layers(applet.getContentPane()));
	}
}
