/*
 * Converts between images and ETC1-style compressed blocks, with an optional 4-bit alpha per
 * pixel. encode writes the image to temp.png, runs an external command, and reads its headerless
 * output with FileData.read. It then regroups the 8-byte blocks so each 8x8 tile lists its 4x4
 * blocks top-left, top-right, bottom-left, bottom-right, and reverses each block's bytes; encodeA
 * puts 8 alpha bytes before each block. The decoders walk the same tile order, turning each block
 * into a long with bytesToLong and then into pixels with decodeETCBlock, whose alpha argument is
 * null for the colour-only layout. Width and height are expected to be multiples of 8.
 */
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class ETCTool
{
	/**
	 * Returns 16 bytes per 4x4 block, 8 alpha bytes then 8 colour bytes, which is the layout the
	 * alpha decoders read. The pixel array is taken straight from the raster, so the image must be
	 * int-backed with alpha in the top byte, as TYPE_INT_ARGB is.
	 */
	public static byte[] encodeA(BufferedImage img)
	{
		byte[] etc=encode(img);
		byte[] alpha=new byte[etc.length];
		int[] pix = ((DataBufferInt)img.getRaster().getDataBuffer()).getData();
		
		int alphaIndex=0;
		
		// Each byte packs the 4-bit alpha of two vertically adjacent pixels
		for(int y=0;y<img.getHeight();y+=8)
			for(int x=0;x<img.getWidth();x+=8)
			{
				// w walks columns and h takes rows 0 and 2, so each block yields 8 bytes in column
				// order, the order decodeETCBlock unpacks.
				for(int w=0;w<4;w++)
					for(int h=0;h<4;h+=2)
					{
						int upper=pix[x+w+((h+y)*img.getWidth())];
						int lower=pix[x+w+(((h+1)+y)*img.getWidth())];
						// Bits 28-31 are the top nibble of the alpha byte, so an upper alpha of
						// 0xFF and a lower one of 0x80 give 0xF | 0x8<<4 = 0x8F.
						alpha[alphaIndex]=(byte) (((upper>>28)&0xf) | (((lower>>28)&0xf)<<4));
						alphaIndex++;
					}
				// These x and y moves visit the tile's blocks in encode's order, and the last two
				// undo them so the outer loops still step 8 from the tile corner.
				x+=4;
				for(int w=0;w<4;w++)
					for(int h=0;h<4;h+=2)
					{
						int upper=pix[x+w+((h+y)*img.getWidth())];
						int lower=pix[x+w+(((h+1)+y)*img.getWidth())];
						alpha[alphaIndex]=(byte) (((upper>>28)&0xf) | (((lower>>28)&0xf)<<4));
						alphaIndex++;
					}
				x-=4;
				y+=4;
				for(int w=0;w<4;w++)
					for(int h=0;h<4;h+=2)
					{
						int upper=pix[x+w+((h+y)*img.getWidth())];
						int lower=pix[x+w+(((h+1)+y)*img.getWidth())];
						alpha[alphaIndex]=(byte) (((upper>>28)&0xf) | (((lower>>28)&0xf)<<4));
						alphaIndex++;
					}
				x+=4;
				for(int w=0;w<4;w++)
					for(int h=0;h<4;h+=2)
					{
						int upper=pix[x+w+((h+y)*img.getWidth())];
						int lower=pix[x+w+(((h+1)+y)*img.getWidth())];
						alpha[alphaIndex]=(byte) (((upper>>28)&0xf) | (((lower>>28)&0xf)<<4));
						alphaIndex++;
					}
				x-=4;
				y-=4;
			}
		
		// Interleaves each block's 8 alpha bytes before its 8 colour bytes; alpha was sized to
		// etc.length because both hold 8 bytes per block.
		byte[] comb=new byte[etc.length*2];
		int combIndex=0;
		
		for(int i=0;i<etc.length;i+=8)
		{
			for(int j=0;j<8;j++)
				comb[combIndex++]=alpha[i+j];
			for(int j=0;j<8;j++)
				comb[combIndex++]=etc[i+j];
		}
		
		return comb;
		
	}
	
	/**
	 * Gives the colour-only layout that decode reads, 8 bytes per 4x4 block in tile order.
	 * temp.png and temp.out live in the working directory and are deleted in the finally block
	 * whether or not the read succeeds.
	 */
	public static byte[] encode(BufferedImage img)
	{
		Runtime rt=Runtime.getRuntime();
		try
		{
			ImageIO.write(img, "PNG", new File("temp.png"));
			Process p=rt.exec("etc1tool.exe temp.png --encodeNoHeader -o temp.out");
			p.waitFor();
			p.destroy();
		}
		catch (IOException e1)
		{
			// Failures of the write or the command are only printed; the read below then throws
			// UncheckedIOException if temp.out cannot be opened.
			e1.printStackTrace();
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
		byte[] data=null;
		try
		{
			data=FileData.read("temp.out");
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		finally
		{
			new File("temp.png").delete();
			new File("temp.out").delete();
		}
		
		byte[] out=new byte[data.length];
		
		int outPos=0;
		// The indexing treats data as 4x4 blocks listed row by row and regroups them into tile
		// order. With width 16 there are 4 blocks per row, so for blockY=0 and blockX=2 the
		// sources are blocks 2, 3, 6 and 7.
		for(int blockY=0;blockY<img.getHeight()/4;blockY+=2)
			for(int blockX=0;blockX<img.getWidth()/4;blockX+=2)
			{
				// blockY*img.getWidth()/4 evaluates as (blockY*width)/4, which is the start of a
				// block row when width is a multiple of 4; multiplying by 8 gives the byte offset,
				// so block 6 starts at byte 48.
				System.arraycopy(data, (blockX+(blockY*img.getWidth()/4))*8, out, outPos, 8);
				outPos+=8;
				System.arraycopy(data, (blockX+1+(blockY*img.getWidth()/4))*8, out, outPos, 8);
				outPos+=8;
				System.arraycopy(data, (blockX+((blockY+1)*img.getWidth()/4))*8, out, outPos, 8);
				outPos+=8;
				System.arraycopy(data, (blockX+1+((blockY+1)*img.getWidth()/4))*8, out, outPos, 8);
				outPos+=8;
			}
		// Reversing each block lets bytesToLong, which puts byte 0 lowest, read the command's
		// first byte as the most significant.
		out=swapEndianess(out);
		return out;
	}
	
	/**
	 * Reverses the bytes inside each 8-byte group, so 0..7 become 7..0; the length must be a
	 * multiple of 8.
	 */
	public static byte[] swapEndianess(byte[] in)
	{
		byte[] out=new byte[in.length];
		for(int i=0;i<in.length;i+=8)
			for(int j=0;j<8;j++)
				out[i+j]=in[i+(7-j)];
		return out;
	}
	
	/**
	 * Works like decode, but stops once fewer than 8 bytes remain. The break leaves only the x
	 * loop, but each later row breaks at once because n stops growing, so unreached pixels stay 0,
	 * which is transparent black in ARGB.
	 */
	public static BufferedImage safedecode(byte[] bytes,int width, int height)
	{
		int[] pixels = new int[width*height];
		int n = 0;
		for (int y=0; y<height; y+=8)
			for (int x=0; x<width; x+=8)
			{
				if(n+8>bytes.length){break;}
				byte[] temp = new byte[8];
				System.arraycopy(bytes, n, temp, 0, 8);
				int[] pix = decodeETCBlock(bytesToLong(temp),null);
				int pi = 0;
				for (int j=y; j<(y + 4); ++j)
				{
					for (int i=x; i<(x + 4); ++i)
						pixels[i + (j * width)] = pix[pi++];
				}
				n += 8;
				if(n+8>bytes.length){break;}
				temp = new byte[8];
				System.arraycopy(bytes, n, temp, 0, 8);
				pix = decodeETCBlock(bytesToLong(temp),null);
				pi = 0;
				for (int j=y; j<(y + 4); ++j)
				{
					for (int i=x+4; i<(x + 8); ++i)
						pixels[i + (j * width)] = pix[pi++];
				}
				n += 8;
				if(n+8>bytes.length){break;}
				temp = new byte[8];
				System.arraycopy(bytes, n, temp, 0, 8);
				pix = decodeETCBlock(bytesToLong(temp),null);
				pi = 0;
				for (int j=y+4; j<(y + 8); ++j)
				{
					for (int i=x; i<(x + 4); ++i)
						pixels[i + (j * width)] = pix[pi++];
				}
				n += 8;
				if(n+8>bytes.length){break;}
				temp = new byte[8];
				System.arraycopy(bytes, n, temp, 0, 8);
				pix = decodeETCBlock(bytesToLong(temp),null);
				pi = 0;
				for (int j=y+4; j<(y + 8); ++j)
				{
					for (int i=x+4; i<(x + 8); ++i)
						pixels[i + (j * width)] = pix[pi++];
				}
				n += 8;
			}
		
		BufferedImage image=new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		int[] newPixels = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
		System.arraycopy(pixels, 0, newPixels, 0, newPixels.length);
		return image;
	}
	
	/**
	 * Reads encodeA's layout, 16 bytes per block with alpha first, and stops once a whole pair no
	 * longer fits; unreached pixels stay 0, as in the colour-only variant.
	 */
	public static BufferedImage safedecodeAlpha(byte[] bytes,int width, int height)
	{
		int[] pixels = new int[width*height];
		int n = 0;
		
		for (int y=0; y<height; y+=8)
			for (int x=0; x<width; x+=8)
			{
				if(n+16>bytes.length){break;}
				byte[] alpha = new byte[8];
				System.arraycopy(bytes, n, alpha, 0, 8);
				n += 8;
				byte[] temp = new byte[8];
				System.arraycopy(bytes, n, temp, 0, 8);
				int[] pix = decodeETCBlock(bytesToLong(temp),alpha);
				int pi = 0;
				for (int j=y; j<(y + 4); ++j)
				{
					for (int i=x; i<(x + 4); ++i)
						pixels[i + (j * width)] = pix[pi++];
				}
				n += 8;
				if(n+16>bytes.length){break;}
				alpha = new byte[8];
				System.arraycopy(bytes, n, alpha, 0, 8);
				n += 8;
				temp = new byte[8];
				System.arraycopy(bytes, n, temp, 0, 8);
				pix = decodeETCBlock(bytesToLong(temp),alpha);
				pi = 0;
				for (int j=y; j<(y + 4); ++j)
				{
					for (int i=x+4; i<(x + 8); ++i)
						pixels[i + (j * width)] = pix[pi++];
				}
				n += 8;
				if(n+16>bytes.length){break;}
				alpha = new byte[8];
				System.arraycopy(bytes, n, alpha, 0, 8);
				n += 8;
				temp = new byte[8];
				System.arraycopy(bytes, n, temp, 0, 8);
				pix = decodeETCBlock(bytesToLong(temp),alpha);
				pi = 0;
				for (int j=y+4; j<(y + 8); ++j)
				{
					for (int i=x; i<(x + 4); ++i)
						pixels[i + (j * width)] = pix[pi++];
				}
				n += 8;
				if(n+16>bytes.length){break;}
				alpha = new byte[8];
				System.arraycopy(bytes, n, alpha, 0, 8);
				n += 8;
				temp = new byte[8];
				System.arraycopy(bytes, n, temp, 0, 8);
				pix = decodeETCBlock(bytesToLong(temp),alpha);
				pi = 0;
				for (int j=y+4; j<(y + 8); ++j)
				{
					for (int i=x+4; i<(x + 8); ++i)
						pixels[i + (j * width)] = pix[pi++];
				}
				n=n+8;
			}
		
		BufferedImage image=new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		int[] newPixels = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
		System.arraycopy(pixels, 0, newPixels, 0, newPixels.length);
		return image;
	}

	/**
	 * Needs 32 bytes per 8x8 tile, for example 128 for a 16x16 image; a shorter array makes
	 * System.arraycopy throw. Decoded blocks get alpha 255.
	 */
	public static BufferedImage decode(byte[] bytes, int width, int height)
	{
		int[] pixels = new int[width*height];
		int n = 0;
		for (int y=0; y<height; y+=8)
			for (int x=0; x<width; x+=8)
			{
				 byte[] temp = new byte[8];
				 System.arraycopy(bytes, n, temp, 0, 8);
				 int[] pix = decodeETCBlock(bytesToLong(temp),null);
				 int pi = 0;
				 // pix is row-major, so pi walks the block row by row while j and i place it at
				 // the block's corner.
				 for (int j=y; j<(y + 4); ++j)
				 {
					 for (int i=x; i<(x + 4); ++i)
						 pixels[i + (j * width)] = pix[pi++];
				 }
				 n += 8;
				 temp = new byte[8];
				 System.arraycopy(bytes, n, temp, 0, 8);
				 pix = decodeETCBlock(bytesToLong(temp),null);
				 pi = 0;
				 for (int j=y; j<(y + 4); ++j)
				 {
					 for (int i=x+4; i<(x + 8); ++i)
						 pixels[i + (j * width)] = pix[pi++];
				 }
				 n += 8;
				 temp = new byte[8];
				 System.arraycopy(bytes, n, temp, 0, 8);
				 pix = decodeETCBlock(bytesToLong(temp),null);
				 pi = 0;
				 for (int j=y+4; j<(y + 8); ++j)
				 {
					 for (int i=x; i<(x + 4); ++i)
						 pixels[i + (j * width)] = pix[pi++];
				 }
				 n += 8;
				 temp = new byte[8];
				 System.arraycopy(bytes, n, temp, 0, 8);
				 pix = decodeETCBlock(bytesToLong(temp),null);
				 pi = 0;
				 for (int j=y+4; j<(y + 8); ++j)
				 {
					 for (int i=x+4; i<(x + 8); ++i)
						 pixels[i + (j * width)] = pix[pi++];
				 }
				 n += 8;
			}
		
		// The pixels are copied into the new image's own int array, which for TYPE_INT_ARGB has
		// width*height entries.
		BufferedImage image=new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		int[] newPixels = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
		System.arraycopy(pixels, 0, newPixels, 0, newPixels.length);
		return image;
	}
	
	/**
	 * Needs 64 bytes per 8x8 tile, 8 alpha then 8 colour bytes per block, for example 256 for
	 * 16x16; the alpha bytes go to decodeETCBlock unchanged.
	 */
	public static BufferedImage decodeAlpha(byte[] bytes, int width, int height)
	{
		int[] pixels = new int[width*height];
		int n = 0;
		
		for (int y=0; y<height; y+=8)
			for (int x=0; x<width; x+=8)
			{
				byte[] alpha = new byte[8];
				System.arraycopy(bytes, n, alpha, 0, 8);
				n += 8;
				byte[] temp = new byte[8];
				System.arraycopy(bytes, n, temp, 0, 8);
				int[] pix = decodeETCBlock(bytesToLong(temp),alpha);
				int pi = 0;
				for (int j=y; j<(y + 4); ++j)
				{
					for (int i=x; i<(x + 4); ++i)
						pixels[i + (j * width)] = pix[pi++];
				}
				n += 8;
				alpha = new byte[8];
				System.arraycopy(bytes, n, alpha, 0, 8);
				n += 8;
				temp = new byte[8];
				System.arraycopy(bytes, n, temp, 0, 8);
				pix = decodeETCBlock(bytesToLong(temp),alpha);
				pi = 0;
				for (int j=y; j<(y + 4); ++j)
				{
					for (int i=x+4; i<(x + 8); ++i)
						pixels[i + (j * width)] = pix[pi++];
				}
				n += 8;
				alpha = new byte[8];
				System.arraycopy(bytes, n, alpha, 0, 8);
				n += 8;
				temp = new byte[8];
				System.arraycopy(bytes, n, temp, 0, 8);
				pix = decodeETCBlock(bytesToLong(temp),alpha);
				pi = 0;
				for (int j=y+4; j<(y + 8); ++j)
				{
					for (int i=x; i<(x + 4); ++i)
						pixels[i + (j * width)] = pix[pi++];
				}
				n += 8;
				alpha = new byte[8];
				System.arraycopy(bytes, n, alpha, 0, 8);
				n += 8;
				temp = new byte[8];
				System.arraycopy(bytes, n, temp, 0, 8);
				pix = decodeETCBlock(bytesToLong(temp),alpha);
				pi = 0;
				for (int j=y+4; j<(y + 8); ++j)
				{
					for (int i=x+4; i<(x + 8); ++i)
						pixels[i + (j * width)] = pix[pi++];
				}
				n += 8;
			}
		BufferedImage image=new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		int[] newPixels = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
		System.arraycopy(pixels, 0, newPixels, 0, newPixels.length);

		
		
		return image;
	}
	
	
	
	/**
	 * Builds the long from bytes[7] down to bytes[0], so bytes[0] ends in the lowest 8 bits; the &
	 * 0xFF stops a negative byte from sign-extending into higher bits.
	 */
	private static long bytesToLong(byte[] bytes)
	{
		long result = 0;
		for (int i = 7; i >= 0; i--)
		{
			result <<= 8;
			result |= (bytes[i] & 0xFF);
		}
		return result;
	}
	
	
	/**
	 * Turns one 64-bit block into 16 ARGB pixels indexed row*4+column. When alpha is given, its 8
	 * bytes supply a 4-bit alpha per pixel; otherwise every pixel gets 255.
	 */
	private static int[] decodeETCBlock(long block, byte[] alpha)
	{
		boolean hasAlpha = (alpha!=null);
		int[][] aChannel = new int[4][4];
		if (hasAlpha)
		{
			int ai = 0;
			// The h++ inside the body makes h take 0 and 2, so each byte fills rows h and h+1 of
			// column w, low nibble first, as encodeA packed it. Multiplying by 17 widens a nibble,
			// so 15 becomes 255 and 8 becomes 136.
			for (int w=0; w<4; w++)
				for (int h=0; h<4; h++)
				{
					aChannel[w][h++] = (alpha[ai] & 0xf)*17;
					aChannel[w][h] = ((alpha[ai++] & 0xf0) >> 4)*17;
				}
		}
		
		
		
		// Each row holds four offsets that are added to all three channels of a base colour; a
		// 3-bit table number picks the row for each half.
		int codeWord[][] = {{-8, -2, 2, 8},
							{-17, -5, 5, 17},
							{-29, -9, 9, 29},
							{-42, -13, 13, 42},
							{-60, -18, 18, 60},
							{-80, -24, 24, 80},
							{-106, -33, 33, 106},
							{-183, -47, 47, 183}};
		
		
		// When bit 32 is set the block splits into top and bottom halves, and when it is clear
		// into left and right; bit 33 picks differential over individual base colours.
		boolean flipbit = extendBits(block, 32, 1) == 1;
		boolean diffbit = extendBits(block, 33, 1) == 1;
		
		// extendBits in mode 2 returns three bits, so these are table numbers 0..7 taken from
		// bits 37-39 and 34-36.
		int codeWord1 = extendBits(block, 37, 2);
		int codeWord2 = extendBits(block, 34, 2);
		int r1, r2;
		int g1, g2;
		int b1, b2;
		
		if (!diffbit)
		{
			// In individual mode each half stores 4-bit colours, which mode 4 widens, so 0xA
			// becomes 0xAA.
			r1 = (extendBits(block, 60, 4));
			r2 = (extendBits(block, 56, 4));
			g1 = (extendBits(block, 52, 4));
			g2 = (extendBits(block, 48, 4));
			b1 = (extendBits(block, 44, 4));
			b2 = (extendBits(block, 40, 4));
		}
		else
		{
			r1 = extendBits(block, 59, 5);
			g1 = extendBits(block, 51, 5);
			b1 = extendBits(block, 43, 5);
			
			// Mode 6 gives the raw 5-bit base and mode 3 a signed delta of -4..3, and they are
			// added before widening. For example, base 10 with delta -3 gives 7, and 7<<3 | 7>>2 =
			// 57.
			r2 = extendBits(block, 59, 6) + extendBits(block, 56, 3);
			g2 = extendBits(block, 51, 6) + extendBits(block, 48, 3);
			b2 = extendBits(block, 43, 6) + extendBits(block, 40, 3);

			r2 = (r2 << 3) | (r2 >> 2);
			g2 = (g2 << 3) | (g2 >> 2);
			b2 = (b2 << 3) | (b2 >> 2);
		}
		
		int[] difc = new int[16];
		int cw = 0;
		for (int w=0; w<4; w++)
			for (int h=0; h<4; h++)
			{
				// Pixel k's index takes its low bit from bit k and its high bit from bit k+16. k
				// runs down each column, but difc is row-major, so k=1 fills difc[4].
				switch (extendBits(block, cw, 1) | (extendBits(block, cw+16, 1) << 1))
				{
					// Indices 0, 1, 2 and 3 map to table positions 2, 3, 1 and 0: small positive,
					// large positive, small negative and large negative; with table 0, index 1
					// adds 8.
					case 0: difc[w + (h * 4)] = 2;
							break;
					case 1: difc[w + (h * 4)] = 3;
							break;
					case 2: difc[w + (h * 4)] = 1;
							break;
					case 3: difc[w + (h * 4)] = 0;
				}
				cw++;
			}
		
		int[] pixels = new int[16];
		
		cw = 0;
		if (flipbit)
		{
			for (int h=0; h<4; h++)
			{
				for (int w=0; w<4; w++)
				{
					if (h<2)
					{
						int dif = codeWord[codeWord1][difc[h * 4 + w]];
						int alphaValue = (hasAlpha) ? aChannel[w][h] : 255;
						// With r1=250 and an offset of 8 the red channel clamps to 255; the
						// channels pack as A<<24 | R<<16 | G<<8 | B.
						pixels[h * 4 + w] =  (alphaValue << 24) | (clamp(((r1 + dif))) << 16) | (clamp(((g1 + dif))) << 8) | clamp(((b1 + dif)));
					}
					else
					{
						int dif = codeWord[codeWord2][difc[h * 4 + w]];
						int alphaValue = (hasAlpha) ? aChannel[w][h] : 255;
						pixels[h * 4 + w] =  (alphaValue << 24) | (clamp((r2 + dif)) << 16) | (clamp((g2 + dif)) << 8) | clamp((b2 + dif));
					}
					cw++;
				}
			}
		}
		else
		{
			// Without the flip bit, columns 0-1 use the first base colour and table, and columns
			// 2-3 use the second.
			for (int h=0; h<4; h++)
				for (int w=0; w<2; w++)
				{
					int dif = codeWord[codeWord1][difc[h * 4 + w]];
					int alphaValue = (hasAlpha) ? aChannel[w][h] : 255;
					pixels[h * 4 + w] =  (alphaValue << 24) | (clamp((r1 + dif)) << 16) | (clamp((g1 + dif)) << 8) | clamp((b1 + dif));
					cw++;
				}
			
			for (int h=0; h<4; h++)
				for (int w=2; w<4; w++)
				{
					int dif = codeWord[codeWord2][difc[h * 4 + w]];
					int alphaValue = (hasAlpha) ? aChannel[w][h] : 255;
					pixels[h * 4 + w] =  (alphaValue << 24) | (clamp((r2 + dif)) << 16) | (clamp((g2 + dif)) << 8) | clamp((b2 + dif));
					cw++;
				}
		}
		
		return pixels;
	}
	
	/**
	 * Keeps a channel in 0..255 so its shift cannot spill into a neighbouring channel.
	 */
	private static int clamp(int n)
	{
		if (n>255) n = 255;
		if (n<0) n = 0;
		return n;
	}
	
	/**
	 * mode names a decode rather than a strict width. Mode 2 reads three bits, and mode 3
	 * reads three bits as two's complement (-4..3). Mode 4 widens a nibble to 8 bits. Mode 5
	 * widens five bits to 8 by copying the top three into the low bits (31 becomes 255, 16 becomes
	 * 132). Mode 6 returns five raw bits, and any other mode gives 0.
	 */
	private static int extendBits(long value, int shift, int mode)
	{
		switch (mode)
		{
			case 1: return (int)((value >> shift) & 1);
			case 2: return (int)((value >> shift) & 7);
			case 3: final int[] complement = {0, 1, 2, 3, -4, -3, -2, -1};
					return complement[(int)((value >> shift) & 7)];
			case 4: {int num = (int)((value >> shift) & 0xf);
					return (num<<4) | num;}
			case 5: {int num = (int)((value >> shift) & 0x1f);
						return (num<<3) | (num>>2);}
			case 6: {int num = (int)((value >> shift) & 0x1f);
					return (num) & 0x1f;}
			default: return 0;
		}
	}

}
