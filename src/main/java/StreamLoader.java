/*
 * A thread that fetches a resource relative to the applet's document base and fills the
 * BlockDecoder host's byte buffer. It first waits for data, either re-reading the probed bytes or
 * reopening the URL. It then reads a four-word header, and the unmasked values set the total
 * length and buffer size. In one layout they also give the host new keys; in the other, the first
 * two content words go straight to the host's sink. The remaining bytes stream into the host's
 * data array, and the host's available count grows after each read to track how much is filled.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;

public class StreamLoader extends Thread {

    private final BlockDecoder host;

    /**
     * Opens the stream relative to the document base, decodes the header, then fills the host's
     * buffer; any failure is logged, the stream is closed and the worker slot is cleared anyway.
     */
    public final void run() {
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(new BufferedInputStream(
                    new URL(
                            BlockDecoder.getApplet(host).getDocumentBase(),
                            BlockDecoder.encodeSpacesOf(host, BlockDecoder.getUrl(host))
                    ).openStream()
            ));
            // The mark covers every byte the probe loop may consume, so reset can rewind to the
            // start of the stream.
            dataInputStream.mark(Integer.MAX_VALUE);

            boolean flag = true;
            // Polls until at least 32 bytes are buffered or the stream ends. A probe byte of 32 or
            // more makes it reopen the URL, and it stops polling after that; smaller bytes only
            // cause a 100 ms wait. Unless the URL was reopened, the consumed bytes are read again
            // from the mark, which is then dropped.
            while (dataInputStream.available() < 32 && flag) {
                int i = dataInputStream.read();
                if (i < 0) {
                    break;
                } else if (i >= 32) {
                    dataInputStream.close();
                    dataInputStream = null;
                    System.gc();
                    // The reopened stream is unbuffered and has no mark, which is why the reset
                    // below is skipped when flag is false.
                    dataInputStream = new DataInputStream(new URL(
                            BlockDecoder.getApplet(host).getDocumentBase(),
                            BlockDecoder.encodeSpacesOf(host, BlockDecoder.getUrl(host))
                    ).openStream());
                    flag = false;
                } else {
                    Thread.sleep(100L);
                }
            }
            if (flag) {
                dataInputStream.reset();
                dataInputStream.mark(0);
            }

            // header words are stored rotated and XOR-masked with the keys
            int raw0 = dataInputStream.readInt();
            int raw1 = dataInputStream.readInt();
            int raw2 = dataInputStream.readInt();
            int raw3 = dataInputStream.readInt();
            // Rotations of 3, 15, 19 and 25 bits pair with key0 to key3 in turn, and the extended
            // words below use the same pairing.
            int header0 = (raw0 << 3 | raw0 >>> 32 - 3) ^ BlockDecoder.getKey0(host);
            int header1 = (raw1 << 15 | raw1 >>> 32 - 15) ^ BlockDecoder.getKey1(host);
            int header2 = (raw2 << 19 | raw2 >>> 32 - 19) ^ BlockDecoder.getKey2(host);
            int header3 = (raw3 << 25 | raw3 >>> 32 - 25) ^ BlockDecoder.getKey3(host);

            int bufferSize;
            // This header1 value selects the extended layout, in which four more masked words are
            // read and the host's keys are replaced.
            if (header1 == 1162299211) {
                int rawExtended0 = dataInputStream.readInt();
                int rawExtended1 = dataInputStream.readInt();
                int rawExtended2 = dataInputStream.readInt();
                int rawExtended3 = dataInputStream.readInt();
                int extended0 = (rawExtended0 << 3 | rawExtended0 >>> 32 - 3) ^ BlockDecoder.getKey0(host);
                int extended1 = (rawExtended1 << 15 | rawExtended1 >>> 32 - 15) ^ BlockDecoder.getKey1(host);
                int extended2 = (rawExtended2 << 19 | rawExtended2 >>> 32 - 19) ^ BlockDecoder.getKey2(host);
                int extended3 = (rawExtended3 << 25 | rawExtended3 >>> 32 - 25) ^ BlockDecoder.getKey3(host);
                // The keys change only after all eight words are unmasked with the old keys,
                // because changing them earlier would alter the unmasking of the extended words.
                BlockDecoder.setKey0(host, header2);
                BlockDecoder.setKey1(host, header3);
                BlockDecoder.setKey2(host, extended0);
                BlockDecoder.setKey3(host, extended1);
                // For example, an unmasked length of 100 gives a 92-byte buffer, while 102 rounds
                // down to 100 and then loses 4 more, giving 96; in both cases the host's length
                // becomes length minus 8.
                int length = extended2 ^ 0x80000000;
                bufferSize = (length % 4 == 0) ? (length - 8) : (length - length % 4 - 4);
                if (length < 8 || bufferSize < 0) {
                    throw new IOException("Invalid stream length: " + length);
                }
                BlockDecoder.setLength(host, length - 8);
                BlockDecoder.setData(host, new byte[bufferSize]);
                BlockDecoder.getSink(host).begin(BlockDecoder.getLength(host));
            } else {
                // The plain layout takes its length from header0; e.g. 100 gives an 84-byte
                // buffer, 102 gives 102 - 2 - 12 = 88, and any length below 16 is rejected.
                int length = header0 ^ 0x80000000;
                bufferSize = (length % 4 == 0) ? (length - 16) : (length - length % 4 - 12);
                if (length < 16 || bufferSize < 0) {
                    throw new IOException("Invalid stream length: " + length);
                }
                BlockDecoder.setLength(host, length - 8);
                BlockDecoder.setData(host, new byte[bufferSize]);
                BlockDecoder.getSink(host).begin(BlockDecoder.getLength(host));
                // header2 and header3 are the first two content words, so they go to the sink
                // directly and their 8 bytes come off the host's remaining length.
                BlockDecoder.getSink(host).writeWord(header2);
                BlockDecoder.getSink(host).writeWord(header3);
                BlockDecoder.subtractLength(host, 8);
            }

            // Each pass reads what the stream already has buffered, capped at what the array still
            // needs, or otherwise blocks for up to 32 bytes; e.g. with 84 needed and 10 filled, 5
            // available bytes read 5, and 0 available reads at most 32.
            while (BlockDecoder.getAvailable(host) < bufferSize) {
                int available = dataInputStream.available();
                int remaining = bufferSize - BlockDecoder.getAvailable(host);
                int count;
                if (available > 0) {
                    count = dataInputStream.read(BlockDecoder.getData(host), BlockDecoder.getAvailable(host),
                            Math.min(available, remaining));
                } else {
                    count = dataInputStream.read(BlockDecoder.getData(host),
                            BlockDecoder.getAvailable(host), Math.min(32, remaining));
                }
                // A stream that ends early aborts through the IOException handler below and leaves
                // the host's buffer only partly filled.
                if (count < 0) {
                    throw new EOFException("Unexpected end of stream");
                }
                BlockDecoder.addAvailable(host, count);
            }
        } catch (IOException e) {
            System.out.println("Caught IOException: " + e);
        } catch (InterruptedException e) {
            System.out.println("Caught InterruptedException: " + e);
        }
        // Close errors are caught separately so they cannot skip the worker reset that follows.
        try {
            if (dataInputStream != null) dataInputStream.close();
        } catch (IOException e) {
            System.out.println("Caught IOException: " + e);
        }
        BlockDecoder.clearWorkerOf(host);
    }

    public StreamLoader(BlockDecoder host) {
        this.host = host;
    }
}
