// Stand-in for the outside utility library (not served by any registry): only the members this project calls.
package tools.files;

import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A text file opened for writing, from the start or appending.
 */
public class Files {
	private final FileWriter writer;

	public Files(String path, boolean append) {
		try {
			writer = new FileWriter(path, append);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot open " + path, e);
		}
	}

	public void write(String text) {
		try {
			writer.write(text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void close() {
		try {
			writer.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
