/*
 * Holds a file's bytes, or a given array, with a cursor for reading little-endian integers, single
 * bytes and zero-terminated strings; the overloads that take a position read without moving it.
 * The first four bytes are kept as magic on construction. The static read and save load or write a
 * whole file, and ETCTool.encode uses read for its encoder output.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class FileData
{
    private byte data[];
    private int   pos;
    public String magic;
    /**
     * The array is sized from the file's length and filled by one read; a missing file makes
     * FileInputStream throw FileNotFoundException.
     */
    public static byte[] read(String name) throws IOException
    {
        File file = new File(name);
        byte[] bytes = new byte[(int)file.length()];
        try (FileInputStream in = new FileInputStream(file))
        {
            in.read(bytes);
        }
        return bytes;
    }
    
    public void clear()
    {
    	data=null;
		 pos=0;
    }

    /**
     * Both constructors need at least four bytes, since magic is bytes 0-3 turned into chars
     * 0-255; read failures become UncheckedIOException.
     */
    public FileData(String fileName)
    {
    	try
    	{
			data=read(fileName);
		} catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
        this.magic = "";
        magic += (char) (data[0] & 0xFF);
        magic += (char) (data[1] & 0xFF);
        magic += (char) (data[2] & 0xFF);
        magic += (char) (data[3] & 0xFF);
        this.pos = 0;

    }

    public FileData(byte[] data)
    {
        this.data = data;
        this.pos = 0;
        this.magic = "";
        this.magic += (char) (data[0] & 0xFF);
        this.magic += (char) (data[1] & 0xFF);
        this.magic += (char) (data[2] & 0xFF);
        this.magic += (char) (data[3] & 0xFF);
    }

    public String pos()
    {
        return Integer.toHexString(pos);
    }
    public static void save(String fileName,byte[] data)
    {
    	try (FileOutputStream outFile = new FileOutputStream(new File(fileName)))
		{
			outFile.write(data);
			
		} catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
    }

    /**
     * Reads little-endian, so bytes 01 02 00 00 give 0x0201 = 513, and the cursor moves 4.
     */
    public int readInt()
    {
        return (data[pos++] & 0xFF)
                | ((data[pos++] & 0xFF) << 8)
                | ((data[pos++] & 0xFF) << 16)
                | ((data[pos++] & 0xFF) << 24);
    }

    /**
     * The parameter shadows the field, so the cursor stays put.
     */
    public int readInt(int pos)
    {
        return (data[pos] & 0xFF)
               | ((data[pos + 1] & 0xFF) << 8)
               | ((data[pos + 2] & 0xFF) << 16)
               | ((data[pos + 3] & 0xFF) << 24);
    }

    public int readShort()
    {
        return (data[pos++] & 0xFF) | ((data[pos++] & 0xFF) << 8);
    }

    public int readByte()
    {
        return (data[pos++] & 0xFF);
    }

    public int readByte(int pos)
    {
        return (data[pos] & 0xFF);
    }

    /**
     * Stops on the first zero byte without consuming it, which leaves pos on the terminator.
     */
    public String readString()
    {
        String str = "";
        while ((data[pos] & 0xFF) != 0)
        {
            str += (char) (data[pos++] & 0xFF);
        }
        return str;
    }

    public byte[] getSection(int offset, int size)
    {
        byte[] buf = new byte[size];
        System.arraycopy(data, offset, buf, 0, size);
        return buf;
    }

    /**
     * Returns the backing array itself, so writes through it show in later reads.
     */
    public byte[] getData()
    {
        return data;
    }

    public int size()
    {
        return data.length;
    }

    public void skip(int bytes)
    {
        pos += bytes;
    }

    public void seek(int to)
    {
        pos = to;
    }
}
