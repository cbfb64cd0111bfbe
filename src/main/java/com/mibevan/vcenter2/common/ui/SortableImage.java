/*
 * Image widget that orders by its URL string, so images sort by path and equal URLs compare as
 * zero.
 */
package com.mibevan.vcenter2.common.ui;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Image;

public class SortableImage extends Image implements Comparable<SortableImage> {

	public SortableImage() {
		super();
	}

	public SortableImage(Element element) {
		super(element);
	}

	public SortableImage(ImageResource resource) {
		super(resource);
	}

	public SortableImage(String url) {
		super(url);
	}

	public SortableImage(String url, int left, int top, int widht, int height) {
		super(url, left, top, widht, height);
	}

	@Override
	public int compareTo(SortableImage arg0) {
		String s1 = this.getUrl();
		String s2 = arg0.getUrl();
		
		// String comparison is case-sensitive and lexicographic, so "b.png" sorts after both
		// "a.png" and "B.png".
		return s1.compareTo(s2);
	}

}
