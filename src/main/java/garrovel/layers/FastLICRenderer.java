/*
 * Produces an opaque greyscale texture in which noise is smeared along the field's streamlines.
 * Each uncovered pixel seeds a streamline whose mean noise is its value, and two fills then slide
 * that average along the line. Every pixel that is reached accumulates values and a hit count, and
 * the totals are averaged at the end.
 */
package garrovel.layers;

import garrovel.field.StreamLine;
import garrovel.field.VectorField;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.vecmath.Point2i;

/** 
 * FastLIC: the convolution of a noise texture is computed once per streamline
 * and then updated incrementally for the neighbouring points along that
 * streamline, instead of being recomputed from scratch for every pixel.
 */
public class FastLICRenderer extends AsyncRenderer
{
    /**
     * The first is the length passed to StreamLine.compute; the second is how many steps each fill
     * runs in either direction from the center.
     */
    private static int STREAM_LINE_LENGTH = 20;
    private static int UPDATE_LENGTH = 15;

    private Random rand;

    public FastLICRenderer(VectorField vf, int width, int height)
    {
        super(vf, width, height);
        rand = new Random(0);
    }

    protected Image doInBackground() throws Exception 
    {
        System.out.println(toString() + " EXECUTED.");

        // All arrays are indexed [x][y]. hits counts the contributions to each pixel, noise holds
        // the input texture with values 0 to 255, and lic sums the convolution values.
        final int[][] hits = new int[width][height];
        final int[][] noise = new int[width][height];
        final int[][] lic = new int[width][height];

        // create noise image
        for(int i=0; i<width; i++)
        {
            for(int j=0; j<height; j++)
            {
                // A new Random(0) per renderer gives the same noise on every render, so re-renders
                // of one field look alike.
                noise[i][j] = rand.nextInt(256);
            }
        }

        for(int i=0; i<width; i++)
        {
            for(int j=0; j<height; j++)
            {
                // A pixel already reached by an earlier line's fill gets no streamline of its own;
                // this skipping is where the saving comes from.
                if(hits[i][j] == 0)
                {
                    final StreamLine line = new StreamLine(vf, imageBounds, i,j);
                    line.compute(STREAM_LINE_LENGTH);

                    float val = 0;
                    for(Point2i p : line)
                    {   
                        // Points at or past the width or height are left out of the sum.
                        if(p.x>=width || p.y>=height) continue;
                        val += noise[p.x][p.y];
                    }
                    // A box filter: the mean noise along the line. For example, three points with
                    // noise 30, 60 and 90 give 60.
                    val /= line.size();
                    lic[i][j] = (int)(Math.min(255, val));
                    hits[i][j] = 1; // set covered

                    // points of the streamline before it is extended in either direction
                    Point2i[] points = line.toArray(new Point2i[line.size()]);
                    // points[centerIdx] is where both fills start; its lic value seeds each
                    // running sum.
                    int centerIdx = line.getCenterIndex();

                    // FORWARD FILL
                    {
                        // dualflux is the running box-filter value. It changes by the noise that
                        // enters the window minus the noise that leaves it, divided by the window
                        // length.
                        float dualflux = lic[points[centerIdx].x][points[centerIdx].y];

                        for(int k=1; k<=UPDATE_LENGTH; k++)
                        {
                            // The fill stops at the end of the saved array or when the line can't
                            // be extended further forward.
                            if(centerIdx+k >= points.length) break;

                            Point2i p_k = points[centerIdx+k];
                            if(!line.appendPoint()) break;

                            Point2i plast = line.getLast();
                            // points[k-1] is the point leaving the window as it moves k steps
                            // forward.
                            Point2i pfirst = points[k-1];

                            // Example: with 21 points, a new end noise of 200 and an outgoing
                            // noise of 95, the running value rises by 105/21 = 5.
                            dualflux += (float)(noise[plast.x][plast.y] - noise[pfirst.x][pfirst.y])/points.length; 

                            // The value is added rather than stored, and hits counts it, so the
                            // final pass averages all the lines that crossed this pixel.
                            lic[p_k.x][p_k.y] += (int)dualflux;   
                            hits[p_k.x][p_k.y] += 1;
                        }
                    }

                    // BACKWARD FILL
                    {
                        // The backward fill starts again from the center value, because the
                        // forward fill has already moved its own sum away from it.
                        float dualflux = lic[points[centerIdx].x][points[centerIdx].y];
                        for(int k=1; k<=UPDATE_LENGTH; k++)
                        {
                            if(centerIdx-k < 0) break;

                            Point2i p_k = points[centerIdx-k];
                            if(!line.prependPoint()) break;

                            Point2i pfirst = line.getFirst();
                            // This mirrors the forward fill: the window gains the newly prepended
                            // first point and loses points counted back from the saved array's
                            // end.
                            Point2i plast = points[points.length-k];

                            dualflux += (float)(noise[pfirst.x][pfirst.y] - noise[plast.x][plast.y])/points.length; 
                            lic[p_k.x][p_k.y] += (int)dualflux;
                            hits[p_k.x][p_k.y] += 1;
                        }
                    }                    
                }
                if(this.isCancelled()) return null;
            }
            if(this.isCancelled()) return null;
        }

        // out = out/hits
        for(int i=0; i<width; i++)
        {
            for(int j=0; j<height; j++)
            {
                // Integer division. Pixels never reached keep a lic value of 0, and skipping them
                // avoids dividing by zero.
                if(hits[i][j]!=0) lic[i][j] /= hits[i][j];
            }
        }

        final BufferedImage ret =  new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for(int i=0; i<width; i++)
        {
            for(int j=0; j<height; j++)
            {
                int val = lic[i][j];
                // Only the low 8 bits are used, so each value becomes an opaque grey with equal
                // red, green and blue.
                ret.setRGB(i, j, 0xff000000 | (val & 255) << 16 | (val & 255) << 8 | (val & 255) << 0);
            }
        }
        return ret;
    }
}
