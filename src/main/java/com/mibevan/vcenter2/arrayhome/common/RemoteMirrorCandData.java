/*
 * Wraps a single remote-mirror candidate in a serializable holder; the field starts null until
 * setCandidate is called.
 */
package com.mibevan.vcenter2.arrayhome.common;

import com.mibevan.vcenter2.common.model.RemoteMirrorCandidate;

import java.io.Serializable;

public class RemoteMirrorCandData  implements Serializable {
	RemoteMirrorCandidate candidate;

	public RemoteMirrorCandidate getCandidate() {
		return candidate;
	}

	public void setCandidate(RemoteMirrorCandidate candidate) {
		this.candidate = candidate;
	}
	

}
