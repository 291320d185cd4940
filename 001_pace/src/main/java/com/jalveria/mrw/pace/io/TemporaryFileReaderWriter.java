/*
 * Buffers text in a temporary file that is written once and then read once. getWriter opens a
 * UTF-8 writer whose close marks the writing phase as finished. Only then will getReader open a
 * UTF-8 reader, whose close deletes the file. Both inner classes update the outer object's fields,
 * and that is how the two phases are linked.
 */
package com.jalveria.mrw.pace.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

public class TemporaryFileReaderWriter {
	private File tempFile;
	private boolean writerClosed = false;
	private Writer writer = null;
	private Reader reader = null;

	public TemporaryFileReaderWriter(final String filePrefix, final String fileExtension) throws IOException {
		this.tempFile = File.createTempFile(filePrefix, fileExtension);
		// Removes the file at JVM exit in case the reader is never closed.
		tempFile.deleteOnExit();
	}

	public Writer getWriter() throws IOException {
		// Repeated calls return the same writer. After it has been closed, this returns null.
		if (writer == null && !writerClosed) {
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(tempFile);
				writer = new AlertOnCloseWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
			} catch (IOException e) {
				// Closes the file stream if wrapping it fails, so the descriptor is not left open.
				IOUtils.closeQuietly(fileOutputStream);
				throw e;
			}
		}
		return writer;
	}
	
	public Reader getReader() throws IOException {
		if (reader == null) {
			// This is also thrown when no writer was ever opened, because writerClosed becomes
			// true only on close.
			if (!writerClosed) {
				throw new IllegalStateException("Cannot create reader if writer is still open");
			}
			InputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(tempFile);
				reader = new RemoveFileOnCloseReader(new InputStreamReader(fileInputStream, "UTF-8"));
			} catch (IOException e) {
				IOUtils.closeQuietly(fileInputStream);
				throw e;
			}
		}
		return reader;
	}
	
	private class AlertOnCloseWriter extends Writer {
		private final Writer wrappedWriter;

		public AlertOnCloseWriter(final Writer wrappedWriter) {
			this.wrappedWriter = wrappedWriter;
		}

		@Override
		public void write(char[] cbuf, int off, int len) throws IOException {
			wrappedWriter.write(cbuf, off, len);
		}

		@Override
		public void flush() throws IOException {
			wrappedWriter.flush();
		}

		@Override
		public void close() throws IOException {
			wrappedWriter.close();
			writerClosed = true;
			writer = null;
		}		
	}
	
	private class RemoveFileOnCloseReader extends Reader {
		private final Reader wrappedReader;
		
		public RemoveFileOnCloseReader(final Reader wrappedReader) {
			this.wrappedReader = wrappedReader;
		}

		@Override
		public int read(final char[] cbuf, final int off, final int len) throws IOException {
			return wrappedReader.read(cbuf, off, len);
		}

		@Override
		public void close() throws IOException {
			wrappedReader.close();
			if (tempFile != null) {
				// A failed deletion is reported as an IOException after the wrapped reader has
				// already been closed.
				if (!tempFile.delete()) {
					throw new IOException("Cannot delete temporary file " + tempFile);
				}
				tempFile = null;
			}
			reader = null;
		}
	}
}
