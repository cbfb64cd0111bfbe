/*
 * Maps the numeric codes of three SYMbol status types onto the model enums, through one overloaded
 * convert per type, each a switch on getValue(). The mappings are independent, and the same number
 * means different states in each: 2 is failed for a controller but degraded for a volume.
 */
package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import com.mibevan.vcenter2.common.model.ControllerStatus;
import com.mibevan.vcenter2.common.model.VolumeGroupState;
import com.mibevan.vcenter2.common.model.VolumeStatus;

/**
 * Conversions from SYMbol status codes to the model enums. Codes outside the known ones give
 * unknown.
 */
public class EnumConverters
{
    /**
     * 1 optimal, 2 failed, 3 removed, 4 RPA parity error, 5 service mode, 6 suspended, 7 needs
     * attention.
     */
    public static ControllerStatus convert(devmgr.versioned.symbol.ControllerStatus status)
    {
        // A null status fails here with NullPointerException, because getValue is called on it
        // directly.
        switch (status.getValue())
        {
            case 1:
                return ControllerStatus.optimal;
            case 2:
                return ControllerStatus.failed;
            case 3:
                return ControllerStatus.removed;
            case 4:
                return ControllerStatus.rpaParError;
            case 5:
                return ControllerStatus.service_mode;
            case 6:
                return ControllerStatus.syspended;
            case 7:
                return ControllerStatus.needsAttention;
            default:
                // Covers 0, negative values and any code above 7, such as 8, all of which read as
                // unknown.
                return ControllerStatus.unknown;
        }
    }

    /**
     * 1 optimal, 2 degraded, 3 failed, 4 impaired (partial), 5 offline, 6 initializing.
     */
    public static VolumeStatus convert(devmgr.versioned.symbol.VolumeStatus status)
    {
        // Same shape as the controller switch, but volumes have only six known codes.
        switch (status.getValue())
        {
            case 1:
                return VolumeStatus.normal;
            case 2:
                return VolumeStatus.degraded;
            case 3:
                return VolumeStatus.failed;
            case 4:
                return VolumeStatus.partial;
            case 5:
                return VolumeStatus.offline;
            case 6:
                // Code 6 becomes init; anything beyond it, such as 7, falls to unknown below.
                return VolumeStatus.init;
            default:
                return VolumeStatus.unknown;
        }
    }

    /**
     * 1 complete, 2 contingent, 3 exported, 4 forced, 5 missing, 6 degraded, 7 incomplete,
     * 8 failed.
     */
    public static VolumeGroupState convert(devmgr.versioned.symbol.VolumeGroupState state)
    {
        // Unlike the other two, this switch knows eight codes, so 8 means failed here while it
        // gives unknown for controllers and volumes.
        switch (state.getValue())
        {
            case 1:
                return VolumeGroupState.complete;
            case 2:
                return VolumeGroupState.contingent;
            case 3:
                return VolumeGroupState.exported;
            case 4:
                return VolumeGroupState.forced;
            case 5:
                return VolumeGroupState.missing;
            case 6:
                return VolumeGroupState.degraded;
            case 7:
                return VolumeGroupState.incomplete;
            case 8:
                return VolumeGroupState.failed;
            default:
                return VolumeGroupState.unknown;
        }
    }
}
