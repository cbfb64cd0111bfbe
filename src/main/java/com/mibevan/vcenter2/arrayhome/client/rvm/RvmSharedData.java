package com.mibevan.vcenter2.arrayhome.client.rvm;

import com.google.gwt.user.client.ui.TreeItem;
import com.mibevan.vcenter2.common.model.RemoteMirrorCandidate;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.ui.WizardContainerWidget;

import java.util.List;

/**
 * Holds the values shared across the steps that use this container. Every setter stores its
 * argument as given, with no checks, so null and any int are accepted.
 */
public class RvmSharedData 
{
	private String sourceArrayId; 	// id of source array
	private String targetArrayId; 	// id of target array 
	private String targetArrayName; // name of target array 

	private Volume sourceVolume;
	private Volume targetVolume;
	/**
	 * copyType stays 0 and writeconsist stays false until their setters are called.
	 */
	private int copyType;
	private boolean writeconsist;
	
	private List<RemoteMirrorCandidate> candidates;
	private WizardContainerWidget container;
	private TreeItem sourceVolumeTreeItem;
	/**
	 * Both indices stay 0 until set, so an unset index looks the same as a real choice of the
	 * first position.
	 */
	private int targetArrayIndex;
	private int targetVolumeIndex;
	
	boolean dirty = false;

	public RvmSharedData(String id)
	{
		super();
		this.sourceArrayId = id;
	}

	/**
	 * Leaves sourceArrayId null until setSourceArrayId is called.
	 */
	public RvmSharedData()
	{
		super();
	}

	/**
	 * @param id the sourceArrayId to set
	 */
	public void setSourceArrayId(String id)
	{
		this.sourceArrayId = id;
	}

	/**
	 * @return the sourceArrayId
	 */
	public String getSourceArrayId()
	{
		return sourceArrayId;
	}

	/**
	 * @param id the targetArrayId to set
	 */
	public void setTargetArrayId(String id)
	{
		this.targetArrayId = id;
	}

	/**
	 * @return the targetArrayId
	 */
	public String getTargetArrayId()
	{
		return targetArrayId;
	}

	/**
	 * @param name the targetArrayName to set
	 */
	public void setTargetArrayName(String name)
	{
		this.targetArrayName = name;
	}

	/**
	 * @return the targetArrayName
	 */
	public String getTargetArrayName()
	{
		return targetArrayName;
	}
	
	public Volume getSourceVolume()
	{
		return sourceVolume;
	}

	public void setSourceVolume(Volume selectedVol)
	{
		this.sourceVolume = selectedVol;
	}

	public Volume getTargetVolume()
	{
		return targetVolume;
	}

	public void setTargetVolume(Volume selectedVol)
	{
		this.targetVolume = selectedVol;
	}

	/**
	 * @param copyType the copyType to set
	 */
	public void setCopyType(int copyType)
	{
		this.copyType = copyType;
	}

	/**
	 * @return the copyType
	 */
	public int getCopyType()
	{
		return copyType;
	}

	/**
	 * @param writeconsistency the write consistency flag to set
	 */
	public void setWriteConsistency(boolean writeconsistency)
	{
		this.writeconsist = writeconsistency;
	}

	/**
	 * @return the write consistency flag
	 */
	public boolean getWriteConsistency()
	{
		return writeconsist;
	}

	public WizardContainerWidget getContainer()
	{
		return container;
	}

	public void setContainer(WizardContainerWidget container)
	{
		this.container = container;
	}

	/**
	 * Returns the source volume's tree item, even though this accessor pair leaves "source" out of
	 * its name.
	 */
	public TreeItem getVolumeTreeItem()
	{
		return sourceVolumeTreeItem;
	}

	public void setVolumeTreeItem(TreeItem item)
	{
		this.sourceVolumeTreeItem = item;
	}

	public int getTargetArrayIndex()
	{
		return targetArrayIndex;
	}

	public void setTargetArrayIndex(int idx)
	{
		this.targetArrayIndex = idx;
	}

	public int getTargetVolumeIndex()
	{
		return targetVolumeIndex;
	}

	public void setTargetVolumeIndex(int idx)
	{
		this.targetVolumeIndex = idx;
	}

	public List<RemoteMirrorCandidate> getCandidates()
	{
		return candidates;
	}

	/**
	 * Keeps the caller's list itself, so changes made through getCandidates are seen by every
	 * holder of that list.
	 */
	public void setCandidates(List<RemoteMirrorCandidate> cand)
	{
		this.candidates = cand;
	}
}
