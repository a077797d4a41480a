/*
 * Holds a grid of 2D vectors loaded from a binary file and samples it at fractional positions.
 * fromFile reads a width and a height as floats, then x,y float pairs row by row, and readFloat
 * builds each four-byte IEEE float in the chosen byte order. get(double,double) blends the four
 * surrounding cells bilinearly and returns a unit vector, which sets the integrator's step length.
 */
package garrovel.field;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

import javax.vecmath.Vector2d;

public class VectorField {
	private Vector2d[][] vectors;
	
	public int getWidth() {
		return vectors[0].length;
	}
	
	public int getHeight() {
		return vectors.length;
	}
				
	public Vector2d get(int i, int j) {
		// Indices past the last row or column are clamped to it, so at the right or bottom edge
		// the +1 neighbours reuse the edge cell.
		return vectors[Math.min(getHeight()-1, j)][Math.min(getWidth()-1, i)];
	}
	
	public Vector2d get(double i, double j) {
		double ffrac, gfrac;
		int ii = (int) i;
		int jj = (int) j;
		// These are the offsets within the cell. For example, (2.25, 3.5) blends columns 2 and 3
		// with weights 0.75 and 0.25, and rows 3 and 4 with 0.5 each.
		ffrac = i - ii;
		gfrac = j - jj;
		Vector2d p00 = get(ii, jj);
		Vector2d p10 = get(ii+1, jj);
		Vector2d p01 = get(ii, jj+1);
		Vector2d p11 = get(ii+1, jj+1);
		Vector2d fi0 = new Vector2d();
		fi0.x = (1-ffrac)*p00.x + ffrac*p10.x;
		fi0.y = (1-ffrac)*p00.y + ffrac*p10.y;
		Vector2d fi1 = new Vector2d();
		fi1.x = (1-ffrac)*p01.x + ffrac*p11.x;
		fi1.y = (1-ffrac)*p01.y + ffrac*p11.y;
		Vector2d r = new Vector2d();
		r.x = (1-gfrac)*fi0.x + gfrac*fi1.x;
		r.y = (1-gfrac)*fi0.y + gfrac*fi1.y;
		r.normalize();
		return r;
	}
		
	public static VectorField fromFile(URL fname) {
		VectorField result = new VectorField();
		int ai, aj;
		try {
			int i, j;
			boolean lilEndian = true;
			float f;
			
			// Byte order: little endian if the first value reads as non-zero
			DataInputStream input = new DataInputStream(fname.openStream());
			f = readFloat(input, lilEndian);
			i = (int) f;
			if (i == 0) lilEndian = false;
			input.close();
			
			// The stream is reopened so the dimensions are read from the start in the chosen
			// order.
			input = new DataInputStream(fname.openStream());
			f = readFloat(input, lilEndian);
			i = (int) f;
			f = readFloat(input, lilEndian);
			j = (int) f;
			// Rows are indexed by height and columns by width, matching getHeight and getWidth.
			result.vectors = new Vector2d[j][i];			
			for (aj = 0; aj < j; aj++)
				for (ai = 0; ai < i; ai++) {
					result.vectors[aj][ai] = new Vector2d();
					result.vectors[aj][ai].x = 
						readFloat(input, lilEndian);
					result.vectors[aj][ai].y = 
						readFloat(input, lilEndian);
				}	
			input.close();
		}
		catch (IOException e) {
			// On read failure no field is returned, rather than one with no or partial vectors.
			e.printStackTrace();
			return null;
		}
		return result;
	}
	
	public static float readFloat(DataInputStream input, boolean lilEndian) throws IOException {
		byte b[] = { 0,0,0,0 };
		int result = 0, shift = 0;
		input.readFully(b);
		if (lilEndian) {
			for (int ai = 0; ai < 4; ai++) {
				result |= (b[ai] & 0xff) << shift;
				shift +=8;
			}
		} else {
			for (int ai = 3; ai >= 0; ai--) {
				result |= (b[ai] & 0xff) << shift;
				shift +=8;
			}			
		}
		return Float.intBitsToFloat(result);
	}
	
}
