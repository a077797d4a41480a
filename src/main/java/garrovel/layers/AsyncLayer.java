/*
 * Base for layers whose picture is slow to compute. A change of field or size cancels the running
 * AsyncRenderer, stores the new value, then starts a fresh renderer from the subclass factory on
 * the shared MultiThreadExecutor. When that renderer reaches DONE without being cancelled, the
 * listener swaps its image into layerImage and repaints the registered component. Until then
 * drawLayer keeps stretching the previous image over the layer and overlays a progress label.
 */
package garrovel.layers;

import garrovel.field.VectorField;
import garrovel.util.MultiThreadExecutor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

public abstract class AsyncLayer extends GarroVelLayer
{
    private static final Font font = new Font("Arial", Font.PLAIN, 10);

    /**
     * The renderer most recently started. The event thread reads it in drawLayer, and the
     * synchronized start and cancel methods write it.
     */
    private AsyncRenderer renderer = null;
    /**
     * Starts as a 1x1 transparent image, so drawLayer has something to draw before the first
     * render finishes.
     */
    private Image layerImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    public abstract AsyncRendererFactory getRendererFactory();

    public AsyncLayer() 
    {
        super();
    }

    public AsyncLayer(float alpha, boolean visible)
    {
        super(alpha, visible);
    }

    public AsyncLayer(float alpha)
    {
        super(alpha);
    }    

    /**
     * The order is cancel, store, restart. The new renderer is built from the new field, and the
     * listener ignores the result of the cancelled one.
     */
    public void setVectorField(VectorField vf) 
    {
        cancelRenderer();
        super.setVectorField(vf);
        startRenderer();
    }

    /**
     * registerComponent and the base class's resize listener both reach this override, so each
     * resize starts a new render at the new size.
     */
    protected void setSize(int width, int height) {
        cancelRenderer();
        super.setSize(width, height);
        startRenderer();
    }

    public void drawLayer(Graphics2D g)
    {
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,getAlpha()));
        g.drawImage(layerImage, 0, 0, getSize().width, getSize().height, null);

        // The label shows while the latest renderer is still running. A null renderer means none
        // has been started yet, for example because no field was set.
        if(renderer != null && !renderer.isDone())
        {
            // draw progress indicator
            String str = "Processing...";
            g.setFont(font);

            // set antialias bit to true if it's not set.
            g.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

            Rectangle2D r = g.getFontMetrics().getStringBounds( str, g);
            // Moves the measured text box to two pixels from the top-left corner and keeps its
            // size.
            r.setFrame(2, 2, r.getWidth()+1, r.getHeight()+1);

            // The text is drawn in white, shifted one pixel in four directions, and then in black
            // on top, so it gets an outline that stays readable on light or dark layers.
            g.setColor(Color.WHITE);
            g.drawString(str, (int)r.getMinX()+1, (int)r.getMaxY());
            g.drawString(str, (int)r.getMinX()-1, (int)r.getMaxY());
            g.drawString(str, (int)r.getMinX() , (int)r.getMaxY()+1);
            g.drawString(str, (int)r.getMinX(), (int)r.getMaxY()-1);

            g.setColor(Color.BLACK);
            g.drawString(str, (int)r.getMinX(), (int)r.getMaxY());
        }
    }

    /**
     * Listens to every renderer this layer starts. Only the DONE state acts; progress events are
     * received and ignored.
     */
    PropertyChangeListener rendererListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            if("state".equals(evt.getPropertyName()))
            {
                if(evt.getNewValue() == SwingWorker.StateValue.DONE)
                {
                    try
                    {
                        // A cancelled renderer also reaches DONE; its result is skipped so the
                        // current image stays. The event's renderer is asked, not the field, which
                        // may already hold a newer renderer that is still running.
                        AsyncRenderer source = (AsyncRenderer)evt.getSource();
                        if(!source.isCancelled())
                        {
                            Image image = source.get();
                            if(image != null)
                            {
                                layerImage = image;
                                getRegisteredComponent().repaint();
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            else if("progress".equals(evt.getPropertyName()))
            {
            }
        }
    };

    /**
     * Does nothing without a field. Otherwise the renderer gets the current size, which
     * AsyncRenderer raises to at least 1x1.
     */
    private synchronized void startRenderer()
    {
        if(getVectorField()!=null)
        {
            renderer = getRendererFactory().newInstance(getVectorField(), getSize().width, getSize().height);
            renderer.addPropertyChangeListener(rendererListener);
            MultiThreadExecutor.getInstance().execute(renderer);
        }
    }

    /**
     * cancel(true) may interrupt the worker thread; the renderers also poll isCancelled and return
     * null.
     */
    private synchronized void cancelRenderer()
    {
        if(renderer!=null)
        {
            renderer.cancel(true);
        }
    }
}
