/*
 * Builds VectorField objects for tests by packing floats into a temporary file and reading it back
 * through VectorField.fromFile, the same path the real data sets take.
 */
package garrovel.field;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Writes small fields in the data file format, for the tests.
 */
public class TestFields {

	public static VectorField uniform(int width, int height, float x, float y) throws IOException {
		// Two header floats, width and height, followed by one (x, y) pair per sample, every pair
		// set to the same vector.
		float[] values = new float[2 + 2 * width * height];
		values[0] = width;
		values[1] = height;
		for (int k = 2; k < values.length; k += 2) {
			values[k] = x;
			values[k + 1] = y;
		}
		return VectorField.fromFile(write(ByteOrder.LITTLE_ENDIAN, values));
	}

	public static URL write(ByteOrder order, float... values) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(order);
		for (float v : values)
			buffer.putFloat(v);
		File file = File.createTempFile("field", ".data");
		// The file is removed when the JVM exits, so the URL stays readable for the whole test
		// run.
		file.deleteOnExit();
		Files.write(file.toPath(), buffer.array());
		return file.toURI().toURL();
	}
}
