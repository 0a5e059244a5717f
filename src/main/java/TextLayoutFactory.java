/*
 * Loads a bitmap font resource on first use and turns strings into LineLayout runs of glyph
 * indexes. getInstance keeps one factory per resource path. The first createRun reads the file: an
 * ignored boolean, a UTF string listing the supported characters, one width byte per character,
 * then the glyph strip image. Glyph offsets into the strip are running sums of the widths, and
 * every LineLayout receives the shared image and tables.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/// Bitmap font loaded once per resource file and cached by its path.
/// Characters share the image height and each has its own width.
public class TextLayoutFactory
{
	private static Hashtable cache;
	private String resourcePath;
	private Image image;
	/**
	 * Left edge of each glyph in the strip; widths 3, 5 and 4 give offsets 0, 3 and 8.
	 */
	private short[] charOffsets;
	private byte[] charWidths;
	private String charset;
	/**
	 * Index of the space character in charset, or -1 if it has none.
	 */
	private int spaceIndex;
	private int imageHeight;

    private TextLayoutFactory(final String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public LineLayout createRun(final String text) {
        // Loading happens once. On failure image stays null and the next call tries again, because
        // resourcePath is cleared only after a successful load.
        if (this.image == null) {
            InputStream resourceAsStream = null;
            try {
                resourceAsStream = this.getClass().getResourceAsStream(this.resourcePath);
                if (resourceAsStream == null) {
                    return null;
                }
                final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
                dataInputStream.readBoolean();
                this.charset = dataInputStream.readUTF();
                this.spaceIndex = this.charset.indexOf(32);
                final int length = this.charset.length();
                this.charWidths = new byte[length];
                this.charOffsets = new short[length];
                short n = 0;
                int i = 0;
                while (i < length) {
                    final byte byte1 = dataInputStream.readByte();
                    this.charWidths[i] = byte1;
                    this.charOffsets[i] = n;
                    final short n2 = (short)(n + byte1);
                    ++i;
                    n = n2;
                }
                // The image is read from the rest of the same stream, right after the width bytes.
                this.image = Image.createImage(resourceAsStream);
                this.imageHeight = this.image.getHeight();
                this.resourcePath = null;
            }
            catch (IOException ex) {
                return null;
            }
            finally {
                if (resourceAsStream != null) {
                    try {
                        resourceAsStream.close();
                    }
                    catch (IOException ex2) {}
                }
            }
        }
        int length2;
        if (text != null) {
            length2 = text.length();
        }
        else {
            length2 = 0;
        }
        // A null text gives an empty run. Each newline becomes -2, and any character missing from
        // charset becomes -1 from indexOf.
        final int[] array = new int[length2];
        for (int j = array.length - 1; j >= 0; --j) {
            final char char1 = text.charAt(j);
            if (char1 == '\n') {
                array[j] = -2;
            }
            else {
                array[j] = this.charset.indexOf(char1);
            }
        }
        return new LineLayout(this.image, array, this.charOffsets, this.charWidths, this.imageHeight, this.spaceIndex, 1);
    }
	
	public static TextLayoutFactory getInstance(final String s) {
		TextLayoutFactory textLayoutFactory;
		// Hashtable rejects a null key, so s must not be null.
		if ((textLayoutFactory = (TextLayoutFactory)TextLayoutFactory.cache.get(s)) == null) {
			textLayoutFactory = new TextLayoutFactory(s);
			TextLayoutFactory.cache.put(s, textLayoutFactory);
		}
		return textLayoutFactory;
	}

	static {
		TextLayoutFactory.cache = new Hashtable();
	}
}
