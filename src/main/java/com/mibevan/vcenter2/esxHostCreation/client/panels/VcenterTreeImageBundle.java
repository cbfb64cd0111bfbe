package com.mibevan.vcenter2.esxHostCreation.client.panels;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Tree;

/**
 * Tree resources with custom images for open and closed branches.
 */
public interface VcenterTreeImageBundle extends Tree.Resources {

	/**
	 * An image indicating an expandable branch that is currently open.
	 * 
	 * @return the image resource
	 */
	ImageResource treeOpen();

	/**
	 * An image indicating an expandable branch that is currently closed.
	 * 
	 * @return the image resource
	 */
	ImageResource treeClosed();

}
