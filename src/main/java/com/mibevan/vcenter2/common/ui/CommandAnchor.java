/*
 * Image-and-text button whose Image constructor passes only the image URL on.
 */
package com.mibevan.vcenter2.common.ui;

import com.google.gwt.user.client.ui.Image;

public class CommandAnchor extends VCenterImageTextButton {

	public CommandAnchor(String imgURL, String text) {
		super(imgURL, text);
	}
	
	public CommandAnchor(Image img, String text) {
		this(img.getUrl(), text);
	}

}
