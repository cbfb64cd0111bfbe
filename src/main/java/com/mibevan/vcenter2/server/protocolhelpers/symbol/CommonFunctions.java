package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import com.mibevan.vcenter2.common.model.DiskDrive;
import com.mibevan.vcenter2.common.model.DriveStatus;
import com.mibevan.vcenter2.common.model.DriveType;
import com.mibevan.vcenter2.common.model.RaidLevel;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.server.ByteUtils;

import devmgr.versioned.symbol.Drive;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.Tray;
import devmgr.versioned.symbol.VolumeGroup;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Model drives and pools built from a SYMbol object graph, shared by the SYMbol-based services.
 */
public class CommonFunctions
{
    static Charset utf16 = Charset.forName("UTF-16");

    /**
     * One DiskDrive per drive. Ids are the hex of the drive refs and group ids the hex of the
     * drive's volume group ref (all zeros for an unassigned drive), so they compare equal to the
     * ids of the pools and of the drive refs in volume candidates.
     */
    public static List<DiskDrive> getDrives(ObjectBundle graph)
    {
        List<DiskDrive> ret = new ArrayList<DiskDrive>();
        for (Drive d : graph.getDrive())
        {
            DiskDrive x = new DiskDrive(d.getUsableCapacity(), d.getSpindleSpeed(), d.getAvailable(),
                    ByteUtils.getHexString(d.getCurrentVolumeGroupRef().getRefToken()), d.getSerialNumber(),
                    d.getHotSpare());
            x.setId(ByteUtils.getHexString(d.getDriveRef().getRefToken()));
            x.setUsedHotSpare(d.getHotSpareInUse());
            Tray tray = Utility.findTray(graph, d.getPhysicalLocation().getTrayRef());
            if (tray != null)
            {
                x.setTrayNumber(tray.getTrayId());
            }
            x.setSlotNumber(d.getPhysicalLocation().getSlot());
            x.setDriveType(getDriveType(d.getPhyDriveType().getValue(), d.getDriveMediaType().getValue()));
            x.setStatus(getDriveStatus(d.getStatus().getValue()));
            x.setFdeCapable(d.getFdeCapable());
            x.setFdeEnabled(d.getFdeEnabled());
            x.setFdeLocked(d.getFdeLocked());
            ret.add(x);
        }
        return ret;
    }

    /**
     * Physical drive types 1 SCSI, 2 fibre, 3 SATA, 4 SAS; media type 2 is solid state.
     */
    static DriveType getDriveType(int phyType, int mediaType)
    {
        boolean ssd = mediaType == 2;
        switch (phyType)
        {
            case 1:
                return DriveType.scsi;
            case 2:
                return ssd ? DriveType.fibreSSD : DriveType.fibre;
            case 3:
                return ssd ? DriveType.sataSSD : DriveType.sata;
            case 4:
                return DriveType.sas;
            default:
                return DriveType.unknown;
        }
    }

    /**
     * 1 optimal, 2 failed, 3 replaced, 4 bypassed, 5 unresponsive, 6 removed, 7 incompatible.
     */
    static DriveStatus getDriveStatus(int status)
    {
        switch (status)
        {
            case 1:
                return DriveStatus.optimal;
            case 2:
                return DriveStatus.failed;
            case 3:
                return DriveStatus.replaced;
            case 4:
                return DriveStatus.bypassed;
            case 5:
                return DriveStatus.unresponsive;
            case 6:
                return DriveStatus.removed;
            case 7:
                return DriveStatus.incompatible;
            default:
                return DriveStatus.unknown;
        }
    }

    /**
     * One StoragePool per volume group; the id is the hex of the group ref, the name its label
     * (pool labels may carry a byte-order mark).
     */
    public static List<StoragePool> getPools(ObjectBundle graph)
    {
        List<StoragePool> ret = new ArrayList<StoragePool>();
        for (VolumeGroup g : graph.getVolumeGroup())
        {
            RaidLevel rl;
            switch (g.getRaidLevel().getValue())
            {
                case 0 : rl = RaidLevel.zero;break;
                case 1 : rl = RaidLevel.one;break;
                case 3 : rl = RaidLevel.three;break;
                case 5 : rl = RaidLevel.five;break;
                case 6 : rl = RaidLevel.six;break;
                default : rl = RaidLevel.unknown;
            }
            ret.add(new StoragePool(ByteUtils.getHexString(g.getVolumeGroupRef().getRefToken()),
                    new String(g.getLabel().getValue(), utf16), rl, EnumConverters.convert(g.getState()),
                    g.getUsedSpace(), g.getTotalRaidedSpace()));
        }
        return ret;
    }
}
