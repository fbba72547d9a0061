/*
 * Stand-in for JPL's VICAR I/O library (jpl.mipl.io): written from this
 * project's callers, not from the library itself.
 */
package jpl.mipl.io.streams;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An OutputStream writing to a RandomAccessFile at its file pointer.
 */
public class RandomAccessFileOutputStream extends OutputStream {

	protected RandomAccessFile _file;

	public RandomAccessFileOutputStream(RandomAccessFile file) {
		_file = file;
	}

	public void write(int b) throws IOException {
		_file.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		_file.write(b, off, len);
	}

	public void close() throws IOException {
		_file.close();
	}
}
