/*
 * Draws, in the background, one black line per field sample into a transparent ARGB image. Each
 * line starts at the sample's grid position, marked by a red dot, and runs along the sample's
 * vector.
 */
package garrovel.layers;

import garrovel.field.VectorField;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.vecmath.Vector2d;

public class ArrowRenderer extends AsyncRenderer
{
    public ArrowRenderer(VectorField vf, int width, int height)
    {
        super(vf, width, height);
    }

    protected Image doInBackground() throws Exception 
    {
        System.out.println(toString() + " EXECUTED.");

        Image ret = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)ret.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The grid keeps a margin of one cell on each side: a width of 400 over 9 columns gives dx
        // = 400/10 = 40, so the columns land at x = 40, 80, ..., 360.
        final float dx = (float)width/(vf.getWidth()+1);
        final float dy = (float)height/(vf.getHeight()+1);

        float x = dx; float y = dy;

        Line2D.Float line = new Line2D.Float();
        Ellipse2D.Float circle = new Ellipse2D.Float();

        for(int i=0; i<vf.getWidth(); i++)
        {
            y = dy;
            for(int j=0; j<vf.getHeight(); j++)
            {
                Vector2d v = vf.get(i,j);
                // The vector is scaled by the cell size, so a component of 1 spans one full grid
                // spacing.
                line.setLine(x, y, x+v.x*dx, y+v.y*dy);
                circle.setFrameFromCenter(x, y, x+1, y+1);

                g.setColor(Color.BLACK);
                g.draw(line);

                g.setColor(Color.RED);
                g.fill(circle);

                y += dy;
                
                if(this.isCancelled()) return null;
            }
            // The partly drawn image is published after each column, but AsyncRenderer.process
            // ignores these chunks.
            publish(ret);

            x += dx;

            if(this.isCancelled()) return null;
        }

        return ret;
    }
}
