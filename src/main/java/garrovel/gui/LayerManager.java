/*
 * Holds the ordered layers behind both the drawing panel and the JList, serving as the list's
 * model. Adding a layer hands it the current vector field and the panel, and removing one
 * withdraws them. Each add, remove or move fires the matching ListDataEvent, and adds and removes
 * also repaint the panel.
 */
package garrovel.gui;

import garrovel.field.VectorField;
import garrovel.layers.GarroVelLayer;

import java.util.Vector;

public class LayerManager implements javax.swing.ListModel {

	private final GarroVelPanel garroVelPanel;

	public LayerManager(GarroVelPanel garroVelPanel) {
		this.garroVelPanel = garroVelPanel;
	}

	private VectorField vectorField;

	/**
	 * Kept for layers added later and pushed to every current layer; a null field is passed on as
	 * given.
	 */
	public void setVectorField(VectorField vectorField) {
		this.vectorField = vectorField;
		for (GarroVelLayer l : getLayers())
			l.setVectorField(vectorField);
	}

	Vector<GarroVelLayer> layers = new Vector<GarroVelLayer>();

	/**
	 * Returns the live vector rather than a copy, so callers see the current order.
	 */
	public Vector<GarroVelLayer> getLayers() {
		return layers;
	}

	/**
	 * A new vector holding, in list order, the layers whose selected flag is set.
	 */
	public Vector<GarroVelLayer> getSelectedLayers() {
		Vector<GarroVelLayer> selectedLayers = new Vector<GarroVelLayer>(layers.size());
		for (GarroVelLayer l : getLayers())
			if (l.isSelected())
				selectedLayers.add(l);
		return selectedLayers;
	}

	public void addLayer(GarroVelLayer layer) {
		int index = layers.size();
		layers.addElement(layer);
		layer.setVectorField(vectorField);
		layer.registerComponent(garroVelPanel);
		fireIntervalAdded(this, index, index);
		garroVelPanel.repaint();
	}

	public void removeLayer(GarroVelLayer layer) {
		// The index is read before removal for the event; a layer not in the list still has its
		// field and component cleared but fires no event.
		int index = layers.indexOf(layer);
		layer.setVectorField(null);
		layer.unregisterComponent();
		layers.removeElement(layer);
		if (index >= 0)
			fireIntervalRemoved(this, index, index);
		garroVelPanel.repaint();
	}

	@Override
	public Object getElementAt(int index) {
		return layers.elementAt(index);
	}

	@Override
	public int getSize() {
		return layers.size();
	}

	/**
	 * Indices must be non-empty and ascending. If the block already touches the end it moves
	 * toward, this returns false and changes nothing. Going down, the loop runs from the last
	 * index so the block moves intact, e.g. A B C D with [1, 2] swaps 2 and 3, then 1 and 2,
	 * giving A D B C, and the event covers 1 to 3.
	 */
	public boolean moveLayers(int[] selected, boolean down) {
		if (selected == null)
			return false;
		if (down) {
			if (selected[selected.length - 1] >= (layers.size() - 1))
				return false;
			for (int i = selected.length - 1; i >= 0; --i) {
				int pos = selected[i];
				// set returns the element it replaced, so this one line swaps pos and pos + 1.
				layers.set(pos, layers.set(pos + 1, layers.elementAt(pos)));
			}
			fireContentsChanged(this, selected[0],
					selected[selected.length - 1] + 1);
		} else {
			if (selected[0] < 1)
				return false;
			// Going up, the loop runs from the first index, e.g. [1, 2] in A B C D gives B C A D,
			// and the event covers 0 to 2.
			for (int i = 0; i < selected.length; i++) {
				int pos = selected[i];
				layers.set(pos, layers.set(pos - 1, layers.elementAt(pos)));
			}
			fireContentsChanged(this, selected[0] - 1, selected[selected.length
					- 1]);
		}
		return true;
	}

	javax.swing.event.EventListenerList listenerList = new javax.swing.event.EventListenerList();

	@Override
	public void addListDataListener(javax.swing.event.ListDataListener l) {
		listenerList.add(javax.swing.event.ListDataListener.class, l);
	}

	@Override
	public void removeListDataListener(javax.swing.event.ListDataListener l) {
		listenerList.remove(javax.swing.event.ListDataListener.class, l);
	}

	protected void fireContentsChanged(Object source, int index0, int index1) {
		Object[] listeners = listenerList.getListenerList();
		javax.swing.event.ListDataEvent e = null;
		// Listeners are stored as class/listener pairs, hence the step of 2; the event is built
		// once, and only if a listener exists.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == javax.swing.event.ListDataListener.class) {
				if (e == null)
					e = new javax.swing.event.ListDataEvent(source,
							javax.swing.event.ListDataEvent.CONTENTS_CHANGED,
							index0, index1);
				((javax.swing.event.ListDataListener) listeners[i + 1])
						.contentsChanged(e);
			}
		}
	}

	protected void fireIntervalAdded(Object source, int index0, int index1) {
		Object[] listeners = listenerList.getListenerList();
		javax.swing.event.ListDataEvent e = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == javax.swing.event.ListDataListener.class) {
				if (e == null)
					e = new javax.swing.event.ListDataEvent(source,
							javax.swing.event.ListDataEvent.INTERVAL_ADDED,
							index0, index1);
				((javax.swing.event.ListDataListener) listeners[i + 1])
						.intervalAdded(e);
			}
		}
	}

	protected void fireIntervalRemoved(Object source, int index0, int index1) {
		Object[] listeners = listenerList.getListenerList();
		javax.swing.event.ListDataEvent e = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == javax.swing.event.ListDataListener.class) {
				if (e == null)
					e = new javax.swing.event.ListDataEvent(source,
							javax.swing.event.ListDataEvent.INTERVAL_REMOVED,
							index0, index1);
				((javax.swing.event.ListDataListener) listeners[i + 1])
						.intervalRemoved(e);
			}
		}
	}

}
