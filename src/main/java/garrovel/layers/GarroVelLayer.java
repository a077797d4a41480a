/*
 * Base of all layers. Each layer holds a vector field, a pixel size, an alpha and visible and
 * selected flags, and draws itself in drawLayer. registerComponent ties the layer to a component
 * whose resize events reach setSize, which subclasses override to react. Changes to alpha or
 * visibility repaint that component and fire property events to the listeners added here.
 */
package garrovel.layers;

import garrovel.field.VectorField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.event.SwingPropertyChangeSupport;

public abstract class GarroVelLayer
{
    public static final String PROP_ALPHA = "Alpha";
    public static final String PROP_VISIBLE = "Visible";

    /**
     * Set only between registerComponent and unregisterComponent; null otherwise.
     */
    private Component registeredComponent;
    private VectorField vectorField;

    private Dimension size = new Dimension();
    private float alpha = 0.5f;
    private boolean visible = true;
    private boolean selected = false;

    private final PropertyChangeSupport propertyChangeSupport;

    public GarroVelLayer() 
    {
        this.propertyChangeSupport = new SwingPropertyChangeSupport(this);
    }

    public GarroVelLayer(float alpha)
    {
        // The support object is created before setAlpha and setVisible run, because both fire
        // events through it.
        this.propertyChangeSupport = new SwingPropertyChangeSupport(this);
        setAlpha(alpha);
    }

    public GarroVelLayer(float alpha, boolean visible)
    {
        this.propertyChangeSupport = new SwingPropertyChangeSupport(this);
        setAlpha(alpha);
        setVisible(visible);
    }

    public void registerComponent(Component component)
    {
        registeredComponent = component;
        registeredComponent.addComponentListener(componentListener);
        // Takes the component's current size at once, so an AsyncLayer that already has a field
        // starts rendering here.
        setSize(component.getWidth(), component.getHeight());
    }

    /**
     * Must follow a registerComponent call.
     */
    public void unregisterComponent()
    {
        registeredComponent.removeComponentListener(componentListener);
        registeredComponent = null;
    }

    public Component getRegisteredComponent()
    {
        return registeredComponent;
    }

    public void setVectorField(VectorField vf)
    {
        this.vectorField = vf;
    }

    public VectorField getVectorField()
    {
        return vectorField;
    }

    protected void setSize(Dimension size)
    {
        setSize(size.width, size.height);
    }

    protected void setSize(int width, int height)
    {
        size.setSize(width, height);
    }

    /**
     * Returns the live Dimension, not a copy; changing it alters the size without going through
     * setSize.
     */
    public Dimension getSize()
    {
        return size;
    }

    /**
     * Values out of range are clamped: 1.5 becomes 1 and -0.2 becomes 0. An unchanged value
     * repaints nothing and fires nothing.
     */
    public void setAlpha(float alpha)
    {
        if(alpha>1) alpha = 1;
        if(alpha<0) alpha = 0;

        float oldAlpha = this.alpha;
        if(oldAlpha != alpha)
        {
            this.alpha = alpha;
            if(registeredComponent != null) registeredComponent.repaint();            
            propertyChangeSupport.firePropertyChange(PROP_ALPHA, oldAlpha, alpha);
        }
    }

    public float getAlpha()
    {
        return alpha;
    }

    public void setVisible(boolean visible)
    {
        boolean oldVisible = this.visible;
        if(oldVisible != visible)
        {
            this.visible = visible;
            if(registeredComponent != null) registeredComponent.repaint();
            propertyChangeSupport.firePropertyChange(PROP_VISIBLE, oldVisible, visible);
        }
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setSelected(boolean sel)
    {
        selected = sel;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public abstract void drawLayer(Graphics2D g);

    public abstract String toString();

    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl)
    {
        propertyChangeSupport.removePropertyChangeListener(pcl);
    }

    /**
     * Each layer has its own listener. A resize goes through setSize(int, int), so subclass
     * overrides run.
     */
    ComponentListener componentListener = new ComponentAdapter()
    {
        public void componentResized(ComponentEvent evt)
        {    
            // this here is the adapter, not the layer.
            System.out.println(this.toString() + " RESIZED " + evt.getComponent().getSize());
            setSize(evt.getComponent().getWidth(), evt.getComponent().getHeight());
        }
    };
}
