/*
 * A text box of fixed size that lays out its text through a LineLayout from TextLayoutFactory.
 * Changing the text, the size or the vertical alignment lays the text out again, and right and
 * bottom are kept equal to x + width and y + height. The constructor's argument only selects the
 * factory, so the shown text starts empty. Calling setText("") there ensures a layout exists
 * before draw, getLineStep or getTextWidth run.
 */
import javax.microedition.lcdui.Graphics;

public class TextWidget
{
    private String text;

    private TextLayoutFactory layoutFactory;

    private LineLayout layout;

    private int horizontalAlign = -3;

    private int verticalAlign = Graphics.TOP;

    private int lineSpacing = 4;

    public int x = 20;

    public int y = 20;

    /**
     * The default box is 60 wide and 45 tall, with its corner at (20, 20).
     */
    public int right = 20 + 60;

    public int bottom = 20 + 45;

    public int width = right - x;

    public int height = bottom - y;

    public TextWidget(String text)
    {
        this.layoutFactory = TextLayoutFactory.getInstance(text);
        setText("");
    }

    public void setPosition(int newX, int newY)
    {
        this.x = newX;
        this.right = newX + this.width;
        this.y = newY;
        this.bottom = newY + this.height;
    }

    public void setHorizontalAlign(int align)
    {
        this.horizontalAlign = align;
    }

    /**
     * Sets the text and lays it out again.
     *
     * @param text
     */
    public void setText(String text)
    {
        this.text = text;

        this.layout = layoutFactory.createRun(this.text);

        // The widget width is passed as both width arguments of the layout.
        this.layout.layout(width, width, horizontalAlign, lineSpacing);

        this.bottom = y + height;
        this.right = x + width;
    }

    /**
     * @return the height of the laid out text, or -1 if there is no layout
     */
    public int getHeight()
    {
        if (layout == null)
        {
            return -1;
        }

        return layout.getTotalHeight();
    }

    public int getLineStep()
    {
        return layout.getLineStep();
    }

    public int getTextWidth()
    {
        return layout.getMaxWidth();
    }

    public void draw(Graphics g)
    {
        int heightPad = 0;
        int widthPad = 0;

        if (verticalAlign == Graphics.VCENTER)
        {
            // Vertical centring offsets the lines by half the difference between the box height
            // and the text height.
            heightPad += (height / 2) - (getHeight() / 2);
        }

        if (lineSpacing == Graphics.HCENTER)
        {
            widthPad += (width / 2);
        }

        // center horizontally
        widthPad = (width - getTextWidth()) / 2;

        g.setColor(255, 255, 255);
        // The white background covers the full width and only the text height, starting at the
        // graphics origin.
        g.fillRect(0, 0, width, getHeight());

        layout.paintLines(widthPad, heightPad, g);
    }

    /**
     * Resizes the widget and lays the text out again.
     *
     * @param newWidth
     * @param newHeight
     */
    public void setSize(int newWidth, int newHeight)
    {
        this.width = newWidth;
        this.height = newHeight;
        this.right = x + this.width;
        this.bottom = y + this.height;

        // Laying the text out again makes it wrap to the new width.
        setText(this.text);
    }

    public void setVerticalAlign(int align)
    {
        this.verticalAlign = align;
        setText(this.text);
    }
}
