/*
 * Draws the layers held by its own LayerManager and offers mouse-wheel shortcuts for the layers
 * flagged as selected.
 */
package garrovel.gui;

import garrovel.layers.GarroVelLayer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;

public class GarroVelPanel extends JPanel {

	public GarroVelPanel() {
		setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		// mouseWheelListener is already set here, since field initializers run before the
		// constructor body.
		addMouseWheelListener(mouseWheelListener);
	}

	MouseWheelListener mouseWheelListener = new MouseWheelListener() {
		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			if (e.isShiftDown()) {
				// Shift-wheel changes alpha by 0.05 per notch, e.g. two notches toward the user
				// add 0.1; Ctrl-wheel flips visibility once per event.
				for (GarroVelLayer l : getLayerManager().getSelectedLayers())
					l.setAlpha(l.getAlpha() + e.getWheelRotation() * .05f);
			} else if (e.isControlDown()) {
				for (GarroVelLayer l : getLayerManager().getSelectedLayers())
					l.setVisible(!l.isVisible());
			}
		}
	};

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g.clearRect(0, 0, getWidth(), getHeight());
		// Layers paint in list order, so later ones cover earlier ones.
		for (GarroVelLayer l : getLayerManager().getLayers())
			if (l.isVisible())
				l.drawLayer(g2);
	}

	private final LayerManager layerManager = new LayerManager(this);

	public LayerManager getLayerManager() {
		return layerManager;
	}

}
