/*
 * Tests for a texture viewer and converter, driving a live Driver window. Every Driver call that
 * touches the scene goes through fx, which runs it on the JavaFX thread and waits for the result,
 * so tests stay sequential. The tex helper builds raw files (little-endian width and height, a
 * type byte at offset 8, the name from 12, pixel data from 128), and png builds source images.
 * Together they check that opening, importing and saving each of the fourteen formats give the
 * expected ARGB pixels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.IntBinaryOperator;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.scene.control.Labeled;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs a real Driver window on the JavaFX thread (needs a display, e.g. xvfb-run). */
public class DriverTest {
    // Bits a pixel of each format, in the order of Driver.types.
    static final int[] BITS = {32, 24, 16, 16, 16, 16, 16, 8, 8, 8, 4, 4, 4, 8};
    // One pixel (two for L4 and A4, a 4x4 block for ETC1 and ETC1A4) of each format, and its colour.
    static final int[][] SAMPLES = {{0xFF, 0x30, 0x20, 0x10}, {0x30, 0x20, 0x10}, {0x01, 0xF8}, {0xE0, 0x07},
            {0xAF, 0x5C}, {0xFF, 0x40}, {0x00, 0x40}, {0x40}, {0x80}, {0x4F}, {0x44}, {0x88},
            {0, 0, 0, 0, 0, 0x88, 0x88, 0x88}, {0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0, 0, 0, 0, 0x88, 0x88, 0x88}};
    /**
     * Expected ARGB of every pixel decoded from the matching SAMPLES entry repeated over a whole
     * image.
     */
    static final int[] COLOURS = {0xFF102030, 0xFF102030, 0xFFF80000, 0xFF00FF00, 0xFF50CCA0, 0xFF404040, 0xFF404040,
            0xFF404040, 0x80000000, 0xFF444444, 0xFF444444, 0x88000000, 0xFF8A8A8A, 0xFF8A8A8A};

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * A fresh Driver for each test, built by startDriver.
     */
    Driver d;

    @BeforeClass
    public static void startToolkit() {
        // Starts the JavaFX toolkit once per class, because startup can only run once per JVM.
        Platform.startup(() -> {});
    }

    @Before
    public void startDriver() throws Exception {
        // The Stage has to be created on the JavaFX thread, so the Driver is built and started
        // inside fx.
        d = fx(() -> {
            Driver d = new Driver();
            d.start(new Stage());
            return d;
        });
    }

    @Test
    public void startShowsButtonsLabelsAndFourteenFormats() throws Exception {
        List<String> texts = fx(() -> d.optionsPane.getChildren().stream()
                .filter(n -> n instanceof Labeled).map(n -> ((Labeled) n).getText()).collect(Collectors.toList()));
        assertTrue(texts.toString(), texts.containsAll(List.of("Open TEX", "Import Image", "Save TEX", "Save PNG",
                "Name: ", "Width: ", "Height: ")));
        assertEquals(List.of("RGBA8888", "8-bit", "RGBA5551", "RGB565", "RGBA4444", "LA8", "HILO8", "L8", "A8", "LA4",
                "L4", "A4", "ETC1", "ETC1A4"), d.format.getItems());
        assertTrue(d.pane.getScene().getWindow().isShowing());
    }

    @Test
    public void openShowsEveryFormat() throws Exception {
        for (int type = 0; type < d.types.length; type++) {
            // Byte count from bits per pixel, such as 16*8*4/8 = 64 bytes for L4. For ETC1 those
            // 64 bytes are the eight 8-byte blocks of a 16x8 image, so the repeated sample fills
            // every block.
            byte[] data = new byte[16 * 8 * BITS[type] / 8];
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) SAMPLES[type][i % SAMPLES[type].length];
            open(tex("pic" + type, 16, 8, type, data));
            assertEquals("Name: pic" + type, d.name.getText());
            assertEquals("Width: 16", d.width.getText());
            assertEquals("Height: 8", d.height.getText());
            assertEquals(d.types[type], d.format.getValue());
            Image shown = d.viewer.getImage();
            for (int y = 0; y < 8; y++)
                for (int x = 0; x < 16; x++)
                    assertEquals(d.types[type] + " at " + x + "," + y, Integer.toHexString(COLOURS[type]),
                            Integer.toHexString(shown.getPixelReader().getArgb(x, y)));
        }
    }

    @Test
    public void openPlacesTiledPixelsBottomRowFirst() throws Exception {
        // 8x8 tiles left to right, then upwards; inside a tile x and y bits interleave (Morton order).
        byte[] data = new byte[16 * 16 * 4];
        // The first byte of each 4-byte texel is 0xFF and the last holds the texel's index, which
        // the test expects to come back as the red channel.
        for (int i = 0; i < 256; i++) {
            data[4 * i] = (byte) 0xFF;
            data[4 * i + 3] = (byte) i;
        }
        open(tex("tiles", 16, 16, 0, data));
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++) {
                // Rows are stored from the bottom, so picture row y is file row 15 - y.
                int fy = 15 - y;
                // Tile number times 64 plus the Morton offset. For example, x=9, y=0 gives fy=15,
                // tile 3 (192) and offset 1+2+8+32 = 43, so index 235; x=3, y=15 gives index 5.
                int i = (fy / 8 * 2 + x / 8) * 64 + (x & 1 | (fy & 1) << 1 | (x & 2) << 1 | (fy & 2) << 2
                        | (x & 4) << 2 | (fy & 4) << 3);
                assertEquals("red at " + x + "," + y, i, d.t.img.getRGB(x, y) >> 16 & 0xFF);
            }
    }

    @Test
    public void missingOrZeroWidthFileIsRefusedAndTextureKept() throws Exception {
        open(tex("good", 8, 8, 7, new byte[64]));
        // Kept so the test can check that neither failed open replaces the texture or the name
        // label.
        Tex before = d.t;
        try {
            open(new File(dir.getRoot(), "missing.tex"));
            fail("a missing file was opened");
        } catch (UncheckedIOException e) {
            // The failure message has to name the missing file.
            assertTrue(e.getMessage(), e.getMessage().contains("missing.tex"));
        }
        try {
            open(tex("bad", 0, 8, 7, new byte[64]));
            fail("a width of 0 was accepted");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid image dimensions"));
        }
        assertSame(before, d.t);
        assertEquals("Name: good", d.name.getText());
    }

    @Test
    public void savePngAddsExtensionAndWritesShownPicture() throws Exception {
        open(tex("pic", 16, 8, 0, randomBytes(16 * 8 * 4)));
        // The path has no extension; the check below reads out.png, so saveImage must add it.
        d.t.saveImage(dir.getRoot() + "/out");
        assertArrayEquals(pixels(d.t.img), pixels(ImageIO.read(new File(dir.getRoot(), "out.png"))));
        try {
            // A folder that does not exist must make saveImage throw rather than return quietly.
            d.t.saveImage(dir.getRoot() + "/no such folder/out");
            fail("a PNG save that could not write was taken as done");
        } catch (UncheckedIOException e) {
        }
    }

    @Test
    public void importShowsPngInCurrentFormat() throws Exception {
        // Opening an RGB565 texture sets the current format that the import must keep.
        open(tex("pic", 8, 8, 3, new byte[128]));
        File png = png(32, 16, (x, y) -> 0xFF000000 | x * 7 << 16 | y * 13 << 8 | 0x5D);
        fx(() -> {
            d.t.importImage(png.getPath());
            d.updateViewer();
            return null;
        });
        assertEquals("Width: 32", d.width.getText());
        assertEquals("Height: 16", d.height.getText());
        assertEquals("RGB565", d.format.getValue());
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 32; x++) {
                // Channels truncated to 5, 6 and 5 bits and widened again by repeating their top
                // bits. For example, x=5 gives red 35>>3 = 4, widened to 4<<3|4>>2 = 33, and blue
                // 0x5D>>3 = 11 widens to 90.
                int r = x * 7 >> 3, g = y * 13 >> 2, b = 0x5D >> 3;
                int expected = 0xFF000000 | (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | b << 3 | b >> 2;
                assertEquals(Integer.toHexString(expected), Integer.toHexString(d.t.img.getRGB(x, y)));
            }
    }

    @Test
    public void pickedFormatIsSavedAndReopensToSamePicture() throws Exception {
        open(tex("pic", 8, 8, 0, new byte[256]));
        // Alpha rises along x and y, while red and green step every 4 pixels with small changes
        // inside, and blue alternates 40 and 200 in a 4x4 checker. Colour therefore varies little
        // within each 4x4 block, and all values stay in 0..255, the largest alpha being 128+93+15
        // = 236.
        File png = png(32, 16, (x, y) -> 0x80 + x * 3 + y << 24 | 20 + x / 4 * 25 + x % 4 << 16
                | 20 + y / 4 * 50 + y % 4 * 3 << 8 | 40 + (x / 4 + y / 4) % 2 * 160);
        int[] source = null;
        for (int type = 0; type < d.types.length; type++) {
            String picked = d.types[type];
            fx(() -> {
                // The format picked in the combo box decides how the import is encoded.
                d.format.getSelectionModel().select(picked);
                d.t.importImage(png.getPath());
                d.updateViewer();
                return null;
            });
            int[] shown = pixels(d.t.img);
            if (type == 0)
                source = shown; // RGBA8888 keeps the PNG as imported
            File saved = new File(dir.getRoot(), "saved" + type + ".tex");
            d.t.saveTex(saved.getPath());
            byte[] file = Files.readAllBytes(saved.toPath());
            // Header plus 32*16 pixels at the format's bit depth, for example 128 + 256 = 384
            // bytes for L4 or ETC1.
            assertEquals(picked, 128 + 32 * 16 * BITS[type] / 8, file.length);
            assertEquals(picked, type, file[8]);
            ByteBuffer header = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(32, header.getInt(0));
            assertEquals(16, header.getInt(4));
            open(saved);
            int[] back = pixels(d.t.img);
            // Below ETC1, reopening must give back exactly the pixels shown after import.
            if (type < 12)
                assertArrayEquals(picked, shown, back);
            for (int i = 0; i < back.length; i++) {
                // Source pixels come from the RGBA8888 pass, the first loop round.
                int s = source[i], red = s >> 16 & 0xFF;
                if (type == 5)
                    assertEquals(picked, s & 0xFF000000 | red * 0x10101, back[i]);
                if (type == 6)
                    assertEquals(picked, 0xFF000000 | red * 0x10101, back[i]);
                if (type >= 12) {
                    // ETC1 is lossy; ETC1A4 keeps the top 4 bits of alpha.
                    for (int shift = 0; shift < 24; shift += 8)
                        assertTrue(picked + " at " + i, Math.abs((s >> shift & 0xFF) - (back[i] >> shift & 0xFF)) <= 16);
                    // ETC1 must be opaque; ETC1A4 widens the top alpha nibble by 17, so 0xB7
                    // returns as 0xBB.
                    assertEquals(picked, type == 12 ? 0xFF : (s >>> 28) * 17, back[i] >>> 24);
                }
            }
        }
    }

    @Test
    public void savingLeavesTextureAsItWas() throws Exception {
        open(tex("pic", 16, 16, 0, randomBytes(16 * 16 * 4)));
        int[] before = pixels(d.t.img);
        File first = new File(dir.getRoot(), "first.tex"), second = new File(dir.getRoot(), "second.tex");
        d.t.saveTex(first.getPath());
        d.t.saveTex(second.getPath());
        // Saving twice must write identical bytes, showing the first save changed nothing it
        // reads.
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(second.toPath()));
        d.t.saveImage(dir.getRoot() + "/after.png");
        assertArrayEquals(before, pixels(ImageIO.read(new File(dir.getRoot(), "after.png"))));
    }

    /**
     * The name bytes go in from offset 12 and the pixel data from 128, so names are expected to
     * fit in between.
     */
    File tex(String name, int width, int height, int type, byte[] data) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(128 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(width).putInt(height).put((byte) type).put(12, name.getBytes()).put(128, data);
        File f = new File(dir.getRoot(), name + ".tex");
        Files.write(f.toPath(), b.array());
        return f;
    }

    File png(int width, int height, IntBinaryOperator argb) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                img.setRGB(x, y, argb.applyAsInt(x, y));
        // TemporaryFolder.newFile fails if the file already exists, so each test can call png only
        // once.
        File f = dir.newFile("source.png");
        ImageIO.write(img, "PNG", f);
        return f;
    }

    static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        // Seeding with the length makes the bytes the same on every run.
        new java.util.Random(n).nextBytes(b);
        return b;
    }

    static int[] pixels(BufferedImage img) {
        // Row-major ARGB of the whole image, with a scan stride equal to the width.
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    void open(File f) throws Exception {
        fx(() -> {
            // Driver.open runs on the JavaFX thread; what it throws reaches the caller through fx.
            d.open(f.getPath());
            return null;
        });
    }

    static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            // Unwraps the task's exception so tests can catch the exact type Driver threw; causes
            // that are not Exceptions stay wrapped in the ExecutionException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}
