// Stand-in for the Nokia UI API's DirectUtils, which no registry serves. The game discards the
// result of getDirectGraphics, so the Graphics it is given is handed back as it is.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
	public static Graphics getDirectGraphics(Graphics graphics)
	{
		return graphics;
	}
}
