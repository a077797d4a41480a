/*
 * Builds the main window content: a horizontal split with the drawing panel on the left, and on
 * the right a data-set chooser and a layer list with an opacity slider and new, up, down and
 * delete buttons. Each widget is built lazily by its getter on first call and cached in a field,
 * so getters may call one another in any order. The JList uses the panel's LayerManager directly
 * as its model, so the buttons act on the manager and the list refreshes from its events. List
 * selection is copied into each layer's selected flag, and layer property changes flow back into
 * the slider and list through one shared listener.
 */
package garrovel.gui;

import garrovel.GarroVel;
import garrovel.field.VectorField;
import garrovel.layers.ArrowLayer;
import garrovel.layers.FastLICLayer;
import garrovel.layers.FillLayer;
import garrovel.layers.GarroVelLayer;
import garrovel.layers.IntegrateAndDrawLayer;
import garrovel.layers.ParticleLayer;
import garrovel.util.Icons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class GarroVelGUI extends JPanel {

	/**
	 * Menu labels mapped to layer classes; insertion order sets the order of the new-layer popup
	 * items, and each class is created through its no-argument constructor.
	 */
	static LinkedHashMap<String, Class<?>> layerClasses = new LinkedHashMap<String, Class<?>>();

	static {
		layerClasses.put("Arrow Plot", ArrowLayer.class);
		layerClasses.put("Fast LIC", FastLICLayer.class);
		layerClasses.put("Integrate and Draw", IntegrateAndDrawLayer.class);
		layerClasses.put("Particles", ParticleLayer.class);
		layerClasses.put("Fill", FillLayer.class);
	}

	/**
	 * Data-set names mapped to fields loaded from classpath resources when the class is first
	 * initialized; insertion order fixes both the combo box order and the first entry, which
	 * becomes the starting field.
	 */
	static LinkedHashMap<String, VectorField> dataSets = new LinkedHashMap<String, VectorField>();

	static {
		dataSets.put("Electric Field Benzene", VectorField
				.fromFile(GarroVel.class
						.getResource("/data/benzene_150x150.data")));
		dataSets.put("Electric Field Water", VectorField.fromFile(GarroVel.class
				.getResource("/data/water_150x150.data")));
		dataSets.put("Greifswald Bay", VectorField.fromFile(GarroVel.class
				.getResource("/data/bodden_150x150.data")));
		dataSets.put("Dipole", VectorField.fromFile(GarroVel.class
				.getResource("/data/dipole.data")));
		dataSets.put("Attracting Focus", VectorField.fromFile(GarroVel.class
				.getResource("/data/focus.data")));
		dataSets.put("Center", VectorField.fromFile(GarroVel.class
				.getResource("/data/center.data")));
		dataSets.put("Repelling Node", VectorField.fromFile(GarroVel.class
				.getResource("/data/node.data")));
		dataSets.put("Saddle Point", VectorField.fromFile(GarroVel.class
				.getResource("/data/saddle.data")));
		dataSets.put("Waves", VectorField.fromFile(GarroVel.class
				.getResource("/data/waves.data")));
	}

	JSplitPane mainSplitPane = null;

	GarroVelPanel garroVelPanel;

	JSplitPane controlsSplitPane = null;

	JPanel layersPanel;

	JComboBox dataBox = null;

	JPanel topPanel = null;

	JButton newButton = null;

	JButton upButton = null;

	JButton downButton = null;

	JButton deleteButton = null;

	JPanel buttonPanel = null;

	JSlider alphaSlider = null;

	JList layerList = null;

	JPopupMenu popup = null;

	public GarroVelGUI() {
		setLayout(new BorderLayout());
		// The default layers are queued with invokeLater, so they are added after this constructor
		// returns, when the panel already holds the first data set that each new layer is given.
		add(getMainSplitPane(), BorderLayout.CENTER);
		// default layers
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				// Added in this order, FastLIC sits at index 0 and is painted first, under the
				// arrows and particles, because the panel draws layers in list order.
				addLayer(new FastLICLayer(1f));
				addLayer(new ArrowLayer(.2f, false));
				addLayer(new ParticleLayer(1f));
			}
		});
	}

	/**
	 * This method initializes mainSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	public JSplitPane getMainSplitPane() {
		if (mainSplitPane == null) {
			mainSplitPane = new JSplitPane();
			mainSplitPane.setDividerLocation(1.0);
			mainSplitPane.setLeftComponent(getGarroVelPanel());
			mainSplitPane.setRightComponent(getControlsSplitPane());
			// A resize weight of 1.0 gives all extra width to the drawing panel, so the controls
			// keep their size when the window grows.
			mainSplitPane.setResizeWeight(1.0);
		}
		return mainSplitPane;
	}

	/**
	 * This method initializes controlsSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	public JSplitPane getControlsSplitPane() {
		if (controlsSplitPane == null) {
			controlsSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			controlsSplitPane.setDividerLocation(300);
			controlsSplitPane.setResizeWeight(0.5);
			// This local panel shadows the topPanel field; the field's panel, from getTopPanel, is
			// a different one that holds the opacity slider inside the layers panel.
			JPanel topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(getDataComboBox(), BorderLayout.NORTH);
			topPanel.add(getLayersPanel(), BorderLayout.CENTER);
			controlsSplitPane.setLeftComponent(topPanel);
			// The lower half holds only glue, so it stays empty below the layer controls.
			controlsSplitPane.setRightComponent(Box.createVerticalGlue());
		}
		return controlsSplitPane;
	}

	/**
	 * This method initializes garroVelPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	public GarroVelPanel getGarroVelPanel() {
		if (garroVelPanel == null) {
			garroVelPanel = new GarroVelPanel();
			// Starts on the first data set, which is also the combo box's initial selection, so
			// the display and the chooser agree.
			garroVelPanel.getLayerManager().setVectorField(
					dataSets.values().iterator().next());
		}
		return garroVelPanel;
	}

	/**
	 * This method initializes layersPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getLayersPanel() {
		if (layersPanel == null) {
			layersPanel = new JPanel();
			layersPanel.setBorder(BorderFactory.createTitledBorder(null,
					"Layers", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font(
							"Arial", Font.PLAIN, 10)));
			layersPanel.setLayout(new BorderLayout());
			// Width is fixed at 200 pixels by equal minimum, preferred and maximum widths, while
			// the height may grow without limit.
			layersPanel.setMinimumSize(new Dimension(200, 0));
			layersPanel.setPreferredSize(new Dimension(200, Integer.MAX_VALUE));
			layersPanel.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));
			layersPanel.add(getTopPanel(), BorderLayout.NORTH);
			JScrollPane layersScrollPane = new JScrollPane(getLayerList());
			layersPanel.add(layersScrollPane, BorderLayout.CENTER);
			layersPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return layersPanel;
	}

	/**
	 * This method initializes dataBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	public JComboBox getDataComboBox() {
		if (dataBox == null) {
			dataBox = new JComboBox(dataSets.keySet().toArray());
			dataBox.setBorder(BorderFactory.createTitledBorder(null,
					"Data Sets",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font(
							"Arial", Font.PLAIN, 10)));
			dataBox.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The selected item is always one of the dataSets keys, so the lookup finds its
					// field, or null if that field's file failed to load.
					getGarroVelPanel().getLayerManager().setVectorField(
							dataSets.get(getDataComboBox().getSelectedItem()));
				}
			});
		}
		return dataBox;
	}

	/**
	 * This method initializes topPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(getAlphaSlider(), java.awt.BorderLayout.CENTER);
		}
		return topPanel;
	}

	/**
	 * This method initializes newButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getNewButton() {
		if (newButton == null) {
			newButton = new JButton();
			newButton.setPreferredSize(new Dimension(24, 24));
			newButton.setMaximumSize(new Dimension(24, 24));
			newButton.setIcon(Icons.ICON_NEW_LAYER);
			newButton
					.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// The button is the popup's invoker, so these offsets are measured in
							// the button's own coordinate space.
							getNewLayerPopup().show(getNewButton(),
									getNewButton().getX() + getNewButton().getWidth(),
									getNewButton().getY() + getNewButton().getHeight());
						}
					});
		}
		return newButton;
	}

	/**
	 * This method initializes upButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getUpButton() {
		if (upButton == null) {
			upButton = new JButton();
			upButton.setPreferredSize(new Dimension(24, 24));
			upButton.setMaximumSize(new Dimension(24, 24));
			upButton.setIcon(Icons.ICON_UP);
			// Up, down and delete start disabled and are enabled by the list selection handler
			// only while a layer is selected, so moveLayers and removeLayer get a non-empty
			// selection from these buttons.
			upButton.setEnabled(false);
			upButton
					.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// getSelectedIndices is in ascending order, which moveLayers relies
							// on.
							int[] selected = getLayerList().getSelectedIndices();
							if (getGarroVelPanel().getLayerManager().moveLayers(
									selected, false)) {
								// After a successful move each index drops by one so the selection
								// follows the moved layers, e.g. [2, 3] becomes [1, 2]; when
								// moveLayers refuses because index 0 is selected, the selection is
								// left alone.
								for (int i = 0; i < selected.length; i++)
									--selected[i];
								getLayerList().setSelectedIndices(selected);
							}
						}
					});
		}
		return upButton;
	}

	/**
	 * This method initializes downButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getDownButton() {
		if (downButton == null) {
			downButton = new JButton();
			downButton.setPreferredSize(new Dimension(24, 24));
			downButton.setMaximumSize(new Dimension(24, 24));
			downButton.setIcon(Icons.ICON_DOWN);
			downButton.setEnabled(false);
			downButton
					.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(java.awt.event.ActionEvent e) {
							int[] selected = getLayerList().getSelectedIndices();
							if (getGarroVelPanel().getLayerManager().moveLayers(
									selected, true)) {
								for (int i = 0; i < selected.length; i++)
									++selected[i];
								getLayerList().setSelectedIndices(selected);
							}
						}
					});
		}
		return downButton;
	}

	/**
	 * This method initializes deleteButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton();
			deleteButton.setPreferredSize(new Dimension(24, 24));
			deleteButton.setMaximumSize(new Dimension(24, 24));
			deleteButton.setIcon(Icons.ICON_DELETE_LAYERS);
			deleteButton.setEnabled(false);
			deleteButton
					.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// getSelectedIndex gives the smallest selected index, read before
							// removal changes the list; e.g. with five layers and index 4
							// selected, deleting leaves four and selects min(4, 3) = 3.
							int selected = getLayerList().getSelectedIndex();
							// getSelectedValues returns an array, so removing layers, which fires
							// list removal events and shifts the selection, does not disturb this
							// loop.
							for (Object o : getLayerList().getSelectedValues())
								getGarroVelPanel().getLayerManager().removeLayer(
										(GarroVelLayer) o);
							// keep the selection at the same position, or the last layer
							getLayerList().setSelectedIndex(
									Math.min(selected,
											getLayerList().getModel().getSize() - 1));
						}
					});
		}
		return deleteButton;
	}

	/**
	 * This method initializes buttonPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			// The nested getButtonPanel call returns the panel just assigned, since the field is
			// already non-null.
			buttonPanel.setLayout(new BoxLayout(getButtonPanel(),
					BoxLayout.X_AXIS));
			// New sits at the left edge and delete at the right, with up and down kept 4 pixels
			// apart between two glues that share the spare width.
			buttonPanel.add(Box.createHorizontalStrut(1));
			buttonPanel.add(getNewButton());
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(getUpButton());
			buttonPanel.add(Box.createHorizontalStrut(4));
			buttonPanel.add(getDownButton());
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(getDeleteButton());
			buttonPanel.add(Box.createHorizontalStrut(1));
		}
		return buttonPanel;
	}

	/**
	 * This method initializes alphaSlider
	 * 
	 * @return javax.swing.JSlider
	 */
	public JSlider getAlphaSlider() {
		if (alphaSlider == null) {
			// The 0 to 100 range maps to alpha by dividing by 100, so 35 gives 0.35.
			alphaSlider = new JSlider(0, 100);
			alphaSlider.setBorder(BorderFactory.createTitledBorder(null,
					"Opacity",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font(
							"Arial", Font.PLAIN, 10)));
			alphaSlider.setEnabled(false);
			alphaSlider
					.addChangeListener(new javax.swing.event.ChangeListener() {
						@Override
						public void stateChanged(javax.swing.event.ChangeEvent e) {
							// Every selected layer gets the same alpha; this also runs when code
							// calls setValue with a different value, as the selection handler and
							// layerPropertyChanged do.
							for (Object o : getLayerList().getSelectedValues())
								((GarroVelLayer) o).setAlpha(getAlphaSlider().getValue() / 100f);
						}
					});
		}
		return alphaSlider;
	}

	/**
	 * This method initializes layerList
	 * 
	 * @return javax.swing.JList
	 */
	public JList getLayerList() {
		if (layerList == null) {

			// Hit area of the visibility toggle inside a cell, corresponding to the 3-pixel strut
			// before the 24-pixel button and the 3-pixel margin that centers that button in the
			// 30-pixel label height.
			final java.awt.Rectangle btnRect = new java.awt.Rectangle(3, 3, 24, 24);

			// The JList observes the LayerManager as its ListModel, so the manager's data events
			// refresh the list.
			layerList = new JList(getGarroVelPanel().getLayerManager());
			layerList
					.setCellRenderer(new javax.swing.ListCellRenderer() {
						@Override
						public Component getListCellRendererComponent(JList list,
								Object value, int index, boolean selected,
								boolean hasFocus) {
							GarroVelLayer layer = (GarroVelLayer) value;
							// button
							JToggleButton btn = new JToggleButton();
							btn.setPreferredSize(new Dimension(24, 24));
							btn.setMaximumSize(new Dimension(24, 24));
							btn.setSelected(layer.isVisible());
							btn.setIcon(layer.isVisible() ? Icons.ICON_VISIBLE
									: Icons.ICON_INVISIBLE);
							// label
							JLabel label = new JLabel(layer.toString());
							label.setPreferredSize(new Dimension(100, 30));
							label.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
							// panel
							JPanel panel = new JPanel();
							panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
							panel
									.setBackground(selected ? list
											.getSelectionBackground() : list.getBackground());
							panel.add(Box.createHorizontalStrut(3));
							panel.add(btn);
							panel.add(Box.createHorizontalStrut(6));
							panel.add(label);
							return panel;
						}
					});
			// toggle button handler
			layerList
					.addMouseListener(new java.awt.event.MouseAdapter() {
						@Override
						public void mouseClicked(java.awt.event.MouseEvent e) {
							// locationToIndex returns the nearest cell, even for clicks below the
							// last one, so the button rectangle test below still decides; it
							// returns -1 when the list is empty.
							int index = getLayerList().locationToIndex(e.getPoint());
							if (index < 0)
								return;
							Rectangle rect = getLayerList().getCellBounds(index,
									index);
							// Shifts btnRect from cell-relative to list coordinates, e.g. a cell
							// at y 60 gives a hit area from (3, 63) to (27, 87).
							rect
									.setBounds(rect.x + btnRect.x, rect.y + btnRect.y,
											btnRect.width, btnRect.height);
							if (rect.contains(e.getPoint())) {
								GarroVelLayer layer = (GarroVelLayer) getLayerList().getModel()
										.getElementAt(index);
								// The eye icon only updates when the list repaints, which
								// layerPropertyChanged does on a PROP_VISIBLE event.
								layer.setVisible(!layer.isVisible());
							}
						}
					});
			// selection handler
			layerList
					.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
						@Override
						public void valueChanged(
								javax.swing.event.ListSelectionEvent e) {
							// getSelectedValue is the lowest selected layer; its alpha sets the
							// slider, and if that changes the slider value, the slider listener
							// copies this alpha onto every selected layer.
							Object selected = getLayerList().getSelectedValue();
							if (selected != null) {
								getAlphaSlider().setEnabled(true);
								getUpButton().setEnabled(true);
								getDownButton().setEnabled(true);
								getDeleteButton().setEnabled(true);
								GarroVelLayer layer = (GarroVelLayer) selected;
								// The cast truncates, e.g. alpha 0.555 gives 55.
								getAlphaSlider().setValue((int) (layer.getAlpha() * 100));
							} else {
								getAlphaSlider().setEnabled(false);
								getUpButton().setEnabled(false);
								getDownButton().setEnabled(false);
								getDeleteButton().setEnabled(false);
							}
							// set selection
							for (int i = 0; i < getGarroVelPanel().getLayerManager()
									.getSize(); i++) {
								GarroVelLayer l = (GarroVelLayer) getGarroVelPanel()
										.getLayerManager().getElementAt(i);
								// Each layer's flag mirrors the list, and
								// LayerManager.getSelectedLayers and the panel's mouse-wheel
								// shortcuts read only that flag.
								l.setSelected(getLayerList().isSelectedIndex(i));
							}
						}
					});
		}
		return layerList;
	}

	private JPopupMenu getNewLayerPopup() {
		if (popup == null) {
			popup = new JPopupMenu();
			java.awt.event.ActionListener l = new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					JMenuItem item = (JMenuItem) e.getSource();
					// Every item is labeled with a layerClasses key, so looking up by item text
					// always finds a class.
					Class c = layerClasses.get(item.getText());
					try {
						// newInstance needs a public no-argument constructor; if it or the cast
						// fails, the exception is caught and no layer is added.
						addLayer((GarroVelLayer) c.newInstance());
					} catch (Exception ex) {
					}
				}
			};
			// One listener serves every item and tells them apart by their text.
			for (String key : layerClasses.keySet()) {
				JMenuItem item = new JMenuItem(key);
				item.addActionListener(l);
				popup.add(item);
			}
		}
		return popup;
	}

	private void addLayer(GarroVelLayer layer) {
		getGarroVelPanel().getLayerManager().addLayer(layer);
		// The listener is attached after the manager holds the layer, so from then on the slider
		// and list follow this layer's alpha and visibility changes.
		layer.addPropertyChangeListener(layerPropertyChangeListener);
	}

	/**
	 * One shared instance for all layers, set by its field initializer before the constructor body
	 * runs.
	 */
	PropertyChangeListener layerPropertyChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			layerPropertyChanged(evt);
		}
	};

	private void layerPropertyChanged(PropertyChangeEvent evt) {
		// An alpha change moves the slider to that layer's alpha; a changed slider value then sets
		// it on every selected layer, while an unchanged value fires no slider event, which ends
		// the chain. A visibility change only repaints the list so the icon matches.
		if (evt.getPropertyName().equals(GarroVelLayer.PROP_ALPHA))
			getAlphaSlider().setValue(
					(int) (((GarroVelLayer) evt.getSource()).getAlpha() * 100));
		else if (evt.getPropertyName().equals(GarroVelLayer.PROP_VISIBLE))
			getLayerList().repaint();
	}
}
