/*
 * Holds the state of a GIF decode over a ByteBuffer and provides the low-level readers: unsigned
 * bytes, length-prefixed data sub-blocks, RGB color tables, shorts and sub-block skipping. Most
 * readers do not throw on bad input. Instead they set status to STATUS_FORMAT_ERROR, which
 * hasError reports, so callers must check it after reading. GifFrame records one frame's geometry,
 * color table, transparency, timing, disposal and the offset in rawData where its image data
 * starts.
 */
package app.gif;

import android.graphics.Bitmap;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Decodes the frames of a GIF image.
 */
public class GifDecoder {
    /**
     * Status codes
     */
    public final static int STATUS_OK = 0;
    public final static int STATUS_FORMAT_ERROR = 1;
    public int width;
    public int height;
    public int pixelCount;
    public boolean interlaced;
    public boolean transparent;
    /**
     * Current GIF colors.
     */
    public int[] activeColorTable;
    public int[] globalColorTable;
    public int[] localColorTable;
    public boolean hasGlobalColorTable;
    public int globalColorTableSize;
    public boolean hasLocalColorTable;
    public int localColorTableSize;
    public int bgColor;
    public int transparentIndex;
    public int[] previousPixels;
    public Bitmap previousBitmap;
    public int bgColorIndex;
    public ByteBuffer rawData;
    /**
     * The data block read last.
     */
    public byte[] block = new byte[256];
    /**
     * Length of the sub-block read last, from 0 to 255; 0 marks the terminator.
     */
    public int blockSize = 0;
    public int status;
    public short[] prefix;
    public byte[] suffix;
    /**
     * Stack for pixel data.
     */
    public byte[] pixelStack;
    public byte[] pixels;
    /**
     * The whole image canvas, width * height colours.
     */
    public int[] framePixels;

    public int loopCount;// loop count
    public int frameCount;// frame count
    public int currentFrameIndex;// pointer of current frame

    public Bitmap frameBitmap;// The gif frame buffer
    public GifFrame currentFrame;// Current frame object
    public ArrayList<GifFrame> frames;// All frames.

    /**
     * Whether decoding has met an error.
     *
     * @return true on an error, false otherwise
     */
    public final boolean hasError() {
        return status != STATUS_OK;
    }

    /**
     * Reads one byte from {@link #rawData} as an unsigned int.
     *
     * @return the unsigned value of the byte
     */
    public final int readByte() {
        int currentByte;
        try {
            // Masking gives 0 to 255; for example byte -1 becomes 255.
            currentByte = rawData.get() & 0xFF;
        } catch (Exception e) {
            // Any read failure returns 0 and flags the error; to readBlock a 0 also looks like a
            // terminator.
            currentByte = 0;
            status = STATUS_FORMAT_ERROR;
        }
        return currentByte;
    }

    /**
     * Reads next variable length block from input.
     *
     * @return number of bytes stored in "block"
     */
    public final int readBlock() {
        blockSize = readByte();
        int n = 0;
        // A zero length is the terminator, so block is left untouched and 0 is returned.
        if (blockSize > 0) {
            try {
                int count;
                while (n < blockSize) {
                    count = blockSize - n;
                    // ByteBuffer.get with offset and length either copies all bytes or throws, so
                    // in practice the loop runs once.
                    rawData.get(block, n, count);
                    n += count;
                }
            } catch (Exception e) {
                // The failed get copies nothing, so n stays 0 while blockSize keeps the length
                // that was read.
                status = STATUS_FORMAT_ERROR;
            }
        }
        return n;
    }

    /**
     * Reads color table as 256 RGB integer values
     *
     * @param size int number of colors to read
     * @return int array containing 256 colors (packed ARGB with full alpha), or null on error
     */
    public final int[] readColorTable(int size) {
        int[] tab = null;
        // Three bytes per color, in red, green, blue order; size must be at most 256 to fit tab.
        byte[] c = new byte[3 * size];
        try {
            rawData.get(c);
            // Always 256 entries, so any 8-bit index is in range; unused entries stay 0.
            tab = new int[256];
            int i = 0;
            int j = 0;
            while (i < size) {
                int r = c[j++] & 0xff;
                int g = c[j++] & 0xff;
                int b = c[j++] & 0xff;
                // Example: r=0x12, g=0x34, b=0x56 gives 0xFF123456.
                tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        } catch (BufferUnderflowException e) {
            // On short data null is returned and the buffer position does not move.
            status = STATUS_FORMAT_ERROR;
        }
        return tab;
    }

    /**
     * Reads two bytes in rawData's current byte order and sign-extends, so values from 0x8000 up
     * come out negative; unlike readByte, underflow throws.
     */
    public final int readShort() {
        return rawData.getShort();
    }

    /**
     * Skips the sub-blocks that follow.
     */
    public final void skipSubBlocks() {
        // Ends at a zero-length terminator or on error; a failed length read yields 0, so the loop
        // cannot spin forever.
        do {
            readBlock();
        } while (!(blockSize <= 0 || hasError()));
    }

    /**
     * One decoded frame's description, filled in by the decoder and kept in frames; imageStart
     * lets its pixel data be found again in rawData.
     */
    public static class GifFrame {
        public int x;
        public int y;
        public int width;
        public int height;
        public int[] colorTable;// local color table

        public boolean hasTransparency;// whether it has a transparent colour
        public int delay;
        public int transparentIndex;
        public boolean interlaced;
        public int blend;
        public int disposal;
        public int imageStart;// where the image data starts in rawData

        public GifFrame() {

        }
    }
}
