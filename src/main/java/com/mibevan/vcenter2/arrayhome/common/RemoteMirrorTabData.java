/*
 * Holds the list of remote-mirror pairs in one serializable object; the list starts null and the
 * setter stores the reference it is given.
 */
package com.mibevan.vcenter2.arrayhome.common;

import com.mibevan.vcenter2.common.model.RemoteMirrorPair;

import java.io.Serializable;
import java.util.List;

public class RemoteMirrorTabData  implements Serializable {
	
	List<RemoteMirrorPair> pairs;

	public List<RemoteMirrorPair> getPairs() {
		return pairs;
	}

	public void setPairs(List<RemoteMirrorPair> pairs) {
		this.pairs = pairs;
	}
	
}
