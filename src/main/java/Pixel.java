/*
 * Decodes raw texture pixel data into ARGB BufferedImages and flips images vertically. makeImage
 * sends types 12 and 13 to ETCTool and every other type to makeNormalImage. makeNormalImage walks
 * the data in a tiled order and turns each texel into a packed ARGB int (alpha in bits 24-31)
 * through one of the makeColor helpers. flipImageY mirrors rows in place in the image's own int
 * buffer, so a caller that needs the original orientation must flip again.
 */
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/***
 * convert pixel data into buffered images
 * even the etc pixel data
 */

public class Pixel {
    /**
     * Types 12 and 13 go to ETCTool; any other value, including unknown ones, goes to
     * makeNormalImage, where unknown types give transparent pixels.
     */
    public static BufferedImage makeImage(byte[] data, int width, int height, int type) {
        switch (type) {
            case 12:
                return ETCTool.safedecode(data, width, height);
            case 13:
                return ETCTool.safedecodeAlpha(data, width, height);
            default:
                return makeNormalImage(data, width, height, type);
        }
    }

    /**
     * Data is read in 2x2 pixel blocks. Four blocks fill a 4x4 block in Z order
     * ((0,0),(2,0),(0,2),(2,2)), four 4x4 blocks fill an 8x8 tile in the same order, tiles run
     * left to right across a strip 8 pixels tall, and strips run top to bottom. Decoding stops
     * when the data runs out or the next 2x2 block would not fit, and the rest stays transparent.
     */
    public static BufferedImage makeNormalImage(byte[] data, int width, int height, int type) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // x1,y1 are the 2x2 block offset inside a 4x4 block, px,py are the 4x4 block column and
        // row inside the strip, and tiles is the strip index; maxtiles is the number of 4-pixel
        // columns.
        int px = 0, py = 0, x1 = 0, y1 = 0, tiles = 0, size = 2, maxtiles = width / 4;
        int[] pixels = new int[width * height];
        // The reads inside the switch advance i, so the loop header adds nothing; the bounds check
        // adds size to the top-left corner of the next 2x2 block.
        for (int i = 0, col; (i < data.length) && ((px * 4) + x1 + size <= width && (tiles * 8) + (py * 4) + y1 + size <= height); i += 0) {
            for (int h = 0; h < size; h++) {
                for (int w = 0; w < size; w++) {
                    switch (type) {
                        case 0:
                            // Bytes come in the order A, B, G, R for type 0 and B, G, R for type
                            // 1.
                            col = makeColor8888(data[i++] & 0xFF, data[i++] & 0xFF, data[i++] & 0xFF, data[i++] & 0xFF);
                            break;
                        case 1:
                            col = makeColor8(data[i++] & 0xFF, data[i++] & 0xFF, data[i++] & 0xFF);
                            break;
                        case 2:
                            col = makeColor5551(data[i++] & 0xFF, data[i++] & 0xFF);
                            break;
                        case 3:
                            col = makeColor565(data[i++] & 0xFF, data[i++] & 0xFF);
                            break;
                        case 4:
                            col = makeColor4444(data[i++] & 0xFF, data[i++] & 0xFF);
                            break;
                        case 5:
                            // LA8 reads alpha first and luminance second; HILO8 ignores its first
                            // byte and uses the second as opaque gray.
                            col = makeColorLA8(data[i++] & 0xFF, data[i++] & 0xFF);
                            break;
                        case 6:
                            col = makeColorHILO8(data[i++] & 0xFF, data[i++] & 0xFF);
                            break;
                        case 7:
                            col = makeColorL8(data[i++] & 0xFF);
                            break;
                        case 8:
                            col = makeColorA8(data[i++] & 0xFF);
                            break;
                        case 9:
                            col = makeColorLA4(data[i++] & 0xFF);
                            break;
                        case 10:
                            // Types 10 and 11 pack two pixels per byte: the low nibble is the left
                            // pixel and the high nibble the right one, each nibble repeated into
                            // both halves of a byte, e.g. 0x3A gives 0xAA then 0x33. The left
                            // pixel is stored here, then w is advanced so the shared store below
                            // writes the right one; the w loop therefore runs once per row.
                            col = makeColorL8(data[i] & 0xF | (data[i] & 0xF) << 4);
                            pixels[px * 4 + x1 + w + (tiles * 8 + py * 4 + y1 + h) * width] = col;
                            w++;
                            col = makeColorL8((data[i] & 0xF0) | (data[i] & 0xF0) >> 4);
                            i++;
                            break;
                        case 11:
                            col = makeColorA8(data[i] & 0xF | (data[i] & 0xF) << 4);
                            pixels[px * 4 + x1 + w + (tiles * 8 + py * 4 + y1 + h) * width] = col;
                            w++;
                            col = makeColorA8((data[i] & 0xF0) | (data[i] & 0xF0) >> 4);
                            i++;
                            break;
                        default:
                            col = 0x00000000;
                            break;
                    }
                    // The index is column px*4+x1+w and row tiles*8+py*4+y1+h, in row-major order.
                    pixels[px * 4 + x1 + w + (tiles * 8 + py * 4 + y1 + h) * width] = col;
                }
            }

            // Trace: x1 goes 0→2. From 2 it becomes 4 and, since y1 is still 0, wraps to
            // x1=0,y1=2. From (2,2) both checks of the next if fire and the 4x4 block is done.
            x1 += 2;
            if (x1 == 4 && y1 != 2) {
                y1 += 2;
                x1 = 0;
            }

            if (y1 == 2 && x1 == 4) {
                y1 = 0;
                x1 = 0;
                // px walks 0,1, then wraps to 0 with py 1. When py reaches 2 the 8x8 tile is done
                // and px jumps two columns right, giving the order (0,0),(1,0),(0,1),(1,1),(2,0).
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
            // When px reaches width/4 the strip is complete and decoding moves 8 pixels down.
            if (px == maxtiles) {
                tiles++;
                py = 0;
                px = 0;
            }
        }

        // A TYPE_INT_ARGB image is backed by a DataBufferInt, so writing into its array sets the
        // pixels directly; pixels has the same width*height length.
        int[] newpix = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();
        System.arraycopy(pixels, 0, newpix, 0, newpix.length);
        return img;

    }

    /**
     * The high nibble is luminance and the low nibble alpha, each repeated into 8 bits, e.g. 0xA5
     * gives alpha 0x55 and gray 0xAA.
     */
    public static int makeColorLA4(int b) {
        int r = b >> 4;
        int a = b & 0xF;
        a = a | (a << 4);
        r = r | (r << 4);

        return (a << 24) | (r << 16) | (r << 8) | r;
    }

    /**
     * Red, green and blue stay zero; only alpha carries the value.
     */
    public static int makeColorA8(int b) {
        return (b << 24);
    }

    public static int makeColorL8(int b) {
        return (0xFF << 24) | (b << 16) | (b << 8) | b;
    }

    public static int makeColorHILO8(int b1, int b2) {
        int r = b2;
        int a = 255;
        return (a << 24) | (r << 16) | (r << 8) | r;
    }

    public static int makeColorLA8(int b1, int b2) {
        int r = b2 & 0xFF;
        int a = b1 & 0xFF;
        return (a << 24) | (r << 16) | (r << 8) | r;
    }

    /**
     * The low nibbles (alpha from b1, green from b2) are scaled by 17 so 0xF becomes 255. The high
     * nibbles (blue from b1, red from b2) are kept as they are, so 0xF0 stays 240.
     */
    public static int makeColor4444(int b1, int b2) {
        int a = (b1 & 0xF) * 17;
        int r = (b2 & 0xF0);
        int g = (b2 & 0xF) * 17;
        int b = (b1 & 0xF0);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static int makeColor8888(int b1, int b2, int b3, int b4) {
        int a = b1;
        int r = b4;
        int g = b3;
        int b = b2;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static int makeColor8(int b1, int b2, int b3) {
        int a = 255;
        int r = b3;
        int g = b2;
        int b = b1;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Convert given color to rgba8888 color
     *
     * @param b1 First Byte
     * @param b2 Second Byte
     * @return RGBA color
     */
    private static int makeColor5551(int b1, int b2) {
        // b1 is the low byte. Bits 15-11, 10-6 and 5-1 hold red, green and blue, each masked and
        // shifted so its five bits land in bits 7-3; bit 0 gives alpha 0 or 255. Example: 0xFFFF
        // gives 0xF8 for each color and alpha 255.
        int bt = (b1 | (b2 << 8));
        int fst = (bt & 0xF800) >> 8;
        int scn = (bt & 0x07C0) >> 3;
        int thd = (bt & 0x003E) << 2;
        int a = (bt & 0x0001) >> 0;
        return (a * 255 << 24) | (fst << 16) | (scn << 8) | thd;
    }

    /**
     * Convert given color to rgba8888 color
     *
     * @param b1 First Byte
     * @param b2 Second Byte
     * @return RGBA color
     */
    private static int makeColor565(int b1, int b2) {
        // Little-endian 5-6-5. Each channel is widened by copying its top bits into the freed low
        // bits, so red 31 becomes 255 and green 63 becomes 255.
        int bt = (b2 << 8) | b1;
        int a = 255;
        int r = bt >> 11 & 0x1f;
        int g = bt >> 5 & 0x3f;
        int b = bt & 0x1f;
        r = (r << 3) | (r >> 2);
        g = (g << 2) | (g >> 4);
        b = (b << 3) | (b >> 2);
        return (a << 24) | (r << 16) | (g << 8) | (b);
    }

    /**
     * Reverses the row order in place and returns the same object, relying on the image being
     * backed by a DataBufferInt.
     */
    public static BufferedImage flipImageY(BufferedImage bufferedImage) {
        int[] in = ((DataBufferInt) bufferedImage.getRaster().getDataBuffer()).getData();

        // This is a cheap way of cloning in[].
        int[] tmp = new int[in.length];
        // The copy is needed because rows are overwritten while they are still being read from.
        System.arraycopy(in, 0, tmp, 0, in.length);

        for (int y = 0; y < bufferedImage.getHeight(); y++) {
            for (int x = 0; x < bufferedImage.getWidth(); x++) {
                in[x + y * bufferedImage.getWidth()] = tmp[(x + (bufferedImage.getHeight() - y - 1) * bufferedImage.getWidth())];
            }
        }
        return bufferedImage;
    }
}
