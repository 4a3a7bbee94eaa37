import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Draws the game's text in the phone's own fonts, each string centred on the x it is given.
public class TextRenderer
{
	static Font menuStyle, mapStyle;
	private static Font textFont;

	static void init()
	{
		textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		menuStyle = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		mapStyle = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}

	static void drawText(Graphics graphics, String text, int x, int y, int anchor)
	{
		graphics.setFont(textFont);
		graphics.drawString(text, x - textFont.stringWidth(text)/2, y, anchor);
	}

	static void drawStyledText(Graphics graphics, String text, int x, int y, int anchor, int colour, Font style)
	{
		graphics.setColor(colour);
		graphics.setFont(style);
		graphics.drawString(text, x - style.stringWidth(text)/2, y, anchor);
	}
}
