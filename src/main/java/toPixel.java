/*
 * Encodes an ARGB BufferedImage back into the raw texture byte layout that Pixel decodes. toData
 * flips the image in place and sizes the output from the type. It then either fills the output
 * through makeNormalImage or hands the flipped image to ETCTool for types 12 and 13.
 * makeNormalImage walks the pixels in the same tiled order as Pixel.makeNormalImage and packs each
 * one with the to* helpers. toData flips the image again before returning, so the caller's image
 * ends in its starting orientation.
 */
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class toPixel {
    /**
     * Bytes per pixel for types 0 through 9, indexed by type; types 10 and 11 use half a byte and
     * are handled separately.
     */
    static int[] typeSizes = new int[]{4, 3, 2, 2, 2, 2, 2, 1, 1, 1};

    public static byte[] toData(BufferedImage image, int type) {
        int dataSize = 0;
        // flipImageY changes and returns the same image, so pixels is the live buffer in flipped
        // row order; the second flip below restores it.
        image = Pixel.flipImageY(image);
        int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

        // A negative type makes this index throw, and a type above 13 leaves dataSize 0, so an
        // empty array is returned. Example: a 64x64 image of type 3 needs 2*4096 = 8192 bytes, and
        // of type 10 it needs 2048.
        if (type < typeSizes.length)
            dataSize = typeSizes[type] * pixels.length;
        else if (type == 10) {
            dataSize = pixels.length / 2;
        } else if (type == 11) {
            dataSize = pixels.length / 2;
        }
        byte[] d = new byte[dataSize];
        if (type < 12) {
            makeNormalImage(pixels, image.getWidth(), image.getHeight(), type, d);
        } else if (type == 12) {
            // The ETC types replace d with the encoder's own array, so dataSize is not used for
            // them.
            d = ETCTool.encode(image);
        } else if (type == 13) {
            d = ETCTool.encodeA(image);
        }
        Pixel.flipImageY(image);
        return d;
    }

    /**
     * Uses the same traversal as the decoder: 2x2 blocks in Z order inside 4x4 blocks, those in Z
     * order inside 8x8 tiles, and tiles left to right in 8-pixel strips. out must be large enough
     * for the type, and o tracks the next byte to write.
     */
    public static void makeNormalImage(int[] pixels, int width, int height, int type, byte[] out) {
        int o = 0;
        int px = 0, py = 0, x1 = 0, y1 = 0, tiles = 0, size = 2, maxtiles = width / 4;
        for (int i = 0, col; (i < pixels.length) && ((px * 4) + x1 + size <= width && (tiles * 8) + (py * 4) + y1 + size <= height); i += 0) {
            for (int h = 0; h < size; h++) {
                for (int w = 0; w < size; w++) {
                    // pos is the row-major index of the current pixel: column px*4+x1+w, row
                    // tiles*8+py*4+y1+h.
                    int pos = px * 4 + x1 + w + (tiles * 8 + py * 4 + y1 + h) * width;
                    col = pixels[pos];
                    int c;
                    switch (type) {
                        case 0:
                            // Bytes are written as A, B, G, R for type 0 and B, G, R for type 1,
                            // matching the order Pixel reads.
                            out[o++] = ((byte) getAlpha(col));
                            out[o++] = ((byte) getBlue(col));
                            out[o++] = ((byte) getGreen(col));
                            out[o++] = ((byte) getRed(col));
                            break;
                        case 1:
                            out[o++] = ((byte) getBlue(col));
                            out[o++] = ((byte) getGreen(col));
                            out[o++] = ((byte) getRed(col));
                            break;
                        case 2:
                            // The helpers return the 16-bit value with its bytes swapped, so
                            // writing the high byte first stores the low byte first, the
                            // little-endian order Pixel decodes.
                            c = toColor5551(getAlpha(col), getRed(col), getGreen(col), getBlue(col));
                            out[o++] = ((byte) ((c >> 8) & 0xFF));
                            out[o++] = ((byte) ((c) & 0xFF));
                            break;
                        case 3:
                            c = toColor565(getAlpha(col), getRed(col), getGreen(col), getBlue(col));
                            out[o++] = ((byte) ((c >> 8) & 0xFF));
                            out[o++] = ((byte) ((c) & 0xFF));
                            break;
                        case 4:
                            // The first byte holds blue in the high nibble and alpha in the low
                            // one, and the second holds red then green, the layout makeColor4444
                            // reads.
                            c = toColor4444(getAlpha(col), getRed(col), getGreen(col), getBlue(col));
                            out[o++] = ((byte) ((c >> 8) & 0xFF));
                            out[o++] = ((byte) ((c) & 0xFF));
                            break;
                        case 5:
                            // Types 5 and 6 both write alpha, then the red channel as luminance;
                            // when type 6 is decoded, the alpha byte is ignored.
                            out[o++] = ((byte) getAlpha(col));
                            out[o++] = ((byte) getRed(col));
                            break;
                        case 6:
                            out[o++] = ((byte) getAlpha(col));
                            out[o++] = ((byte) getRed(col));
                            break;
                        case 7:
                            out[o++] = ((byte) getRed(col));
                            break;
                        case 8:
                            out[o++] = ((byte) getAlpha(col));
                            break;
                        case 9:
                            c = toColorLA4(getAlpha(col), getRed(col));
                            out[o++] = ((byte) ((c) & 0xFF));
                            break;
                        case 10:
                            // The left pixel's top four red bits go into the low nibble. Then w is
                            // advanced to read the right pixel into the high nibble, so two pixels
                            // fill one byte and the w loop runs once per row.
                            out[o] = ((byte) ((getRed(col) >> 4) & 0xF));
                            w++;
                            pos = px * 4 + x1 + w + (tiles * 8 + py * 4 + y1 + h) * width;
                            col = pixels[pos];
                            out[o] = (byte) ((out[o] & 0xF) | (((getRed(col) >> 4) & 0xF) << 4));
                            o++;
                            break;
                        case 11:
                            out[o] = ((byte) ((getAlpha(col) >> 4) & 0xF));
                            w++;
                            pos = px * 4 + x1 + w + (tiles * 8 + py * 4 + y1 + h) * width;
                            col = pixels[pos];
                            out[o] = (byte) ((out[o] & 0xF) | (((getAlpha(col) >> 4) & 0xF) << 4));
                            o++;
                            break;
                    }
                }
            }

            // The block stepping matches the decoder's, so the byte order written here equals the
            // order read there.
            x1 += 2;
            if (x1 == 4 && y1 != 2) {
                y1 += 2;
                x1 = 0;
            }

            if (y1 == 2 && x1 == 4) {
                y1 = 0;
                x1 = 0;
                px++;
                if (px % 2 == 0) {
                    px -= 2;
                    py++;
                }
                if (py == 2) {
                    py -= 2;
                    px += 2;
                }
            }
            if (px == maxtiles) {
                tiles++;
                py = 0;
                px = 0;
            }
        }
    }

    /**
     * Each getter shifts its channel down and masks 8 bits, which also removes the sign extension
     * from alpha.
     */
    public static int getAlpha(int c) {
        return (c >> 24) & 0xff;
    }

    public static int getRed(int c) {
        return (c >> 16) & 0xff;
    }

    public static int getGreen(int c) {
        return (c >> 8) & 0xff;
    }

    public static int getBlue(int c) {
        return (c) & 0xff;
    }

    /**
     * Keeps the top four bits of each channel. Decoding widens alpha and green by *17 but red and
     * blue only by <<4, so red 255 comes back as 240.
     */
    public static int toColor4444(int a, int r, int g, int b) {
        return ((b >> 4 & 0xF) << 12) | ((a >> 4 & 0xF) << 8) | ((r >> 4 & 0xF) << 4) | (g >> 4 & 0xF);
    }

    /**
     * The result has the luminance nibble high and the alpha nibble low, e.g. a=0x5F, r=0xA0 gives
     * 0xA5.
     */
    public static int toColorLA4(int a, int r) {
        return ((r >> 4 & 0xF) << 4) | (a >> 4 & 0xF);
    }

    /**
     * Builds an opaque ARGB int with b1 as blue, b2 as green and b3 as red.
     */
    public static int makeColor8(int b1, int b2, int b3) {
        int a = 255;
        int r = b3;
        int g = b2;
        int b = b1;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Convert rgba8888 color to 16-bit 5551
     *
     * @param a Alpha
     * @param r Red
     * @param g Green
     * @param b Blue
     * @return 16-bit 5551 color with its two bytes swapped.
     */
    private static int toColor5551(int a, int r, int g, int b) {
        // Each color keeps its top five bits, and the alpha bit is set for any nonzero alpha, so
        // alpha 1 decodes as 255. Example: opaque white gives 0xFFFF.
        int bt = (((r >> 3) << 11) | ((g >> 3) << 6) | ((b >> 3) << 1) | (a > 0 ? 1 : 0));
        return ((bt & 0xFF) << 8) | ((bt >> 8) & 0xFF);
    }

    /**
     * Convert given color to 16-bit 565
     *
     * @param a Alpha
     * @param r Red
     * @param g Green
     * @param b Blue
     * @return 16-bit RGB color with its two bytes swapped.
     */
    private static int toColor565(int a, int r, int g, int b) {
        // Red and blue keep five bits and green keeps six. Alpha is not used, so the result
        // decodes as opaque.
        int bt = (((r >> 3) << 11) | ((g >> 2) << 5) | ((b >> 3)));
        return ((bt & 0xFF) << 8) | ((bt >> 8) & 0xFF);
    }
}
