/*
 * Holds a list of pixels traced through a field from a seed point. Forward steps grow the tail and
 * backward steps grow the head. first and last hold the exact double positions of the two ends,
 * which integrate moves in place, so rounding the stored pixels never builds up. center counts
 * head insertions, so it stays the index of the seed pixel.
 */
package garrovel.field;

import java.awt.Rectangle;
import java.util.LinkedList;

import javax.vecmath.Point2d;
import javax.vecmath.Point2i;

public class StreamLine extends LinkedList<Point2i> {
			
	private int center = 0;
	final private Point2d first = new Point2d();
	final private Point2d last = new Point2d();
	private final Integrator integrator;
	
	public StreamLine(VectorField vfield, Rectangle imgBounds, int startX, int startY) {
		integrator = new Integrator(vfield, imgBounds);
		init(startX, startY);
	}
	
	public StreamLine(Integrator aIntegrator, int startX, int startY) {
		integrator = aIntegrator;
		init(startX, startY);
	}
	
	private void init(int startX, int startY) {
		addLast(new Point2i(startX, startY));
		first.set(startX, startY);
		last.set(first);

	}
	
	/*
	 * Compute both ways, for steps points each..
	 */
	public void compute(int steps) {
		int k;

		// dir takes FORWARD (1) and then BACKWARD (-1). Each direction adds at most steps points
		// and stops early on null, so compute(10) adds at most 20.
		for (int dir = Integrator.FORWARD; dir >= Integrator.BACKWARD ; dir -= 2) {
			k = 1;
			while ((k <= steps) && (nextPoint(dir))) {
				k++;
			}
		}
		return;
	}
	
	public boolean appendPoint() {
		return nextPoint(Integrator.FORWARD);
	}
	
	public boolean prependPoint() {
		return nextPoint(Integrator.BACKWARD);
	}

	private boolean nextPoint(int direction) {
		Point2i point;
		Point2d start;
		start = (direction == Integrator.FORWARD) ? last : first;
		point = integrator.integrate(start, direction);
		if (point == null) return false;
		if (direction == Integrator.FORWARD) {
			super.addLast(point);
		} else {
			super.addFirst(point);
			center++;
		}
		return true;
	}

	public int getCenterIndex() {
		return center;
		}
	
}
