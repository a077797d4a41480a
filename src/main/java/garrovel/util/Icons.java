/*
 * Loads each icon once from classpath resources at class initialization, and substitutes one
 * shared empty icon for any image it cannot find.
 */
package garrovel.util;

import java.net.URL;

import javax.swing.ImageIcon;

public class Icons
{

	private static String RES_ICON_PATH = "/resources/";

	/**
	 * Must stay declared above the icon fields: static fields initialize in order, so moving it
	 * below would make createIcon return null for missing images.
	 */
	public static ImageIcon ICON_MISSING = new ImageIcon();

	public static ImageIcon ICON_VISIBLE = createIcon(RES_ICON_PATH + "eye.png"); //$NON-NLS-1$

	public static ImageIcon ICON_INVISIBLE = createIcon(RES_ICON_PATH + "eye-close.png"); //$NON-NLS-1$

	public static ImageIcon ICON_NEW_LAYER = createIcon(RES_ICON_PATH + "layers__plus.png"); //$NON-NLS-1$

	public static ImageIcon ICON_UP = createIcon(RES_ICON_PATH + "arrow_090.png"); //$NON-NLS-1$

	public static ImageIcon ICON_DOWN = createIcon(RES_ICON_PATH + "arrow_270.png"); //$NON-NLS-1$

	public static ImageIcon ICON_DELETE_LAYERS = createIcon(RES_ICON_PATH + "bin-metal-full.png"); //$NON-NLS-1$

	private static ImageIcon createIcon(String path)
	{
		// The leading slash makes the path resolve from the classpath root rather than from this
		// package.
		URL imgURL = Icons.class.getResource(path);
		if (imgURL != null)
		{
			return new ImageIcon(imgURL);
		}
		return ICON_MISSING;
	}
}
