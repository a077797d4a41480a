/*
 * Animates particles drifting through the field. Setting a field builds an Integrator for the
 * current size and starts a timer thread. While a field is set, each tick adds a particle at a
 * random pixel if there are fewer than maxParticles, advances each particle one integration step,
 * drops those that stall or fail, and repaints the registered component. Clearing the field stops
 * the timer, and drawLayer draws each particle as a red dot with a white rim.
 */
package garrovel.layers;

import garrovel.field.Integrator;
import garrovel.field.VectorField;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.vecmath.Point2d;
import javax.vecmath.Point2i;

public class ParticleLayer extends GarroVelLayer
{
    private static final String title = "Particles";

    private Timer repaintTimer;
    /**
     * Runs on the timer thread, not the event thread, so it shares particles with drawLayer across
     * threads.
     */
    private final Runnable repaintTask = new Runnable()
    {
        public void run()
        {
            updateParticles();
            getRegisteredComponent().repaint();
        }
    };

    /**
     * Vector methods are synchronized, and drawLayer copies the particles to an array before
     * looping, since the timer thread adds and removes them.
     */
    private final Vector<Point2d> particles = new Vector<Point2d>();
    private Integrator integrator;

    private int maxParticles = 10;
    private Random rand = new Random(0);

    public ParticleLayer() 
    {
        super();
    }

    public ParticleLayer(float alpha, boolean visible)
    {
        super(alpha, visible);
    }

    public ParticleLayer(float alpha)
    {
        super(alpha);
    }    

    public void setVectorField(VectorField vf) 
    {
        super.setVectorField(vf);

        if(getVectorField() != null)
        {
            integrator = new Integrator(getVectorField(), new Rectangle(getSize()));
            // An existing timer is kept, and only the integrator is rebuilt for the new field.
            if(repaintTimer == null)
            {
                repaintTimer = new Timer("Particle Repaint Timer");
                // After a 100 ms delay, particles move and repaint every 10 ms. A TimerTask can be
                // scheduled only once, so each new Timer gets a new one.
                repaintTimer.scheduleAtFixedRate(new TimerTask()
                {
                    public void run()
                    {
                        repaintTask.run();
                    }
                }, 100, 10);
            }
        }
        else if(repaintTimer != null)
        {
            repaintTimer.cancel();
            repaintTimer = null;
        }
    }

    protected void setSize(int width, int height)
    {
        super.setSize(width, height);
        // Rebuilds the integrator so its bounds rectangle matches the new size.
        if(getVectorField() != null) integrator = new Integrator(getVectorField(), new Rectangle(getSize()));
    }

    private void updateParticles()
    {
        if(getVectorField()==null) return;

        // At most one particle is added per tick. The size is clamped to at least 1 because
        // nextInt needs a positive bound.
        if(particles.size()<maxParticles) particles.add(new Point2d(rand.nextInt(Math.max(1,getSize().width)),rand.nextInt(Math.max(1,getSize().height))));

        // UPDATE PARTICLES: drop particles that left the field or no longer move
        double dx = 1;
        for(int i=0; i<particles.size(); i++)
        {
            Point2d p = particles.elementAt(i);
            double x = p.x;
            double y = p.y;

            Point2i q = integrator.integrate(p, Integrator.FORWARD);

            // The coordinates are saved before integrate is called. A particle is removed when
            // integrate returns null or when neither coordinate moved more than dx/2 = 0.5 pixel.
            // The i-- keeps the element after a removed one from being skipped.
            if((q==null) || (!(Math.abs(p.x-x)>dx/2) && !(Math.abs(p.y-y)>dx/2))) particles.remove(i--);
        }
    }

    public void drawLayer(Graphics2D g)
    {
        if(getVectorField()==null) return;

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,getAlpha()));

        Ellipse2D.Float circle =  new Ellipse2D.Float();
        Point2d[] array = particles.toArray(new Point2d[0]);
        for(Point2d p : array)
        {
            // The 6x6 frame's corner sits at the particle position, so the dot extends to its
            // lower right.
            circle.setFrame(p.x,p.y,6,6);
            g.setColor(Color.RED);
            g.fill(circle);
            g.setColor(Color.WHITE);
            g.draw(circle);
        }
    }

    public String toString()
    {
        return title;
    }
}
