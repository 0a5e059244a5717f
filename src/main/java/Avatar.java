import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An Avatar is drawn from seven overlaid image layers, each chosen by one digit
 * of its code. The code string is the seven digit characters followed by a tail
 * and a single check character.
 */
public class Avatar {
	
	public String code = "";

	/**
	 * The part of the code between the seven digits and the check character.
	 */
	public String tail = "";
	
	/**
	 * The seven layer digits; the current index is the layer being edited.
	 */
	private CyclicList digits;

	/**
	 * Bits needed to pack each digit, derived from the radices.
	 */
	private static byte[] bitCounts;

	private static int packedLength;

	private static Image shadow;

	/**
	 * Image layers drawn at standard positions.
	 */
	private Image[] frames;

	private char checkChar;

	/**
	 * Number of choices for each layer digit.
	 */
	public static final int[] radices = { 12, 13, 11, 5, 15, 25, 27 };

	/**
	 * Drawing offsets (x, y) for each layer.
	 */
	private static final int[] offsets = { 0, 0, 27, 20, 20, 5,
			15, 34, 0, 0, 4, 27, 0, 0 };

	/** Definition of states for calls to {@link #setCursor(int)} */
	public static int STEP_UP = 1, STEP_DOWN = 2, STEP_NONE = 0, STEP_FIRST = 3,
		STEP_LAST = 4, STEP_MID = 5, STEP_END = 6;

	/**
	 * Default constructor creates an avatar with all digits zero.
	 */
	public Avatar() {
		// Computed once and shared by all avatars. Each digit gets the smallest b with 2^b >=
		// radix, giving 4,4,4,3,4,5,5 = 29 bits. packedLength is ceil(29/6) = 5 six-bit
		// characters.
		if (bitCounts == null) {
			bitCounts = new byte[radices.length];
			int totalBits = 0;
			for (int i = 0; i < radices.length; i++) {
				int r = 1;
				bitCounts[i] = 0;
				while (r < radices[i]) {
					r *= 2;
					bitCounts[i]++;
				}
				totalBits += bitCounts[i];
			}
			packedLength = totalBits / 6;
			if (totalBits % 6 != 0)
				packedLength++;
		}
		frames = new Image[7];
		digits = new CyclicList();
		// All seven layers start at digit 0.
		for (int i = 0; i < frames.length; i++)
			digits.add(new Integer(0));
		if (shadow == null)
			shadow = AppState.loadImage("/shadow.png");
	}

	public Avatar(String code) {
		this();
		parse(code);
	}

	public void resetCursor() {
		digits.setIndex(4);
	}

	/**
	 * Only layers 0 and 4 are set, from characters 0 and 4; the cursor ends on layer 4.
	 */
	public void setDigits(String code) {
		int tens = charIndex(code.charAt(0));
		int units = charIndex(code.charAt(4));
		digits.setIndex(0);
		setDigit(tens);
		digits.setIndex(4);
		setDigit(units);
	}

	public void parse(String code) {
		String avatarCode = code;
		try {
			// The code needs at least eight characters: seven digits, a tail that may be empty,
			// and the check character.
			tail = code.substring(7, code.length() - 1); 
			checkChar = code.charAt(code.length() - 1);
			code = code.substring(0, 7);
			for (int i = 0; i < code.length(); i++) {
				char c = code.charAt(i);
				int digit = charIndex(c);

				// A digit outside its radix shows and keeps that layer's digit 0.
				if ((digit >= 0) && (digit < radices[i])) {
					frames[i] = AppState.loadImage('/' + Integer.toString(i) + '_'
						+ code.charAt(i) + ".png");
					// Removing and then inserting at i replaces the digit in place.
					digits.removeAt(i);
					digits.insert(new Integer(digit), i);
				} else {
					frames[i] = AppState.loadImage('/' + Integer.toString(i) + '_' + 0
						+ ".png");
					digits.removeAt(i);
					digits.insert(new Integer(0), i);

				}
			}
		} catch (NumberFormatException e) {
		}
		digits.setIndex(4);
		// code keeps the string as passed; toString() reflects later edits.
		this.code = avatarCode;
	}

	public void paintAt(Graphics g, int x, int y) {
		// y is the bottom edge. Layer 0 is left to paintBackground, and the shadow is centred
		// under layer 1. Layer i is drawn offsets[2i] right of x and offsets[2i+1] above y.
		g.drawImage(shadow, x + offsets[2] + frames[1].getWidth() / 2, y, Graphics.BOTTOM | Graphics.HCENTER);
		for (int i = 1; i < frames.length; i++) {
			int dx = offsets[2 * i];
			int dy = offsets[2 * i + 1];
			g.drawImage(frames[i], x + dx, y - dy, Graphics.LEFT
					| Graphics.BOTTOM);
		}
	}

	public void paintBackground(Graphics g) {
		Image bg = frames[0];
		int[] pix = new int[1];
		// The top-left pixel of layer 0 fills the whole screen, so the area outside the
		// bottom-left anchored image matches it.
		bg.getRGB(pix, 0, 1, 0, 0, 1, 1);
		g.setColor((pix[0] >> 16) & 255, (pix[0] >> 8) & 255, pix[0] & 255);
		g.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight);
		g.drawImage(bg, 0, AppState.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
	}

	public String toString() {
		String o = "";
		for (int i = 0; i < 7; i++) {
			int z = ((Integer) digits.get(i)).intValue();
			o += digitChar(z);
		}
		o = o + tail +checkChar;
		return o;
	}

	/**
	 * This method moves the digit cursor to position 4, and returns
	 * false if it was already there.
	 * 
	 * @return true if the cursor moved, false if it was already at position 4.
	 */
	public boolean moveToEnd() {
		if (digits.getIndex() == 4)
			return false;
		digits.setIndex(4);
		return true;
	}

	public boolean moveToStart() {
		if (digits.getIndex() == 0)
			return false;
		digits.setIndex(0);
		return true;
	}

	/**
	 * This method increments the current digit, relegating the modulo
	 * division to {@link #setDigit(int)}.
	 */
	public void increment() {
		int i = ((Integer) digits.current()).intValue();
		i++;
		setDigit(i);
	}

	public void decrement() {
		int i = ((Integer) digits.current()).intValue();
		i--;
		setDigit(i);
	}

	public void setDigit(int r) {
		int index = digits.getIndex();
		int base;
		try {
			base = radices[index];
		} catch (NumberFormatException e) {
			return;
		}
		// The digit wraps in both directions. With radix 12, -1 becomes 11 and 12 becomes 0.
		int rr = r % base;
		if (rr < 0)
			rr += base;
		// The index is saved because removeCurrent may move it; it is restored after the insert.
		int i = digits.getIndex();
		digits.removeCurrent();
		digits.insert(new Integer(rr), index);
		digits.setIndex(i);
		frames[index] = AppState.loadImage('/' + Integer.toString(index) + '_' + digitChar(rr) + ".png");
	}

	// -------------------------------------------------------

	public char getCheckChar() {
		return checkChar;
	}

	public static char digitChar(int i) {
		return AppState.hexChars[i];
	}

	public static int charIndex(char c) {
		for (int i = 0; i < AppState.hexChars.length; i++)
			if (AppState.hexChars[i] == c)
				return i;
		return -1;
	}

	// ---------------------------------------------------------

	/**
	 *
	 * @param cursor
	 *            a <tt>Avatar.STEP_*</tt> value.
	 */
	public void setCursor(int cursor) {
		// STEP_* values are used directly as layer indices, so STEP_MID selects layer 5.
		digits.setIndex(cursor);
	}

	public int getCursor() {
		return digits.getIndex();
	}

	/**
	 * The first packedLength characters unpack to seven digits, and the last character is kept as
	 * it is. bitCounts is set only once an Avatar has been constructed.
	 */
	public static String rebuildCode(String code) {
		String part1 = code.substring(0, packedLength);
		String part2 = AppState.unescapeSpecial(code.substring(packedLength, code.length() - 1)); 
		char check = code.charAt(code.length() - 1);
		return AppState.decode(part1, null, bitCounts) + part2 + check;
	}

	public static String exportCode(Avatar avatar) {
		String avatarCode = avatar.toString().substring(0, 7);
		String part2 = AppState.escapeSpecial(avatar.tail);
		// The result carries no check character.
		return AppState.encode(avatarCode, null, bitCounts) + part2;
	}

	public int getFrameWidth() {
		// Sizes come from the last layer, or 0 when it is not loaded.
		return (frames[frames.length - 1] != null) ? frames[frames.length - 1]
				.getWidth() : 0;
	}

	public int getFrameHeight() {
		return (frames[frames.length - 1] != null) ? frames[frames.length - 1]
				.getHeight() : 0;
	}
}
