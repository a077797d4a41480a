/*
 * Builds a streamline texture. From each pixel that no line has crossed yet, it traces a
 * streamline of random length and stamps one random grey along it. The greys are then averaged per
 * pixel into an opaque greyscale image.
 */
package garrovel.layers;

import garrovel.field.StreamLine;
import garrovel.field.VectorField;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.vecmath.Point2i;

public class IntegrateAndDrawRenderer extends AsyncRenderer
{
    private static int STREAM_LINE_LENGTH = 50;

    private Random rand;

    public IntegrateAndDrawRenderer(VectorField vf, int width, int height)
    {
        super(vf, width, height);
        // The fixed seed makes the greys and lengths repeat on each render of the same field.
        rand = new Random(0);
    }
    
    protected Image doInBackground() throws Exception 
    {
        System.out.println(toString() + " EXECUTED.");
        
        final int[][] hits = new int[width][height];
        final int[][] accum = new int[width][height];
        
        for(int i=0; i<width; i++)
        {
            for(int j=0; j<height; j++)
            {
                if(hits[i][j] == 0)
                {
                    // Greys lie in 64 to 191, so no line is pure black or pure white.
                    final int val = rand.nextInt(128) + 64;
                    final StreamLine line = new StreamLine(vf, imageBounds, i,j);
                    // The length is 50 to 99 steps, so neighbouring lines end at different places.
                    line.compute(STREAM_LINE_LENGTH+rand.nextInt(STREAM_LINE_LENGTH));
                    
                    for(Point2i p : line)
                    {   
                        // The first hit replaces the value and later hits add to it. For example,
                        // greys 100 and 150 give 250 over 2 hits, which averages to 125.
                        if(hits[p.x][p.y] == 0) accum[p.x][p.y] = val;
                        else accum[p.x][p.y] += val;
                        hits[p.x][p.y]++; // increase hit cnt
                    }
                }
                if(this.isCancelled()) return null;
            }
            if(this.isCancelled()) return null;
        }
        
        // accum = accum/hits;
        for(int i=0; i<width; i++)
        {
            for(int j=0; j<height; j++)
            {
                // Integer division; pixels with no hit stay 0.
                if(hits[i][j]!=0) accum[i][j] /= hits[i][j];
            }
        }
        
        final BufferedImage ret = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for(int i=0; i<width; i++)
        {
            for(int j=0; j<height; j++)
            {
                int val = accum[i][j];
                ret.setRGB(i, j, 0xff000000 | (val & 255) << 16 | (val & 255) << 8 | (val & 255) << 0);
            }
        }
        
        // A cancel during the image copy also yields null, and AsyncLayer's listener skips a
        // cancelled renderer's result.
        if(this.isCancelled()) return null;
        return ret;
    }
}
