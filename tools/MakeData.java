import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Remakes the nine data sets in the format VectorField.fromFile reads: float width, float height,
 * then height rows of width (x, y) float pairs, little-endian. Samples sit at cell centres, so no
 * charge or stagnation point falls on a grid point. Run from the project root:
 * java tools/MakeData.java [target folder, default src/main/resources/data]
 */
public class MakeData {

	interface Field {
		double[] at(double x, double y);
	}

	public static void main(String[] argv) throws IOException {
		// The default is relative to the working directory.
		Path dir = Paths.get(argv.length > 0 ? argv[0] : "src/main/resources/data");
		Files.createDirectories(dir);
		// Benzene: 6 C with -0.115 e on a ring of 1.39 A, 6 H with +0.115 e at 2.48 A.
		double[][] benzene = new double[12][];
		for (int k = 0; k < 6; k++) {
			// Atoms at 60 degree steps round the ring.
			double a = k * Math.PI / 3;
			benzene[k] = new double[] { 1.39 * Math.cos(a), 1.39 * Math.sin(a), -0.115 };
			benzene[k + 6] = new double[] { 2.48 * Math.cos(a), 2.48 * Math.sin(a), 0.115 };
		}
		// Water: O with -0.834 e, two H with +0.417 e at 0.9572 A, H-O-H angle 104.52 degrees.
		double h = Math.toRadians(104.52 / 2);
		double[][] water = { { 0, 0, -0.834 }, { 0.9572 * Math.sin(h), 0.9572 * Math.cos(h), 0.417 },
				{ -0.9572 * Math.sin(h), 0.9572 * Math.cos(h), 0.417 } };
		// +1 at x = -0.5 and -1 at x = 0.5, one unit apart.
		double[][] dipole = { { -0.5, 0, 1 }, { 0.5, 0, -1 } };
		// Electric fields span orders of magnitude, so they keep only their directions.
		write(dir, "benzene_150x150.data", 150, -4, 4, -4, 4, charges(benzene), true);
		// The window's centre is shifted up 0.3, towards the hydrogens.
		write(dir, "water_150x150.data", 150, -2.5, 2.5, -2.2, 2.8, charges(water), true);
		write(dir, "dipole.data", 30, -1.5, 1.5, -1.5, 1.5, charges(dipole), true);
		// Stand-in for the bay: one closed circulation, u = d(psi)/dy, v = -d(psi)/dx with
		// psi = sin(pi x) sin(pi y) / pi on the unit square.
		write(dir, "bodden_150x150.data", 150, 0, 1, 0, 1, (x, y) -> new double[] {
				Math.sin(Math.PI * x) * Math.cos(Math.PI * y), -Math.cos(Math.PI * x) * Math.sin(Math.PI * y) }, false);
		// The linear fields have eigenvalues -1 +/- i for the focus, +/- i for the centre, 1 and 2
		// for the node, and 1 and -1 for the saddle.
		write(dir, "focus.data", 30, -1, 1, -1, 1, (x, y) -> new double[] { -x - y, x - y }, false);
		write(dir, "center.data", 30, -1, 1, -1, 1, (x, y) -> new double[] { -y, x }, false);
		write(dir, "node.data", 30, -1, 1, -1, 1, (x, y) -> new double[] { x, 2 * y }, false);
		write(dir, "saddle.data", 30, -1, 1, -1, 1, (x, y) -> new double[] { x, -y }, false);
		// sin(4 pi x) makes two full waves across [0, 1].
		write(dir, "waves.data", 30, 0, 1, 0, 1, (x, y) -> new double[] { 1, Math.sin(4 * Math.PI * x) }, false);
	}

	/**
	 * Coulomb field of point charges given as { x, y, charge }.
	 */
	static Field charges(double[][] q) {
		return (x, y) -> {
			double[] e = new double[2];
			for (double[] c : q) {
				double dx = x - c[0], dy = y - c[1];
				// Dividing charge times offset by r cubed gives magnitude charge / r squared along
				// the offset. The constant factor is dropped.
				double r3 = Math.pow(dx * dx + dy * dy, 1.5);
				e[0] += c[2] * dx / r3;
				e[1] += c[2] * dy / r3;
			}
			return e;
		};
	}

	/**
	 * Samples n x n cell centres of [x0, x1] x [y0, y1]; unit stores each vector with length 1,
	 * otherwise all are scaled so the longest has length 1.
	 */
	static void write(Path dir, String name, int n, double x0, double x1, double y0, double y1,
			Field f, boolean unit) throws IOException {
		double[][][] v = new double[n][n][];
		double max = 0;
		for (int j = 0; j < n; j++)
			for (int i = 0; i < n; i++) {
				// Cell centres: with n = 30 on [-1, 1], the first sample is at -1 + 0.5 * 2 / 30,
				// about -0.967.
				v[j][i] = f.at(x0 + (i + 0.5) * (x1 - x0) / n, y0 + (j + 0.5) * (y1 - y0) / n);
				max = Math.max(max, Math.hypot(v[j][i][0], v[j][i][1]));
			}
		// 8 header bytes plus 8 per sample; n = 150 gives 180008 bytes.
		ByteBuffer out = ByteBuffer.allocate(8 + 8 * n * n).order(ByteOrder.LITTLE_ENDIAN);
		// Width and height are stored as floats, like the vectors.
		out.putFloat(n).putFloat(n);
		for (double[][] row : v)
			for (double[] e : row) {
				double len = unit ? Math.hypot(e[0], e[1]) : max;
				out.putFloat((float) (e[0] / len)).putFloat((float) (e[1] / len));
			}
		Files.write(dir.resolve(name), out.array());
	}
}
