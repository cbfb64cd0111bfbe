/*
 * Carries a list of volume-copy candidates in one serializable object; the list starts null and
 * the setter keeps the reference it is given.
 */
package com.mibevan.vcenter2.arrayhome.common;

import com.mibevan.vcenter2.common.model.VolumeCopyCandidate;

import java.io.Serializable;
import java.util.List;

public class VolumeCopyCandListData implements Serializable {
	
	List<VolumeCopyCandidate>candidates;

	public List<VolumeCopyCandidate> getCandidates() {
		return candidates;
	}

	public void setCandidates(List<VolumeCopyCandidate> candidates) {
		this.candidates = candidates;
	}
	

}
