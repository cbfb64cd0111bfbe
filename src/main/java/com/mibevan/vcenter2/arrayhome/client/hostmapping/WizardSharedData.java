/*
 * Mutable holder passed between wizard steps for a new host. It carries the name, host type, array
 * ID, selected interface type, the chosen host ports and the screen data result. The setters for
 * screen data and host ports are package-private, so only classes in this package can fill those
 * in.
 */
package com.mibevan.vcenter2.arrayhome.client.hostmapping;

import com.mibevan.vcenter2.arrayhome.common.HostMappingScreenData;
import com.mibevan.vcenter2.common.model.GenericHostPort;
import com.mibevan.vcenter2.common.model.HbaInterfaceType;
import com.mibevan.vcenter2.common.model.HbaPort;
import com.mibevan.vcenter2.common.model.HostType;

import java.util.List;

public class WizardSharedData
{
  /**
   * Starts empty rather than null, so readers can call string methods before setName runs.
   */
  private String name = "";
  private HostType hostType;
  private String arrayId;
  private HostMappingScreenData screenData;
  private List<GenericHostPort> hostPorts;
  private HbaInterfaceType selectedInterfaceType;
  
  public WizardSharedData()
  {   
  }
  public String getArrayId()
  {
    return arrayId;
  }
  public void setArrayId(String arrayId)
  {
    this.arrayId = arrayId;
  }
  public HostType getHostType()
  {
    return hostType;
  }
  public void setHostType(HostType hostType)
  {
    this.hostType = hostType;
  }
  public String getName()
  {
    return name;
  }
  public void setName( String name )
  {
    this.name = name;
  }


  
  /**
   * Returns the unmapped-ports list of the stored screen data directly; setScreenData must run
   * first, or this throws NullPointerException.
   */
  public List<HbaPort> getHbas()
  {
    return screenData.unmappedHostPorts;
  }


void setScreenData(HostMappingScreenData result)
{
	screenData = result;
}


public HostMappingScreenData getData()
{
	return screenData;
}
void setHostPorts( List<GenericHostPort> hostPorts )
{
    this.hostPorts = hostPorts;
}
public List<GenericHostPort> getHostPorts()
{
	return hostPorts;
}
public HbaInterfaceType getSelectedInterfaceType()
{
	return selectedInterfaceType;
}
public void setSelectedInterfaceType(HbaInterfaceType selectedInterfaceType)
{
	this.selectedInterfaceType = selectedInterfaceType;
}

}
