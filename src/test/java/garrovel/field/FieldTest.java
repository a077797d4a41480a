/*
 * Exercises reading the field file format in both byte orders, interpolated sampling with clamping
 * at the edges, single integrator steps and stream line growth. All fields are small ones written
 * to temporary files by TestFields.
 */
package garrovel.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteOrder;

import javax.vecmath.Point2d;
import javax.vecmath.Point2i;
import javax.vecmath.Vector2d;

import org.junit.Test;

public class FieldTest {

	@Test
	public void fromFileReadsBothByteOrders() throws Exception {
		// The first two floats are width 2 and height 1. The remaining four are the (x, y) pairs
		// of the two samples in row order.
		float[] values = { 2, 1, 0.5f, -1, 3, 4 };
		for (ByteOrder order : new ByteOrder[] { ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN }) {
			VectorField field = VectorField.fromFile(TestFields.write(order, values));
			assertEquals(2, field.getWidth());
			assertEquals(1, field.getHeight());
			assertEquals(new Vector2d(0.5, -1), field.get(0, 0));
			assertEquals(new Vector2d(3, 4), field.get(1, 0));
		}
		// The first four bytes are read with the flag true and the next four with false, and both
		// must give 1f, so the flag alone decides the byte order.
		byte[] bytes = { 0, 0, (byte) 0x80, 0x3f, 0x3f, (byte) 0x80, 0, 0 };
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes));
		assertEquals(1f, VectorField.readFloat(input, true), 0);
		assertEquals(1f, VectorField.readFloat(input, false), 0);
		// a stream may hand out fewer bytes than asked for, as jar and network streams do
		input = new DataInputStream(new ByteArrayInputStream(bytes) {
			// Each read call hands out at most one byte, so readFloat has to keep reading until
			// all four bytes of the float are in.
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		});
		assertEquals(1f, VectorField.readFloat(input, true), 0);
	}

	@Test
	public void getInterpolatesToUnitLengthAndClampsAtTheEdge() throws Exception {
		// A 2x2 field with row 0 holding (1, 0), (0, 1) and row 1 holding (1, 0), (0, 3). At x
		// 0.25 on row 0 the blend is 0.75 * (1, 0) + 0.25 * (0, 1) = (0.75, 0.25), which get
		// scales to unit length.
		VectorField field = VectorField.fromFile(TestFields.write(ByteOrder.LITTLE_ENDIAN,
				2, 2, 1, 0, 0, 1, 1, 0, 0, 3));
		Vector2d v = field.get(0.25, 0);
		assertEquals(0.75 / Math.hypot(0.75, 0.25), v.x, 1e-9);
		assertEquals(0.25 / Math.hypot(0.75, 0.25), v.y, 1e-9);
		// At the centre the four samples weigh a quarter each, giving (0.5, 1), so after scaling
		// to length 1, y stays twice x.
		v = field.get(0.5, 0.5);
		assertEquals(1, v.length(), 1e-9);
		assertEquals(2 * v.x, v.y, 1e-9);
		// Points past the last row and column clamp to the corner sample (0, 3), which comes back
		// at its stored length 3 and is not scaled.
		assertEquals(new Vector2d(0, 3), field.get(5, 7));
		assertEquals(new Vector2d(1, 0), field.get(0.0, 9.0));
	}

	@Test
	public void integratorStepsAndStops() throws Exception {
		// A 10x10 field of (1, 0) spread over 20x20 pixels. Forward from (4, 5) moves the point
		// itself to (5, 5) and returns that pixel, and backward undoes the step.
		Integrator integrator = new Integrator(TestFields.uniform(10, 10, 1, 0), new Rectangle(0, 0, 20, 20));
		Point2d p = new Point2d(4, 5);
		assertEquals(new Point2i(5, 5), integrator.integrate(p, Integrator.FORWARD));
		assertEquals(new Point2d(5, 5), p);
		assertEquals(new Point2i(4, 5), integrator.integrate(p, Integrator.BACKWARD));
		// leaves the field at a stage: 19.4 + 0.5 is past 20 pixels, i.e. past field column 10
		assertNull(integrator.integrate(new Point2d(19.6, 5), Integrator.FORWARD));
		// stays in the field but rounds to pixel 20, past the image
		integrator = new Integrator(TestFields.uniform(10, 10, 1, 0), new Rectangle(0, 0, 10, 10));
		assertNull(integrator.integrate(new Point2d(8.6, 5), Integrator.FORWARD));
		// In a zero field the step goes nowhere and integrate returns null.
		assertNull(new Integrator(TestFields.uniform(10, 10, 0, 0), new Rectangle(0, 0, 10, 10))
				.integrate(new Point2d(5, 5), Integrator.FORWARD));
	}

	@Test
	public void streamLineGrowsBothWays() throws Exception {
		// A field along +y on 10x10 pixels with the seed at (3, 5). compute(2) adds two points
		// each way, so there are 5 points from y 3 to y 7 with the seed at index 2.
		StreamLine line = new StreamLine(TestFields.uniform(10, 10, 0, 1), new Rectangle(0, 0, 10, 10), 3, 5);
		line.compute(2);
		assertEquals(5, line.size());
		assertEquals(2, line.getCenterIndex());
		assertEquals(new Point2i(3, 3), line.getFirst());
		assertEquals(new Point2i(3, 5), line.get(line.getCenterIndex()));
		assertEquals(new Point2i(3, 7), line.getLast());
		// With room for 20 each way the line stops at the image edges y 0 and y 9, leaving 5
		// points before the seed, so the centre index becomes 5.
		line.compute(20);
		assertEquals(new Point2i(3, 0), line.getFirst());
		assertEquals(new Point2i(3, 9), line.getLast());
		assertEquals(5, line.getCenterIndex());
	}
}
