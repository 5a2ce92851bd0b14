import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.WritableImage;

import javax.imageio.ImageIO;

public class Tex {
    private int width;
    private int height;
    private String name;
    public byte type;
    private byte dunno;
    private short padding;
    BufferedImage img;

    /**
     * Create new Tex object and populate it from the given file
     *
     * @param fname FileName
     */
    public Tex(String fname) {
        FileData fileData = new FileData(fname);
            /*
             * Reading header
             */
        width = fileData.readInt();
        height = fileData.readInt();
        if (!isValidSize(width, height)) {
            fileData.clear();
            throw new IllegalArgumentException("Invalid image dimensions: " + width + "x" + height);
        }
        type = (byte) fileData.readByte();
        dunno = (byte) fileData.readByte();
        padding = (short) fileData.readShort();
        name = "";
        int i;
        for (i = fileData.readByte(); i != 0; i = fileData.readByte()) {
            name += (char) i;
        }
        // Pixel data starts after the 128-byte header
        readImage(fileData.getSection(128, fileData.size() - 128));
        fileData.clear();
    }

    /**
     * Save current element as png image
     *
     * @param fname FileName
     */
    public void saveImage(String fname) {
        try {
            ImageIO.write(img, "PNG", new File((fname.contains(".png") ? fname : (fname + ".png"))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Save current element as .tex file
     *
     * @param fname FileName
     */

    public void saveTex(String fname) {
        try (FileOutputStream out = new FileOutputStream(new File((fname.contains(".tex") ? fname : (fname + ".tex"))))) {
            byte[] imageData = toPixel.toData(img, type);
            //Write Header
            out.write(width & 0xFF);
            out.write((width >> 8) & 0xFF);
            out.write((width >> 16) & 0xFF);
            out.write((width >> 24) & 0xFF);

            out.write(height & 0xFF);
            out.write((height >> 8) & 0xFF);
            out.write((height >> 16) & 0xFF);
            out.write((height >> 24) & 0xFF);

            out.write(type);
            out.write(dunno);

            out.write(padding & 0xFF);
            out.write((padding >> 8) & 0xFF);

            for (int i = 0; i < name.length(); i++) {
                out.write(name.charAt(i));
            }
            for (int i = 0; i < 116 - name.length(); i++)
                out.write(0);
            out.write(imageData);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

    }

    /**
     * Import png as tex element
     *
     * @param fname FileName
     */
    public void importImage(String fname) {
        try {
            BufferedImage temp = ImageIO.read(new File(fname));
            img = new BufferedImage(temp.getWidth(), temp.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D c = img.createGraphics();
            c.drawImage(temp, 0, 0, null);
            c.dispose();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        width = img.getWidth();
        height = img.getHeight();
        img = Pixel.flipImageY(Pixel.makeImage(toPixel.toData(img, type), width, height, type));
    }

    /**
     * Return image of current tex element
     *
     * @return A JavaFX image
     */
    public WritableImage getImage() {
        return SwingFXUtils.toFXImage(img, null);
    }

    // Private Methods
    private static boolean isValidSize(int w, int h) {
        return w > 0 && h > 0 && (long) w * h <= Integer.MAX_VALUE;
    }

    private void readImage(byte[] data) {
        img = Pixel.flipImageY(Pixel.makeImage(data, width, height, type));
    }

    /**
     * Return width of current tex element
     *
     * @return Width of picture
     */
    public int getWidth() {
        return width;
    }

    /**
     * Set width of current element
     *
     * @param width New Width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Return Height of current tex element
     *
     * @return Height of picture
     */
    public int getHeight() {
        return height;
    }

    /**
     * Set Height of current element
     *
     * @param height New Height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Return name of current tex element
     *
     * @return Name of picture
     */
    public String getName() {
        return name;
    }

    /**
     * Set name of current element
     *
     * @param name New Name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Return pixel-format of current tex element
     *
     * @return Pixel-format of picture
     */
    public byte getType() {
        return type;
    }

    /**
     * Set new pixel-format of current element
     *
     * @param type New pixel-format
     */
    public void setType(byte type) {
        this.type = type;
    }
}
