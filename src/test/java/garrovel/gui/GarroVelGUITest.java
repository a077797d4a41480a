/*
 * Drives a GarroVelGUI shown in a 500x400 frame, touching Swing components only inside
 * invokeAndWait on the event thread. Each test starts from the three default layers and acts
 * through the popup, buttons, layer list, opacity slider and synthetic mouse events. It then
 * checks the layer manager's order, the list selection, and each layer's alpha, visibility and
 * field. Teardown removes every layer through the manager before disposing the frame.
 */
package garrovel.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import garrovel.field.VectorField;
import garrovel.layers.GarroVelLayer;
import garrovel.layers.ParticleLayer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GarroVelGUITest {

	JFrame frame;
	GarroVelGUI gui;
	LayerManager manager;

	@Before
	public void showGUI() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame("Flow Draw");
			gui = new GarroVelGUI();
			manager = gui.getGarroVelPanel().getLayerManager();
			frame.getContentPane().add(gui);
			frame.setSize(500, 400);
			frame.setVisible(true);
		});
		// the default layers come in a later event
		SwingUtilities.invokeAndWait(() -> assertEquals(3, manager.getSize()));
	}

	@After
	public void closeGUI() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The loop walks a copy because removeLayer changes the manager's list while the loop
			// runs.
			for (GarroVelLayer l : new ArrayList<GarroVelLayer>(manager.getLayers()))
				manager.removeLayer(l);
			frame.dispose();
		});
	}

	String names() {
		return manager.getLayers().toString();
	}

	@Test
	public void choosingADataSetHandsItToEveryLayer() throws Exception {
		// Nine data sets, each chosen in turn. Every layer must then hold the very same
		// VectorField instance kept in the map, checked with assertSame.
		assertEquals(9, GarroVelGUI.dataSets.size());
		for (String name : GarroVelGUI.dataSets.keySet()) {
			SwingUtilities.invokeAndWait(() -> gui.getDataComboBox().setSelectedItem(name));
			VectorField field = GarroVelGUI.dataSets.get(name);
			// Each data set is square, at least 30 samples wide, and gives a finite vector at an
			// interior point.
			assertTrue(name, field.getWidth() >= 30 && field.getHeight() == field.getWidth());
			assertTrue(name, Double.isFinite(field.get(3.5, 2.5).length()));
			for (GarroVelLayer l : manager.getLayers())
				assertSame(name, field, l.getVectorField());
		}
	}

	@Test
	public void addButtonOffersTheFiveLayerTypes() throws Exception {
		// The click opens the popup. The second invokeAndWait runs after that, and clicking all
		// its items in order appends one layer of each type, growing the list from 3 to 8 with
		// Fill last.
		SwingUtilities.invokeAndWait(() -> gui.getNewButton().doClick());
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(gui.popup.isVisible());
			for (Component item : gui.popup.getComponents())
				((JMenuItem) item).doClick();
		});
		assertEquals("[Fast LIC, Arrow Plot, Particles, Arrow Plot, Fast LIC, Integrate and Draw, Particles, Fill]",
				names());
		GarroVelLayer fill = manager.getLayers().lastElement();
		// A newly added layer is registered with the drawing panel, sized to it, and given the
		// currently chosen data set.
		assertSame(gui.getGarroVelPanel(), fill.getRegisteredComponent());
		assertEquals(gui.getGarroVelPanel().getSize(), fill.getSize());
		assertSame(GarroVelGUI.dataSets.get("Electric Field Benzene"), fill.getVectorField());
	}

	@Test
	public void upAndDownMoveTheSelectionUntilAnEnd() throws Exception {
		List<String> events = new ArrayList<String>();
		// Only contentsChanged is recorded, as "index0-index1". Each move that actually reorders
		// the three layers reports the range 0-2.
		manager.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
			}

			public void intervalRemoved(ListDataEvent e) {
			}

			public void contentsChanged(ListDataEvent e) {
				events.add(e.getIndex0() + "-" + e.getIndex1());
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			gui.getLayerList().setSelectedIndices(new int[] { 0, 1 });
			// Moving {0, 1} down lifts Particles to the top and the selection follows to {1, 2}. A
			// second down at the bottom changes nothing and fires nothing. Two ups restore the
			// order, but only the first one moves, which is why exactly two events arrive.
			gui.getDownButton().doClick();
			assertEquals("[Particles, Fast LIC, Arrow Plot]", names());
			assertArrayEquals(new int[] { 1, 2 }, gui.getLayerList().getSelectedIndices());
			gui.getDownButton().doClick();
			assertEquals("[Particles, Fast LIC, Arrow Plot]", names());
			gui.getUpButton().doClick();
			gui.getUpButton().doClick();
			assertEquals("[Fast LIC, Arrow Plot, Particles]", names());
			assertArrayEquals(new int[] { 0, 1 }, gui.getLayerList().getSelectedIndices());
		});
		assertEquals("[0-2, 0-2]", events.toString());
	}

	@Test
	public void deleteRemovesTheSelectedLayers() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			GarroVelLayer arrows = manager.getLayers().get(1);
			// Deleting rows 1 and 2 unregisters both layers and moves the selection to row 0, the
			// one layer left. Deleting that one empties the manager and disables the button.
			gui.getLayerList().setSelectedIndices(new int[] { 1, 2 });
			gui.getDeleteButton().doClick();
			assertEquals("[Fast LIC]", names());
			assertNull(arrows.getRegisteredComponent());
			assertEquals(0, gui.getLayerList().getSelectedIndex());
			gui.getDeleteButton().doClick();
			assertEquals(0, manager.getSize());
			assertFalse(gui.getDeleteButton().isEnabled());
		});
	}

	@Test
	public void opacitySliderFollowsAndSetsTheSelectedLayers() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// With no selection the slider is off. Selecting Arrow Plot shows its alpha 0.2 as 20,
			// and moving the slider to 40 sets 0.4 on both selected layers while Fast LIC stays at
			// 1.
			assertFalse(gui.getAlphaSlider().isEnabled());
			gui.getLayerList().setSelectedIndex(1);
			assertTrue(gui.getAlphaSlider().isEnabled());
			assertEquals(20, gui.getAlphaSlider().getValue());
			gui.getLayerList().setSelectedIndices(new int[] { 1, 2 });
			gui.getAlphaSlider().setValue(40);
			assertEquals(1f, manager.getLayers().get(0).getAlpha(), 0);
			assertEquals(.4f, manager.getLayers().get(1).getAlpha(), 0);
			assertEquals(.4f, manager.getLayers().get(2).getAlpha(), 0);
			gui.getLayerList().clearSelection();
			assertFalse(gui.getAlphaSlider().isEnabled());
		});
	}

	@Test
	public void clickOnTheEyeTogglesVisibility() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			GarroVelLayer arrows = manager.getLayers().get(1);
			// Arrow Plot starts hidden. A click 60 pixels into its row leaves it hidden, while
			// clicks 15 pixels in toggle it on and then off again.
			Rectangle cell = gui.getLayerList().getCellBounds(1, 1);
			click(cell.x + 60, cell.y + 15);
			assertFalse(arrows.isVisible());
			click(cell.x + 15, cell.y + 15);
			assertTrue(arrows.isVisible());
			click(cell.x + 15, cell.y + 15);
			assertFalse(arrows.isVisible());
		});
	}

	/**
	 * The click is dispatched straight to the list, bypassing the system event queue, so its
	 * listeners run at once inside the caller's invokeAndWait.
	 */
	void click(int x, int y) {
		gui.getLayerList().dispatchEvent(new MouseEvent(gui.getLayerList(), MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, x, y, 1, false));
	}

	@Test
	public void wheelChangesOpacityOrVisibilityOfTheSelectedLayers() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Only layer 0, at alpha 1, is selected. Shift with 3 notches up cannot raise it past
			// 1, a plain wheel leaves its alpha alone, and Shift with 1 notch down lowers it by
			// 0.1 to 0.9, which the slider mirrors as 90.
			gui.getLayerList().setSelectedIndex(0);
			wheel(InputEvent.SHIFT_DOWN_MASK, -3);
			wheel(0, 1);
			wheel(InputEvent.SHIFT_DOWN_MASK, 1);
			assertEquals(.9f, manager.getLayers().get(0).getAlpha(), 1e-6);
			assertEquals(90, gui.getAlphaSlider().getValue());
			assertEquals(.2f, manager.getLayers().get(1).getAlpha(), 0);
			// Ctrl with the wheel hides the selected layer 0. Layer 1 was already hidden from the
			// start.
			wheel(InputEvent.CTRL_DOWN_MASK, 1);
			assertFalse(manager.getLayers().get(0).isVisible());
			assertFalse(manager.getLayers().get(1).isVisible());
		});
	}

	/**
	 * Builds one unit-scroll wheel event at (10, 10) with a scroll amount of 1 and the given
	 * number of notches, dispatched directly to the panel.
	 */
	void wheel(int modifiers, int notches) {
		GarroVelPanel panel = gui.getGarroVelPanel();
		panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
				modifiers, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, notches));
	}

	@Test
	public void resizeDrawsTheLayersAtTheNewSize() throws Exception {
		// The old width is read before the frame doubles its width to 1000.
		GarroVelPanel panel = gui.getGarroVelPanel();
		int oldWidth = panel.getWidth();
		SwingUtilities.invokeAndWait(() -> {
			frame.setSize(1000, 400);
			frame.validate();
		});
		// A separate invokeAndWait lets the layout and resize events queued by the first one run
		// before the sizes are compared.
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(panel.getWidth() > 2 * oldWidth);
			for (GarroVelLayer l : manager.getLayers())
				assertEquals(l.toString(), panel.getSize(), l.getSize());
		});
		// particles outside the old area leave at once unless the integrator knows the new one
		ParticleLayer particles = (ParticleLayer) manager.getLayers().get(2);
		// Polls up to 50 times, 50 ms apart, redrawing the particle layer into a fresh image each
		// time. It looks for a pure red pixel at least 10 pixels right of the old width.
		boolean outside = false;
		for (int i = 0; i < 50 && !outside; i++) {
			Thread.sleep(50);
			BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
			particles.drawLayer(image.createGraphics());
			for (int x = oldWidth + 10; x < image.getWidth(); x++)
				for (int y = 0; y < image.getHeight(); y++)
					outside |= image.getRGB(x, y) == Color.RED.getRGB();
		}
		assertTrue(outside);
	}
}
