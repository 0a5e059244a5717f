/*
 * Draws a speech-bubble frame and, inside it, text laid out by a TextWidget, rendered into an
 * off-screen image and shown from a vertical scroll offset. setText must run before paint, because
 * it creates the image that paint draws from. With a canvas, a timer task ticking every 50 ms
 * scrolls long text down one pixel at a time, holds at each end, then jumps back to the top and
 * repaints. Without a canvas, callers scroll with scrollBy and scrollBack, and paint draws arrow
 * markers instead.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/// This class represents a text message buffer that can be modified.
public class TextBuffer
{
	/**
	 * True when the text is taller than the box, so it is drawn from textImage at scrollOffset and
	 * can scroll; only setText sets it.
	 */
	private boolean hasContent;
	private TextWidget bubbleBody;
	private boolean visible;
	private static Image topImage;
	private static Image bottomImage;
	public int offsetY;
	public int offsetX;
	public int right;
	public int bottom;
	public int width;
	public int height;
	/**
	 * Top row of textImage shown in the box, kept between 4 (the top position) and the text height
	 * minus AppState.lineHeight.
	 */
	private int scrollOffset;
	private String text;
	private Canvas canvas;
	private boolean hasCanvas;
	private Timer timer;
	private TimerTask animTask;
	/**
	 * Static, so one image serves every instance; each setText replaces it.
	 */
	private static Image textImage;
	
	public TextBuffer(final Canvas canvas) {
		this.offsetX = 20;
		this.offsetY = 20;
		this.right = 80;
		this.bottom = 65;
		this.width = this.right - this.offsetX;
		this.height = this.bottom - this.offsetY;
		this.text = "";
		this.timer = null;
		// Auto-scroll state machine: scrollTicks counts the hold at the bottom and pauseTicks the
		// hold at the top, with -1 meaning not holding. Each hold lasts about 41 ticks, roughly
		// two seconds.
		this.animTask = new TimerTask() {
			public int scrollTicks;
			public int pauseTicks;
			private final TextBuffer owner;
			
			{
				this.owner = TextBuffer.this;
				this.scrollTicks = -1;
				this.pauseTicks = -1;
			}
			
			public void run() {
				if (this.owner.isShown(owner) && this.owner.getCanvas(owner) != null && this.owner.hasContent(owner)) {
					// Bottom hold is over: jump back to the top and start the top hold.
					if (this.scrollTicks > 40) {
						this.owner.resetScroll();
						this.owner.getCanvas(owner).repaint();
						this.scrollTicks = -1;
						this.pauseTicks = 0;
					}
					if (this.scrollTicks >= 0) {
						++this.scrollTicks;
						return;
					}
					// Top hold is over: move the offset past 4 so the next tick scrolls instead of
					// starting another hold.
					if (this.pauseTicks > 40) {
						this.pauseTicks = -1;
						this.owner.incrementScroll(owner);
					}
					if (this.pauseTicks >= 0) {
						++this.pauseTicks;
						return;
					}
					if (this.owner.isScrollable()) {
						// Offset 4 means the text is at the top, so hold there first.
						if (this.owner.getScroll(owner) == 4) {
							this.pauseTicks = 0;
							return;
						}
						// Returns true on reaching the last position, which starts the bottom
						// hold.
						if (this.owner.scrollBy(true, 1)) {
							this.scrollTicks = 0;
						}
						this.owner.getCanvas(owner).repaint();
					}
				}
			}
		};
		this.canvas = canvas;
		this.hasCanvas = (this.canvas != null);
		// Bubble images are loaded once and shared; loadImage gives null if the resource is
		// missing.
		if (TextBuffer.topImage == null) {
			TextBuffer.topImage = AppState.loadImage("/bubble_top.png");
		}
		if (TextBuffer.bottomImage == null) {
			TextBuffer.bottomImage = AppState.loadImage("/bubble_bottom.png");
		}
		// Replaces the 60x45 box computed above with a size derived from the screen, 187 by 94 on
		// the default 208x208 screen.
		this.width = AppState.textWidth;
		this.height = AppState.lineHeight;
		(this.bubbleBody = new TextWidget(AppState.fontPath)).setHorizontalAlign(0);
		this.bubbleBody.x = this.offsetX;
		this.scrollOffset = 4;
		// Only a buffer tied to a canvas gets the timer, since the task has to repaint something.
		if (this.hasCanvas) {
			try {
				(this.timer = new Timer()).schedule(this.animTask, 50L, 50L);
			}
			catch (IllegalStateException ex) {}
		}
	}

	public synchronized void show() {
		this.visible = this.hasCanvas; 
	}

	public synchronized void hide() {
		this.visible = false; 
	}

	public void paint(final Graphics graphics) {
		final int n = 0;
		
		//draw bottom of bubble.
		graphics.drawImage(TextBuffer.bottomImage, n, AppState.bodyHeight, 20);

		//fill the bubble body upwards with the top image.
		for (int i = AppState.bodyHeight; i > TextBuffer.topImage.getHeight(); i -= 10) {
			// Anchor 36 is BOTTOM|LEFT, so each copy ends at i and they stack upward in 10-pixel
			// steps; the copy drawn next at y 0 with TOP|LEFT covers the rest.
			graphics.drawImage(TextBuffer.topImage, n, i, 36);
		}
		
		//draw top of bubble.
		graphics.drawImage(TextBuffer.topImage, n, 0, 20);
		// Re-renders the whole text into textImage on every paint; textImage is null until setText
		// has run.
		this.paintBackground(TextBuffer.textImage.getGraphics());
		
		if (this.hasContent) {
			// Copies only the visible rows starting at scrollOffset, no taller than the box or
			// than the rows left in the image.
			graphics.drawRegion(TextBuffer.textImage, 0, this.scrollOffset, TextBuffer.textImage.getWidth(), Math.min(this.height, TextBuffer.textImage.getHeight() - this.scrollOffset), 0, this.offsetX, this.offsetY + 4, 0);
		}
		else {
			graphics.drawImage(TextBuffer.textImage, this.offsetX, this.offsetY + 4, 20);
		}
		// Without a canvas the text is scrolled by hand, so an arrow marks hidden text above. On a
		// 208x208 screen it spans x 195 to 205 at y 27, with its tip at (200, 17), gray with a
		// black inset.
		if (this.hasContent && this.scrollOffset > 4 && !this.hasCanvas) {
			int leftedge = AppState.screenWidth - 2*AppState.scaleWidth(5) - 3;
			int y1 = AppState.topMargin + AppState.scaleHeight(20);
			int rightedge = AppState.screenWidth - 3;
			int y2 = AppState.topMargin + AppState.scaleHeight(20);
			int tipx = AppState.screenWidth - AppState.scaleWidth(5) - 3;
			int tipy =  AppState.topMargin + AppState.scaleHeight(20) - 2*AppState.scaleWidth(5);
			graphics.setColor(120,120,120);
			graphics.fillTriangle(leftedge,y1,rightedge,y2,tipx,tipy);
			graphics.setColor(0);
			graphics.fillTriangle(leftedge+2,y1-1,rightedge-2,y2-1,tipx,tipy+3);
		}
		// Marks text below the view in the same way, at y 91 with its tip at 101 on the default
		// screen.
		if (this.hasContent && this.scrollOffset < this.bubbleBody.getHeight() - AppState.lineHeight && !this.hasCanvas) {
			int leftedge = AppState.screenWidth - 2*AppState.scaleWidth(5) - 3;
			int y1 = AppState.topMargin + AppState.lineHeight-AppState.scaleHeight(10);
			int rightedge = AppState.screenWidth - 3;
			int y2 = AppState.topMargin + AppState.lineHeight-AppState.scaleHeight(10);
			int tipx = AppState.screenWidth - AppState.scaleWidth(5) - 3;
			int tipy =  AppState.topMargin + AppState.lineHeight-AppState.scaleHeight(10) + 2*AppState.scaleWidth(5);
			graphics.setColor(120,120,120);
			graphics.fillTriangle(leftedge,y1,rightedge,y2,tipx,tipy);
			graphics.setColor(0);
			graphics.fillTriangle(leftedge+2,y1+1,rightedge-2,y2+1,tipx,tipy-3);
		}
	}

	private void paintBackground(final Graphics graphics) {
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
		this.bubbleBody.draw(graphics);
	}

	public void setPosition(final int offsetX, final int offsety) {
		this.offsetX = offsetX;
		this.right = offsetX + this.width;
		this.offsetY = offsety;
		this.bottom = offsety + this.height;
		this.bubbleBody.setPosition(offsetX, offsety);
	}

	/**
	 * Moves toward the top by amount, stopping at 4; does nothing for text that fits.
	 */
	public void scrollBack(final int amount) {
		if (!this.hasContent) {
			return;
		}
		if (this.scrollOffset - amount >= 4) {
			this.scrollOffset -= amount;
		}
		else {
			this.scrollOffset = 4;
		}
	}

	/**
	 * Moves down by increment and clamps at the text height minus AppState.lineHeight. For
	 * example, a height of 200 gives a limit of 106, so 105 plus 1 lands on 106. Returns true only
	 * when b is set and the limit is reached.
	 */
	public boolean scrollBy(final boolean b, final int increment) {
		if (!this.hasContent) {
			return false;
		}
		this.scrollOffset += increment;
		if (this.scrollOffset >= this.bubbleBody.getHeight() - AppState.lineHeight) {
			if (b) {
				this.scrollOffset = this.bubbleBody.getHeight() - AppState.lineHeight;
				return true;
			}
			this.scrollOffset = this.bubbleBody.getHeight() - AppState.lineHeight;
		}
		return false;
	}

	public void resetScroll() {
		this.scrollOffset = 4;
	}

	public void setText(final String text) {
		this.text = text;
		this.bubbleBody.setText(text);
		// A new text starts at the top. Text that fits gets a box-sized image and cannot scroll.
		// Longer text gets an image as tall as the text and sets hasContent.
		this.resetScroll();
		if (this.bubbleBody.getHeight() <= this.height) {
			this.bubbleBody.setVerticalAlign(2);
			TextBuffer.textImage = Image.createImage(this.width, this.height);
			this.hasContent = false;
		}
		else {
			this.bubbleBody.setVerticalAlign(16);
			TextBuffer.textImage = Image.createImage(this.width, this.bubbleBody.getHeight());
			this.hasContent = true;
		}
	}

	public String getText() {
		return this.text;
	}

	/**
	 * The widget always gets the new size, but the edges change only when the size changed.
	 * textImage keeps its old size until the next setText.
	 */
	public void setSize(final int width, final int height) {
		this.bubbleBody.setSize(width, height);
		if (width != this.width || height != this.height) {
			this.width = width;
			this.height = height;
			this.right = this.offsetX + this.width;
			this.bottom = this.offsetY + this.height;
		}
	}

	public boolean isScrollable() {
		return this.hasContent;
	}

	public int getScrollStep() {
		return this.bubbleBody.getLineStep();
	}
	
	/**
	 * Static accessors read by the auto-scroll task; incrementScroll returns the offset before
	 * adding 1.
	 */
	public static boolean isShown( TextBuffer b){
		return b.visible; 
	}
	public static Canvas getCanvas(TextBuffer b){
		return b.canvas;
	}
	
	public static boolean hasContent(TextBuffer b ){
		return b.hasContent;
	}
	
	public static int incrementScroll(TextBuffer b ){
		return b.scrollOffset++;
	}
	
	public static int getScroll(TextBuffer b){
		return b.scrollOffset;
	}
}
