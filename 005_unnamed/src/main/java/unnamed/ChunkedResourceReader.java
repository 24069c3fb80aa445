/*
 * Reads big-endian numbers, signed bytes, length-prefixed arrays and strings from one of two
 * sources: a classpath resource stream, which may be split into numbered chunk resources opened in
 * turn, or a byte array placed in buffer. Every read method gets its bytes from readByte, which
 * uses the stream whenever one is set, so a subclass that fills buffer has to set stream to null.
 * position serves both modes: it counts bytes taken from the current chunk, or it is the next
 * index into buffer.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class ChunkedResourceReader {
    /**
     * Prefix for the chunk number; the single-resource constructor leaves it null, and its
     * chunkSize of 0 keeps it from being read.
     */
    private String resourceBaseName;
    /**
     * Bytes per chunk resource; 0 turns off rollover to a next chunk, so one stream is read to its
     * end.
     */
    private int chunkSize;
    private int chunkIndex;
    public InputStream stream = null;
    public byte[] buffer = null;
    public int position = 0;

    public ChunkedResourceReader() {
        super();
    }

    public ChunkedResourceReader(String fileName, int chunkBytes) {
        this.chunkSize = chunkBytes;
        this.chunkIndex = 0;
        this.resourceBaseName = fileName;
        // The first chunk has suffix 0, so "/data" opens "/data0". The lookup uses this class,
        // so a name without a leading "/" resolves relative to package unnamed.
        this.stream = getClass().getResourceAsStream(this.resourceBaseName + this.chunkIndex);
        if (this.stream == null) {
            String errorMessage = "Failed trying to load stream for the file '" + this.resourceBaseName + "'";
        }
        this.buffer = null;
        this.position = 0;
    }

    public ChunkedResourceReader(String fileName) {
        this.stream = getClass().getResourceAsStream(fileName);
        if (this.stream == null) {
            String errorMessage = "Failed trying to load stream for the file '" + fileName + "'";
        }
        this.buffer = null;
        this.position = 0;
        this.chunkSize = 0;
    }

    /**
     * Reports only on the open stream; in buffer mode it returns 0 even when unread buffer bytes
     * remain.
     */
    public final int available() throws IOException {
			if ( stream != null) {
				return this.stream.available();
			}
			return 0;
	}

    // When the current chunk is used up, the next numbered resource is opened
    private void skipByte() throws IOException {
        // Only a stream is skipped; with stream null this does nothing, so skip does not move
        // through a buffer.
        if (stream != null) {
			// The test holds once position reaches chunkSize: with chunkSize 1024 the 1025th byte
			// first opens the next chunk, and position restarts at 0 and then becomes 1.
			if (chunkSize > 0 && position + 1 > chunkSize) {
				if (stream != null) {
					stream.close();
				}
				++chunkIndex;
				stream = getClass().getResourceAsStream(resourceBaseName + chunkIndex);
				if (stream == null) {
					String errorMessage = "Failed trying to load stream for the file '" + resourceBaseName + "'";
				}
				buffer = null;
				position = 0;
			}
			++position;
			if (stream != null) {
				this.stream.skip(1);
			}
		}
    }

    private int readByte() throws IOException {
        if (stream != null) {
			// Same rollover test as skipByte, so reads and skips count against one shared
			// position.
			if (chunkSize > 0 && position + 1 > chunkSize) {
				if (stream != null) {
					stream.close();
				}
				++chunkIndex;
				stream = getClass().getResourceAsStream(resourceBaseName + chunkIndex);
				buffer = null;
				position = 0;
			}
			++position;
			// The stream branch passes through read(), which gives -1 at end of stream, not a byte
			// value. Past the last chunk there is no stream, and the read gives 0, as below.
			return stream != null ? this.stream.read() : 0;
		} else if (buffer != null) {
            // position is not checked against the array length, so callers must not read more
            // bytes than the record holds.
            int value = buffer[position];
            // Java bytes are signed, so 0xFF is stored as -1; adding 256 gives 255.
            value = value < 0 ? value + 256 : value;
            value = value % 256;
            ++position;
			return value;
		}
        return 0;
    }

    /**
     * One skipByte per byte, so chunk boundaries are crossed exactly as when reading; a count of 0
     * or less skips nothing.
     */
    public final void skip(long bytesToSkip) throws IOException
    {
        long i = 0;
        while (i < bytesToSkip) {
            ++i;
            skipByte();
        }
    }

    /**
     * The closed stream stays referenced; only the buffer is dropped and position reset.
     */
    public void close() throws IOException {
        if (this.stream != null) {
            this.stream.close();
        }
        if (this.buffer != null) {
            this.buffer = null;
            this.position = 0;
        }

    }

    /**
     * Two-byte length, then one byte per character through mapToChar: 00 02 48 69 gives Hi, and a
     * length of 0 gives an empty string.
     */
    public final String readString() throws IOException
    {
	    int strLength = readUnsignedShort();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strLength; ++i) {
            sb.append(mapToChar(readByte()));
        }
        return sb.toString();
    }

    /**
     * Fills from the last index down, the same order in which RecordStoreWriter.writeShortArray
     * writes elements, so arrays come back in their original order; values are read unsigned, 0 to
     * 65535.
     */
    public final int[] readUnsignedShortArray() throws IOException
    {
        int[] dest = new int[readUnsignedShort()];
        int i2 = dest.length;
        while (true) {
            int i = i2;
            i2 = i - 1;
            if (i <= 0) {
                return dest;
            }
            dest[i2] = readUnsignedShort();
        }
    }

    /**
     * Same layout, but with one signed byte per element, matching
     * RecordStoreWriter.writeByteArray; an element written as -1 is stored as 0xFF and read back
     * as -1.
     */
    public final int[] readShortArray() throws IOException
    {
        int[] dest = new int[readUnsignedShort()];
        int i2 = dest.length;
        while (true) {
            int i = i2;
            i2 = i - 1;
            if (i <= 0) {
                return dest;
            }
            dest[i2] = readSignedByte();
        }
    }

    public final int readUnsignedByte()
            throws IOException
    {
        return readByte();
    }

    public final int readUnsignedShort()
            throws IOException
    {
        // Bytes 01 2C give 256 + 44 = 300.
        int high = readByte() << 8;
        return high + readByte();
    }

    // Reads three bytes, big-endian
    public final int readInt()
			throws IOException
    {
	    int high = readByte() << 8;
	    // Addition binds tighter than the shift, so this is (high + second byte) << 8: bytes 01 02
	    // 03 give 0x010203 = 66051.
	    int upper = high + readByte() << 8;
        return upper + readByte();
    }

    public final int readSignedByte() throws IOException {
        int i = readByte();
        return i < 128 ? i : i - 256;
    }

    public final int readSignedShort()
            throws IOException
    {
        int high = readByte() << 8;
        int unsignedValue = high + readByte();
        // Bytes FF FE give 65534, which is over 32767, so the result is -2.
        return unsignedValue < 32768 ? unsignedValue : unsignedValue - 65536;
    }

    // Maps the resource files' 8-bit character codes to the font's character codes
    public static char mapToChar(int intChar) {
        char ch;
        switch (intChar) {
            case 133: ch = 144; break;
            case 146: ch = 138; break;
            case 156: ch = 178; break;
            case 160: ch = 167; break;
            case 161: ch = 134; break;
            case 186: ch = 171; break;
            case 191: ch = 136; break;
            case 192: ch = 170; break;
            case 193: ch = 147; break;
            case 194: ch = 173; break;
            case 195: ch = 159; break;
            case 196: ch = 172; break;
            case 199: ch = 158; break;
            case 200: ch = 149; break;
            case 201: ch = 160; break;
            case 202: ch = 161; break;
            case 204: ch = 155; break;
            case 205: ch = 153; break;
            case 207: ch = 179; break;
            case 209: ch = 148; break;
            case 210: ch = 175; break;
            case 211: ch = 154; break;
            case 213: ch = 169; break;
            case 214: ch = 164; break;
            case 217: ch = 174; break;
            case 218: ch = 156; break;
            case 220: ch = 150; break;
            case 223: ch = 152; break;
            case 224: ch = 142; break;
            case 225: ch = 131; break;
            case 226: ch = 168; break;
            case 227: ch = 137; break;
            case 228: ch = 133; break;
            case 231: ch = 140; break;
            case 232: ch = 130; break;
            case 233: ch = 129; break;
            case 234: ch = 145; break;
            case 235: ch = 176; break;
            case 236: ch = 157; break;
            case 237: ch = 135; break;
            case 238: ch = 151; break;
            case 239: ch = 177; break;
            case 241: ch = 128; break;
            case 242: ch = 165; break;
            case 243: ch = 139; break;
            case 244: ch = 166; break;
            case 245: ch = 146; break;
            case 246: ch = 143; break;
            case 249: ch = 163; break;
            case 250: ch = 141; break;
            case 251: ch = 162; break;
            case 252: ch = 132; break;
            default:
                // Printable ASCII 32 to 127 passes through, so 65 gives 'A'; any other code not
                // listed, such as 10, becomes '?'.
                ch = intChar >= 32 && intChar <= 127 ? (char)intChar : '?';
                break;
        }
        return ch;
    }
}
