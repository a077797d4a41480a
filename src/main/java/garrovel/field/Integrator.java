/*
 * Moves a point one Runge-Kutta 4th order step through a VectorField. Positions stay in image
 * pixel coordinates and are scaled to field coordinates only to sample. With BACKWARD, every
 * sample is negated, so the same code traces the line against the field. The point passed in is
 * moved in place, and the rounded pixel is returned. Null comes back when a sample falls outside
 * the field, when the step is zero, or when the pixel leaves the image bounds.
 */
package garrovel.field;

import java.awt.Rectangle;

import javax.vecmath.Point2d;
import javax.vecmath.Point2i;
import javax.vecmath.Vector2d;

public class Integrator {
	public static int FORWARD = 1;
	public static int BACKWARD = -1;
	
	final Vector2d scale;
	
	private final VectorField vfield;
	private Rectangle imgBounds;
		
	public Integrator(VectorField aVfield, Rectangle aImageBounds) {
		vfield = aVfield;
		imgBounds = aImageBounds;
		// Field cells per image pixel on each axis; for example, a 256-wide field over a 512-wide
		// image gives scale.x 0.5, so pixel x 100 samples field x 50.
		scale = new Vector2d(
				vfield.getWidth()/imgBounds.getWidth(),
				vfield.getHeight()/imgBounds.getHeight());
	}
	
	/*
	 * Integrate one step with using Runge-Kutta 4th order...
	 */
	public Point2i integrate(Point2d point, int direction) {
		Point2d fpoint = new Point2d();
		fpoint.x = point.x*scale.x;
		fpoint.y = point.y*scale.y;
		if (!inField(fpoint)) return null;
		Vector2d k1, k2, k3, k4, sum;
		Point2d step = new Point2d();
		sum = new Vector2d();		
		k1 = vfield.get(fpoint.x, fpoint.y);
		if (direction == BACKWARD) k1.negate();
		// The half step is taken in pixel space and then scaled into field space before the bounds
		// check.
		step.x = (point.x + k1.x/2)*scale.x;
		step.y = (point.y + k1.y/2)*scale.y;
		if (!inField(step)) return null;
		k2 = vfield.get(step.x, step.y);
		if (direction == BACKWARD) k2.negate();
		step.x = (point.x + k2.x/2)*scale.x;
		step.y = (point.y + k2.y/2)*scale.y;
		if (!inField(step)) return null;
		k3 = vfield.get(step.x, step.y);
		if (direction == BACKWARD) k3.negate();
		step.x = (point.x + k3.x)*scale.x;
		step.y = (point.y + k3.y)*scale.y;
		if (!inField(step)) return null;
		k4 = vfield.get(step.x, step.y);
		if (direction == BACKWARD) k4.negate();
		// The weights 1/6, 1/3, 1/3, 1/6 sum to 1, and get returns unit vectors, so one step moves
		// the point at most one pixel.
		sum.x = k1.x/6 + k2.x/3 + k3.x/3 + k4.x/6;
		sum.y = k1.y/6 + k2.y/3 + k3.y/3 + k4.y/6;
		point.x += sum.x;
		point.y += sum.y;
		
		// A zero step means the line has stalled, so null stops the caller from adding the same
		// pixel again.
		if ((sum.x == 0) && (sum.y == 0)) return null;
		
		Point2i pixel = new Point2i((int) Math.round(point.x), (int) Math.round(point.y));
		if (inImage(pixel)) return pixel;
		return null;
		
	}
	
	private boolean inField(Point2d point) {
		return (point.x >= 0) && (point.x < vfield.getWidth()) &&
				(point.y >= 0) && (point.y < vfield.getHeight());
	}
	
	private boolean inImage(Point2i point) {
		return (point.x >= imgBounds.x) && 
				(point.x < imgBounds.x + imgBounds.width) &&
				(point.y >= imgBounds.y) && 
				(point.y < imgBounds.y + imgBounds.height);
	}
	
}
