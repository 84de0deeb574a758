package app.bridge;

import java.io.IOException;

// Interface that must implement in encrypt/decrypt large amount of data
public interface BufferCodec {
	/**
	 * Returns the count read, 0 when nothing is available yet, or -1 at end of input.
	 */
	public int read2(byte[] buffer, int offset, int len) throws IOException;
	public void write2(byte[] buffer, int offset, int len) throws IOException;
	/**
	 * A null result makes SecureBuffer throw an IOException.
	 */
	public byte[] transform(byte[] data);
}
