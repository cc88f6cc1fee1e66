package resources;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Loads the images and pages shipped beside this class.
 */
public class GetResources {
	public static Image getAppIcon() {
		return getIcon("icon.png").getImage();
	}

	public static ImageIcon getIcon(String name) {
		// The name is resolved against this class's package; getResource gives null for a missing
		// file.
		return new ImageIcon(GetResources.class.getResource(name));
	}
}
