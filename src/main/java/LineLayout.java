import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * LineLayout lays out a series of pre-measured image chunks into lines.
 */
public class LineLayout {

	private final Image image;
	private final short[] xOffsets;
	/**
	 * Chunk widths must fit in a byte, and the wrap encoding -10 - w needs w <= 118.
	 */
	private final byte[] widths;
	private final int lineHeight;
	private int spacing;
	private final int breakValue;
	private int totalHeight;
	private int maxWidth;
	private int lineCount;
	private short[] lineWidths;
	private final int[] kinds;
	private int align; 

	/**
	 * Creates a new LineLayout object.
	 * 
	 * @param image
	 *          the image holding all chunks
	 * @param index
	 *          chunk index of each item, -1 for blank and -2 for a line break
	 * @param offsets
	 *          x offset of each chunk in the image
	 * @param widths
	 *          width of each chunk
	 * @param lineHeight
	 *          height of one line
	 * @param breakValue
	 *          chunk index at which lines may be broken
	 * @param spacing
	 *          extra space between lines
	 */
	public LineLayout(Image image, int[] index, short[] offsets,
		byte[] widths, int lineHeight, int breakValue,int spacing) {
		// In widths, 0 marks a blank (skipped when painting) and -2 a forced break. layout adds -3
		// for a consumed break item and -10 - w for an item that ends a wrapped line.
		this.image = image;
		this.kinds = index;
		this.breakValue = breakValue;
		// Room for 20 lines, grown by 10 as needed.
		this.lineWidths = new short[20];
		this.spacing = spacing;

		this.xOffsets = new short[index.length];
		this.widths = new byte[index.length];

		short lineWidth = 0;
		int max = 0;
		short lineNumber = 0;
		for (int i = 0; i < index.length; i++) {
			int a = index[i];

			if (a != -1)
				if (a != -2) {
					xOffsets[i] = offsets[a];
					int z = widths[a];
					this.widths[i] = (byte) z;
					lineWidth += z;
				} else {
					if (lineWidth > max)
						max = lineWidth;
					lineWidths[lineNumber] = lineWidth;
					lineWidth = 0;
					this.widths[i] = -2;
					lineNumber++;
					if (lineNumber >= lineWidths.length)
						lineWidths = growArray(lineWidths,
							(byte) 10);
				}
		}
		lineWidths[lineNumber] = lineWidth;
		if (lineWidth > max)
			max = lineWidth;

		lineCount = lineNumber + 1;
		// Spacing falls only between lines. Three lines of height 12 with spacing 2 give 3*14-2 =
		// 40.
		totalHeight = lineCount * (lineHeight + spacing) - spacing;
		maxWidth = max;
		this.lineHeight = lineHeight;
	}

	/**
	 * This method will paint the lines of the image.
	 * 
	 * @param left
	 *          The left position to start painting from
	 * @param top
	 *          The top position to start painting from
	 * @param g
	 *          The graphics onto which the image is painted.
	 */
	public void paintLines(int left, int top, Graphics g) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int right = cx + cw;
		// start is the anchor: the left edge, the centre or the right edge, depending on align.
		// Each line's left is derived from it and that line's width.
		int start = left;
		boolean alignRight = (align == Graphics.RIGHT);
		boolean alignCentre = (align == Graphics.HCENTER); 
		if (alignCentre)
			left -= lineWidths[0] / 2;
		else
			if (alignRight)
				left -= lineWidths[0];

		int lineCount = 0;
		boolean clipped = false;

		for (int i = 0; i < xOffsets.length; i++) {
			byte w = widths[i];
			if (w == 0)
				continue;
			if ((w >= 0)
				&& (!clipped)) {
				// Items past the clip's right edge are skipped, but line ends are still counted.
				if (left >= right)
					continue;
			} else if ((!clipped)
				&& (w != -3)
				&& (w != -2)) {
				// Item followed by a forced line-break, width stored as -10 - width
				clipped = true;
				// The item ending a wrapped line is drawn with its decoded width: -17 gives 7. The
				// next item then starts a new line and is drawn there.
				w = (byte) (-w - 10);
			} else {
				lineCount++; // control character

				if (alignCentre)
					left = start - lineWidths[lineCount] / 2;
				else
					if (alignRight)
						left = start - lineWidths[lineCount];
					else
						left = start;

				top += lineHeight + this.spacing;
				// Break entries (-2, -3) only advance the line and are not drawn.
				if (!clipped)
					continue;
				clipped = false;
			}

			// Only this chunk's part of the shared image is shown. The image is shifted left by
			// the chunk's offset, and the original clip is restored afterwards.
			g.clipRect(left, top, w, lineHeight);
			int x = left - xOffsets[i];
			g.drawImage(image, x, top, Graphics.TOP | Graphics.LEFT);
			left += w;
			g.setClip(cx, cy, cw, ch);
		}
	}

	/**
	 * Gets the maximum width of layout
	 * 
	 * @return an integer
	 */
	public int getMaxWidth() {
		return maxWidth;
	}

	/**
	 * Get total height of layout, including white on top and bottom.
	 * 
	 * @return an integer
	 */
	public int getTotalHeight() {
		return totalHeight;
	}

	/**
	 * This method lays out the lines, breaking them where they exceed the
	 * allowed width.
	 * 
	 * @param maxLineWidth
	 *          the maximum width of the first line
	 * @param bCutLinesRight
	 *          the maximum width of the following lines
	 * @param spacing
	 *          extra space between lines
	 * @param align
	 *          the horizontal alignment used when painting
	 */
	public void layout(int maxLineWidth, int bCutLinesRight,
		int spacing, int align) {
		// The first item is checked against maxLineWidth, later items against bCutLinesRight. This
		// call rewrites widths with the break encodings.
		this.align = align;
		this.spacing = spacing;
		int lineNumber = 0;
		short lineWidth = 0;
		short max = 0;

		int breakIndex = -1;
		int breakPos = 0; 
		int firstWordInLine = 0;

		for (int i = 0; i < widths.length; i++) {
			byte wordWidth = widths[i];

			if (wordWidth == -2) {
				lineWidths[lineNumber] = (short) lineWidth;
				if (lineWidth > max)
					max = (short) lineWidth;
				firstWordInLine = i + 1;
				lineNumber++;
				if (lineNumber >= lineWidths.length) {
					lineWidths = growArray(lineWidths, (byte) 10);
				}
				lineWidth = 0;

			} else {
				if (kinds[i] == breakValue) {
					breakIndex = i;
					breakPos = lineWidth;
				}

				lineWidth += wordWidth;
				// Line too wide: break at the last break item, or before this item. An item that
				// starts its line stays there, however wide.
				if (lineWidth > maxLineWidth && i > firstWordInLine) {
					// A break item at the very start of the line does not count. The line then
					// wraps before the current item, and the previous item is marked -10 - w.
					if (breakIndex <= firstWordInLine) {
						breakIndex = i - 1;
						breakPos = lineWidth - wordWidth;
						widths[breakIndex] = (byte)(-10 - widths[breakIndex]);
					} else {
						// The chosen break item is dropped from the width and marked -3. With
						// limit 50 and items 20, break 5, 30, the lines become 20 and 30 wide.
						lineWidth -= widths[breakIndex];
						widths[breakIndex] = -3;
					}
					firstWordInLine = breakIndex + 1;

					lineWidths[lineNumber] = (short) breakPos;
					if (breakPos > max)
						max = (short) breakPos;
					
					lineWidth = (short) (lineWidth - breakPos);
					lineNumber++;
					if (lineNumber >= lineWidths.length) {
						lineWidths = growArray(lineWidths, (byte)10);
					}
				}
				maxLineWidth = bCutLinesRight;
			}
		}

		lineWidths[lineNumber] = (short) lineWidth;
		if (lineWidth > max)
			max = (short) lineWidth;

		lineCount = lineNumber + 1;
		maxWidth = max;
		totalHeight = lineCount * (lineHeight + spacing) - spacing;
	}

	/**
	 * Gets the line height including spacing
	 * 
	 * @return an integer
	 */
	public int getLineStep() {
		return lineHeight + spacing;
	}

	/**
	 * Grow array of shorts by extra amount specified
	 * 
	 * @param array
	 *          the array to grow
	 * @param extraLength
	 *          number of elements to add
	 * 
	 * @return an array of short values
	 */
	private short[] growArray(short[] array, byte extraLength) {
		short[] z = new short[array.length + extraLength];
		System.arraycopy(array, 0, z, 0, array.length);
		return z;
	}

}
