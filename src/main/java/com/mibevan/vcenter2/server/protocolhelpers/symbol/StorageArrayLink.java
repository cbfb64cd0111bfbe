package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import devmgr.versioned.symbol.Battery;
import devmgr.versioned.symbol.CompatibleFirmware;
import devmgr.versioned.symbol.ComponentBundle;
import devmgr.versioned.symbol.ComponentRef;
import devmgr.versioned.symbol.ComponentType;
import devmgr.versioned.symbol.Controller;
import devmgr.versioned.symbol.Drive;
import devmgr.versioned.symbol.DriveRef;
import devmgr.versioned.symbol.Esm;
import devmgr.versioned.symbol.Fan;
import devmgr.versioned.symbol.FreeExtent;
import devmgr.versioned.symbol.Gbic;
import devmgr.versioned.symbol.Minihub;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.PowerSupply;
import devmgr.versioned.symbol.SAData;
import devmgr.versioned.symbol.Sfp;
import devmgr.versioned.symbol.StorageArray;
import devmgr.versioned.symbol.ThermalSensor;
import devmgr.versioned.symbol.Tray;
import devmgr.versioned.symbol.Ups;
import devmgr.versioned.symbol.Volume;
import devmgr.versioned.symbol.VolumeGroup;
import devmgr.versioned.symbol.VolumeRef;

/**
 * Subclass of StorageArray that adds some convenience
 * utilities.
 **/
public class StorageArrayLink extends StorageArray   
{

    /**
     * These fields hold what the constructor read from the bundle, and nothing in this class
     * reassigns them. A changed configuration therefore needs a new link. The generation number
     * tells which bundle the values came from.
     */
    private long m_ConfigGenerationNumber = 0;
    private ObjectBundle m_Bundle;
    private Volume[] m_Volumes;
    private VolumeGroup[] m_VolumeGroups;
    private Controller[] m_Controllers;
    private Drive[] m_Drives;
    private Tray[] m_Trays;
    private FreeExtent[] m_FreeExtents;
    private ComponentBundle m_Components;
    private byte[] m_CurrentFirmwareVersion;
    private String m_CurrentNVSRAMVersion;
    private String m_ManagementClassName;


    public StorageArrayLink(ObjectBundle bundle)
    {
	// The super call must come first. bundle must be non-null, and getSaData is only usable after
	// this call.
	super(bundle.getSa());
        // saData must be non-null. Firmware, NVSRAM and management class values are read once
        // here.
        SAData saData = this.getSaData();
	m_ConfigGenerationNumber = bundle.getConfigGeneration();
	m_Bundle = bundle;
        // This may be null. isVersionCompatible then skips the forward list and uses only the
        // backward one.
        m_CurrentFirmwareVersion = saData.getFwVersion();
	m_CurrentNVSRAMVersion = saData.getNvsramVersion();
	m_ManagementClassName = saData.getManagementClassName();

	m_Controllers = bundle.getController();
	m_Volumes = bundle.getVolume();
	m_VolumeGroups = bundle.getVolumeGroup();
	m_FreeExtents = bundle.getFreeExtent();
	m_Drives = bundle.getDrive();
	m_Trays = bundle.getTray();
	m_Components = bundle.getComponentBundle();
    }

    public long getConfigGenerationNumber()
    {
        return m_ConfigGenerationNumber;
    }

    public ObjectBundle getBundle()
    {
        return m_Bundle;
    }

    public Controller[] getControllers()
    {
        return m_Controllers;
    }

    public Volume[] getVolumes()
    {
        return m_Volumes;
    }

    public Drive[] getDrives()
    {
        return m_Drives;
    }

    public ComponentBundle getComponentBundle()
    {
        return m_Components;
    }

    public String getManagementClassName() {
        return m_ManagementClassName;
    }

    /**
     * A routine to get a drive (by drive ref) within the drives array
     **/
    public Drive getDriveFromRef(DriveRef identifyDriveRef ) {
        Drive driveToReturn = null;

        // m_Drives and identifyDriveRef must be non-null. The first drive with an equal ref token
        // is returned, and null means none matched.
        for(int iDrive = 0; iDrive<m_Drives.length; iDrive++ ) {
	    DriveRef arrayDriveRef = m_Drives[iDrive].getDriveRef();
	    if(Utility.rawCompare( arrayDriveRef.getRefToken(), identifyDriveRef.getRefToken() ) ) {
	        // match found.
                driveToReturn = m_Drives[iDrive];
                break;
            }
        }
	// end looping through drive array

	return driveToReturn;

    }

    /**
     * Same rule as getDriveFromRef: the first equal ref token wins, otherwise null. volumeRef and
     * m_Volumes must be non-null.
     */
    public Volume getVolumeByRef(VolumeRef volumeRef)
    {
	Volume volumeToReturn = null;

	for(int i = 0; i<m_Volumes.length; i++ )
        {
	    VolumeRef arrayVolumeRef = m_Volumes[i].getVolumeRef();
	    if(Utility.rawCompare( arrayVolumeRef.getRefToken(), volumeRef.getRefToken() ) )
            {
	        // match found.
                volumeToReturn = m_Volumes[i];
                break;
            }
        }

	return volumeToReturn;
    }


    /**
     * Returns the matching Fan, Battery, PowerSupply, ThermalSensor, Esm, Ups, Minihub, Gbic or
     * Sfp as Object, so callers cast according to the type value they passed. Returns null for an
     * unknown type or when no ref token matches. m_Components must be non-null for a known type.
     */
    public Object getComponentByTypeAndRef(ComponentType componentType, ComponentRef componentRef)
    {
        Esm[] esmList = null;
	Sfp[] sfpList = null;
	PowerSupply[] powerSupplyList = null;
	Gbic[] gbicList = null;
	Battery[] batteryList = null;
	Minihub[] minihubList = null;
	Fan[] fanList = null;
	Ups[] upsList = null;
	ThermalSensor[] thermalSensorList = null;
	Esm esm = null;
	Sfp sfp = null;
	PowerSupply powerSupply = null;
	Gbic gbic = null;
	Battery battery = null;
	Minihub minihub = null;
	Fan fan = null;
	Ups ups = null;
	ThermalSensor thermalSensor = null;

        // component type values: 1 fan, 2 battery, 3 power supply,
        // 4 thermal sensor, 5 ESM, 6 UPS, 7 minihub, 8 GBIC, 9 SFP
        switch(componentType.getValue())
	{
        case 1:
	    fanList = m_Components.getFan();
	    for(int i = 0; i<fanList.length; i++)
	    {
	        if(Utility.rawCompare( fanList[i].getFanRef().getRefToken(), componentRef.getRefToken()))
		{
		    fan = fanList[i];
		    return fan;
		}
	    }
	    break;
        case 2:
	    batteryList = m_Components.getBattery();
	    for(int i = 0; i<batteryList.length; i++)
	    {
	        if(Utility.rawCompare( batteryList[i].getBatteryRef().getRefToken(), componentRef.getRefToken()))
		{
		    battery = batteryList[i];
		    return battery;
		}
	    }
	    break;
        case 3:
	    powerSupplyList = m_Components.getPowerSupply();
	    for(int i = 0; i<powerSupplyList.length; i++)
	    {
	        if(Utility.rawCompare( powerSupplyList[i].getPowerSupplyRef().getRefToken(), componentRef.getRefToken()))
		{
		    powerSupply = powerSupplyList[i];
		    return powerSupply;
		}
	    }
	    break;
        case 4:
	    thermalSensorList = m_Components.getThermalSensor();
	    for(int i = 0; i<thermalSensorList.length; i++)
	    {
	        if(Utility.rawCompare( thermalSensorList[i].getThermalSensorRef().getRefToken(), componentRef.getRefToken()))
		{
		    thermalSensor = thermalSensorList[i];
		    return thermalSensor;
		}
	    }
	    break;
        case 5:
	    esmList = m_Components.getEsm();
	    for(int i = 0; i<esmList.length; i++)
	    {
	        if(Utility.rawCompare( esmList[i].getEsmRef().getRefToken(), componentRef.getRefToken()))
		{
		    esm = esmList[i];
		    return esm;
		}
	    }
	    break;
        case 6:
	    upsList = m_Components.getUps();
	    for(int i = 0; i<upsList.length; i++)
	    {
	        if(Utility.rawCompare( upsList[i].getUpsRef().getRefToken(), componentRef.getRefToken()))
		{
		    ups = upsList[i];
		    return ups;
		}
	    }
	    break;
        case 7:
	    minihubList = m_Components.getMinihub();
	    for(int i = 0; i<minihubList.length; i++)
	    {
	        if(Utility.rawCompare( minihubList[i].getMinihubRef().getRefToken(), componentRef.getRefToken()))
		{
		    minihub = minihubList[i];
		    return minihub;
		}
	    }
	    break;
        case 8:
	    gbicList = m_Components.getGbic();
	    for(int i = 0; i<gbicList.length; i++)
	    {
	        if(Utility.rawCompare( gbicList[i].getGbicRef().getRefToken(), componentRef.getRefToken()))
		{
		    gbic = gbicList[i];
		    return gbic;
		}
	    }
	    break;
        case 9:
	    sfpList = m_Components.getSfp();
	    for(int i = 0; i<sfpList.length; i++)
	    {
	        if(Utility.rawCompare( sfpList[i].getSfpRef().getRefToken(), componentRef.getRefToken()))
		{
		    sfp = sfpList[i];
		    return sfp;
		}
	    }
	    break;
	default:
	    return null;
	}

	return null;
    }


    /**
     * Determines if the firmware of the array is compatible. Checks the
     * array's current firmware version against the forward compatibility
     * list first and then the firmware version from the firmware file
     * against the array's backwards compatibility list if a forward match
     * has not been found.
     * 
     * @param forwardCompatibilities the forward compatibility list, may be null.
     * @param filesFirmwareVersion a byte array, if not null, containing the 
     * firmware version parsed from the firmware file.
     * @return the compatible flag of the last matching entry, or false if
     * no entry matches.
     */
    public boolean isVersionCompatible(CompatibleFirmware[] forwardCompatibilities, 
				       byte[] filesFirmwareVersion)
    {
        CompatibleFirmware currentCompatibility = null;
        CompatibleFirmware currentMatch = null;
        // The array's own list is tested against the file's version. The caller's list is tested
        // against the array's current version.
        CompatibleFirmware[] backwardsCompatibilities = this.getCompatibility(); 
        int numCompatibilities = 0;
        boolean compatible = false;

        // The array's current firmware version must match the compatibility
        // version for forward compatibility to be evaluated
        if( null != forwardCompatibilities && null != m_CurrentFirmwareVersion )
        {
            numCompatibilities = forwardCompatibilities.length;
            
            // There is no break, so the last matching entry decides and the order of the list
            // matters.
            for(int i = 0; i < numCompatibilities; i++)
            {
                currentCompatibility = forwardCompatibilities[i];

                if(this.doVersionsMatch(m_CurrentFirmwareVersion,
                    currentCompatibility.getFwVersion()))
                {
                    currentMatch = currentCompatibility;
                }
            }
        }

        // if there was no forward match, see if there is any backwards compat. 
        // match
        if(null == currentMatch && null != backwardsCompatibilities &&
            null != filesFirmwareVersion )
        {
            numCompatibilities = backwardsCompatibilities.length;

            for(int i = 0; i < numCompatibilities; i++)
            {
                currentCompatibility = backwardsCompatibilities[i];

                if(this.doVersionsMatch(filesFirmwareVersion,
                    currentCompatibility.getFwVersion()))
                {
                    currentMatch = currentCompatibility;
                }
            }
        }

        // A forward match blocks the backward check even when that entry is marked not compatible,
        // and the result is then false.
        if(null != currentMatch)
        {
            compatible = currentMatch.getCompatible();
        }

        return compatible;
    }

    /**
     * Determines if two versions match.  Byte comparison where a pair of bytes
     * either matches or one of the two bytes is the wildcard value.
     * The wildcard value is a byte with the value 0xFF.
     * Example: "01.49.01.29" matches "01.ff.01.29".  Byte arrays of different
     * length or null arrays do not match.
     */
    private boolean doVersionsMatch(byte[] version1, byte[] version2)
    {
        // (byte)0xff is -1 as a Java byte. Elements are promoted to int when compared, so
        // comparing with the int 0xff would never be equal.
        final byte WILDCARD = (byte)0xff;
        boolean match = true;

        if(null == version1 || null == version2 ||
            version1.length != version2.length )
        {
            match = false;
        }
        else
        {
            // Two empty arrays match, because the loop never runs.
            int length = version1.length;

            for(int i = 0; i < length; i++)
            {
                // For example, {0x01,0x49} against {0x01,0xff} matches through the wildcard on
                // byte 1. {0x01,0x49} against {0x01,0x48} fails there.
                if(version1[i] != version2[i] &&
                    ( version1[i] != WILDCARD &&
                    version2[i] != WILDCARD ) )
                {
                    // no match
                    match = false;
                    break;
                }
            }
        }

        return match;
    }

}
