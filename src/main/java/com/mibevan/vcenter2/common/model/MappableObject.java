package com.mibevan.vcenter2.common.model;

import java.util.ArrayList;
import java.util.List;

//Storage Objects that can be mapped to hosts (accessible vol, snapshot)
public class MappableObject extends ManagedObject 
{
	@EventCompare
	private String wwn;
	//Name of the object.
	@EventCompare
	private String name;
	//Total size of this object, given in bytes
	@EventCompare
	private long totalSizeInBytes;
	//List of SCSI Mappings
	private List<LunMapping> listOfMappings;
	
	public MappableObject(String id)
	{
		super(id);
		listOfMappings = new ArrayList<LunMapping>();
	}
	
	public MappableObject()
	{
		listOfMappings = new ArrayList<LunMapping>();
	}
	
	public String getWwn() {
		return wwn;
	}
	public void setWwn(String wwn) {
		this.wwn = wwn;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getTotalSizeInBytes() {
		return totalSizeInBytes;
	}
	public void setTotalSizeInBytes(long totalSizeInBytes) {
		this.totalSizeInBytes = totalSizeInBytes;
	}
	public List<LunMapping> getListOfMappings() {
		return listOfMappings;
	}
	/**
	 * Passing null here makes addMapping and isMapped throw afterwards.
	 */
	public void setListOfMappings(List<LunMapping> listOfMappings) {
		this.listOfMappings = listOfMappings;
	}
	public void addMapping(LunMapping x){
		this.listOfMappings.add(x);
	}
	
	/**
	 * True once at least one mapping has been added.
	 */
	public boolean isMapped(){
		return listOfMappings.isEmpty() == false; 
	}

}
