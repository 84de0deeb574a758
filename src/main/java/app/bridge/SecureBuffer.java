package app.bridge;

import java.io.IOException;

// This class uses for secure a large amount of data.
// minimum memory usage = size (heap)
public final class SecureBuffer {
	public BufferCodec accessor;

	public volatile byte[] inBuffer;
	public int inCount;

	public volatile byte[] outBuffer;
	public int outPos;
	
	public boolean eof = false;
	
	public int size;
	
	public SecureBuffer(int size, int outputSize, BufferCodec accessor) {
		this.size = size;
		this.accessor = accessor;
		this.inBuffer = new byte[size];
		this.inCount = 0;
		this.outBuffer = new byte[outputSize];
		// outPos at the end means no pending output.
		this.outPos = outputSize;
	}
	
	/**
	 * Pulls input through read2 in chunks of size bytes and transforms each chunk whole. It pushes
	 * up to requestSize output bytes through write2. Returns the bytes written, otherwise the last
	 * read2 result (0 or -1).
	 */
	public int read(int requestSize) throws IOException {
		int read = 0, total = 0;
		int res = 0;
		
		while(requestSize > 0) {
			res = 0;
			if(inCount < size && eof) {
				// source exhausted earlier: only drain the pending output
				res = -1;
			} else {
				// fill the input buffer until it is full or the source stops delivering
				while(inCount < size) {
					res = accessor.read2(inBuffer, inCount, size - inCount);
					if(res > 0) {
						inCount += res;
						continue;
					}
					eof = res == -1;
					break;
				}
				
				// Transforms a full buffer, or a partial one at end of input. When read2 returned
				// 0, partial input waits for a later call.
				if(res != 0 && inCount > 0) {
					byte[] buff = inBuffer;
					if(inCount < inBuffer.length) {
						buff = new byte[inCount];
						System.arraycopy(inBuffer, 0, buff, 0, inCount);
					}
					outBuffer = accessor.transform(buff);
					outPos = 0;
					if(null == outBuffer) {
						throw new IOException("Data Secure/Recover Failed!");
					}
				}
			}

			read = outBuffer.length - outPos;
			if(read > requestSize)
				read = requestSize;

			if(read > 0) {
				accessor.write2(outBuffer, outPos, read);
				outPos += read;
				total += read;
				requestSize -= read;
				// The next chunk is read only after the previous output is fully drained.
				if(outPos >= outBuffer.length)
					inCount = 0;
			}

			if(res <= 0)
				break;
		}
		
		if(total > 0)
			return total;
		return res;
	}
}
