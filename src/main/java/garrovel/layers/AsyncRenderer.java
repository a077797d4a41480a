/*
 * Base SwingWorker for the background layer renderers. It keeps the field, a target size of at
 * least 1x1 and a matching bounds rectangle that the streamline renderers pass to StreamLine.
 * Subclasses build the image in doInBackground.
 */
package garrovel.layers;

import garrovel.field.VectorField;

import java.awt.Image;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.SwingWorker;

public abstract class AsyncRenderer extends SwingWorker<Image, Image>
{
    final VectorField vf;
    final int width;
    final int height;
    final Rectangle imageBounds = new Rectangle();

    public AsyncRenderer(VectorField vf, int width, int height)
    {
        this.vf = vf;
        // Clamping keeps the image and array sizes positive when a width or height of zero or less
        // is passed.
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        imageBounds.setBounds(0,0,this.width,this.height);
    }

    protected void process(List<Image> chunks)
    {
    }

    protected void done()
    {
        System.out.println(toString() + " FINISHED.");
    }
}
