/*
 * Wraps one volume-copy candidate in a serializable holder; the field starts null until
 * setCandidate is called.
 */
package com.mibevan.vcenter2.arrayhome.common;

import com.mibevan.vcenter2.common.model.VolumeCopyCandidate;

import java.io.Serializable;

public class VolumeCopyCandData  implements Serializable {
	
	VolumeCopyCandidate candidate;

	public VolumeCopyCandidate getCandidate() {
		return candidate;
	}

	public void setCandidate(VolumeCopyCandidate candidate) {
		this.candidate = candidate;
	}
	
}
