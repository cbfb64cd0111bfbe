/*
 * Turns a SYMbol ReturnCode into readable text. getRetCodeString switches on the code's numeric
 * value and returns a fixed message for the values it lists (1, 3, 4, 6 through 88, 114, 543 and
 * 544). Every other value goes to fetchErrorCodeName, which scans the public fields of the return
 * code's class by reflection for a RETCODE_ constant with the same value and returns that name
 * without the prefix. A value with a fixed message never reaches the reflection path, so the
 * listed text takes precedence over any constant name. Both methods are static and keep no state.
 */
package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import devmgr.versioned.symbol.ReturnCode;

import java.lang.reflect.Field;

/**
 * This class contains static methods useful for decoding
 * SYMbol return codes.
 **/
public class ReturnCodeDecoder
{

    /**
     * This method will return a meaningful string for some return codes.
     * Not all return codes are handled. In this case the name of the
     * return code is returned.
     **/
    static public String getRetCodeString(ReturnCode returnCode)
    {
        // Starts null, but every branch of the switch, the default included, assigns it, and
        // fetchErrorCodeName never returns null, so the method never returns null.
        String retCodeStrng = null;
        // returnCode must not be null: getValue is called on it directly, so a null argument
        // throws NullPointerException before any lookup.
        switch(returnCode.getValue())
        {
        // Value 1 is the success code; SymClientFactory.connect and connectToOtherController
        // accept it, along with 0, as a successful bind.
        case 1:
            retCodeStrng = "Operation Successfull";
            break;
        case 3:
            retCodeStrng = "Operation failed due to resource contention";
            break;
        case 4:
            retCodeStrng = "Operation failed due to invalid parameterization";
            break;
        case 6:
            retCodeStrng = "Drive does not exist";
            break;
        case 7:
            retCodeStrng = "Drive is not unassigned";
            break;
        case 8:
            retCodeStrng = "No hot spares were assigned";
            break;
        case 9:
            retCodeStrng = "Not all of the requested hot spares were assigned";
            break;
        case 10:
            retCodeStrng = "Volume does not exist";
            break;
        case 11:
            retCodeStrng = "Volume is reconfiguring";
            break;
        case 12:
            retCodeStrng = "Controller must be dual active to perform operation";
            break;
        case 13:
            retCodeStrng = "Operation must be performed by alt controller";
            break;
        case 14:
            retCodeStrng = "Operation running in background";
            break;
        case 15:
            retCodeStrng = "Procedure is not implemented";
            break;
        case 16:
            retCodeStrng = "Volume is reserved";
            break;
        case 17:
            retCodeStrng = "Volume is dead";
            break;
        case 18:
            retCodeStrng = "Internal target error";
            break;
        case 19:
            retCodeStrng = "General configuration request error";
            break;
        case 20:
            retCodeStrng = "Inter-controller communications failure";
            break;
        case 21:
            retCodeStrng = "Volume not ready, format in progress";
            break;
        case 22:
            retCodeStrng = "Request failed because alternate is removed";
            break;
        case 23:
            retCodeStrng = "Cache synchronization has failed";
            break;
        case 24:
            retCodeStrng = "The download file was invalid";
            break;
        case 25:
            retCodeStrng = "Illegal request - legacy constraint";
            break;
        case 26:
            retCodeStrng = "Illegal request - resource constraint";
            break;
        case 27:
            retCodeStrng = "Unable to read/write NVRAM";
            break;
        case 28:
            retCodeStrng = "Failure in loading firmware to flash memory";
            break;
        case 29:
            retCodeStrng = "Authentication data is incorrect.";
            break;
        case 30:
            retCodeStrng = "Password is invalid.";
            break;
        case 31:
            retCodeStrng = "Memory parity error on controller";
            break;
        case 32:
            retCodeStrng = "Invalid ControllerRef";
            break;
        case 33:
            retCodeStrng = "Invalid VolumeGroupRef";
            break;
        case 34:
            retCodeStrng = "Invalid VolumeRef";
            break;
        case 35:
            retCodeStrng = "Invalid DriveRef";
            break;
        case 36:
            retCodeStrng = "Invalid FreeExtentRef";
            break;
        case 37:
            retCodeStrng = "Volume is offline";
            break;
        case 38:
            retCodeStrng = "Volume is not optimal";
            break;
        case 39:
            retCodeStrng = "Internal mode sense failed";
            break;
        case 40:
            retCodeStrng = "Segment size was invalid";
            break;
        case 41:
            retCodeStrng = "Cache block size was invalid";
            break;
        case 42:
            retCodeStrng = "Demand flush threshold was invalid";
            break;
        case 43:
            retCodeStrng = "Demand flush amount was invalid";
            break;
        case 44:
            retCodeStrng = "Label was invalid";
            break;
        case 45:
            retCodeStrng = "Cache flush modifier was invalid";
            break;
        case 46:
            retCodeStrng = "Read ahead multiplier was invalid";
            break;
        case 47:
            retCodeStrng = "Invalid reconstruction priority";
            break;
        case 48:
            retCodeStrng = "Invalid media scan period";
            break;
        case 49:
            retCodeStrng = "Invalid tray position length";
            break;
        case 50:
            retCodeStrng = "Invalid region ID";
            break;
        case 51:
            retCodeStrng = "Invalid preferred fibre ID";
            break;
        case 52:
            retCodeStrng = "Invalid encryption routine";
            break;
        case 53:
            retCodeStrng = "Invalid RAID level";
            break;
        case 54:
            retCodeStrng = "DriveRefList was too large or too small";
            break;
        case 55:
            retCodeStrng = "No hot spares were assigned";
            break;
        case 56:
            retCodeStrng = "Not all of the requested spares were assigned";
            break;
        case 57:
            retCodeStrng = "The name/id supplied is a duplicate of an existing one.";
            break;
        case 58:
            retCodeStrng = "Illegal (empty) label";
            break;
        case 59:
            retCodeStrng = "Cluster, host, or host port ref invalid";
            break;
        case 60:
            retCodeStrng = "Illegal (empty) host port name";
            break;
        case 61:
            retCodeStrng = "Nonexistent volume sent to create mapping";
            break;
        case 62:
            retCodeStrng = "Attempt to create mapping on taken LUN";
            break;
        case 63:
            retCodeStrng = "Maximum LUN Mappings Exceeded";
            break;
        case 64:
            retCodeStrng = "Mapping ref invalid";
            break;
        case 65:
            retCodeStrng = "Mapping create failed due to no host ports";
            break;
        case 66:
            retCodeStrng = "Image was successfully transferred";
            break;
        case 67:
            retCodeStrng = "totalSize field was too large";
            break;
        case 68:
            retCodeStrng = "offset field was invalid";
            break;
        case 69:
            retCodeStrng = "Attempt to overrun buffer";
            break;
        case 70:
            retCodeStrng = "chunkSize field was invalid";
            break;
        case 71:
            retCodeStrng = "totalSize field was invalid";
            break;
        case 72:
            retCodeStrng = "Download is not permitted";
            break;
        case 73:
            retCodeStrng = "Controller was unable to spawn a task";
            break;
        case 74:
            retCodeStrng = "Unable to transfer volumes during firmware download";
            break;
        case 75:
            retCodeStrng = "Invalid controller state (i.e. PASSIVE) for download";
            break;
        case 76:
            retCodeStrng = "Can't reconfigure cache during firmware download";
            break;
        case 77:
            retCodeStrng = "Firmware download is already in progress";
            break;
        case 78:
            retCodeStrng = "Drive is not optimal";
            break;
        case 79:
            retCodeStrng = "Drive is removed";
            break;
        case 80:
            retCodeStrng = "List of drives contains duplicate entries";
            break;
        case 81:
            retCodeStrng = "DCE request exceeds limit of additional drives";
            break;
        case 82:
            retCodeStrng = "Number of drives specified is not valid for request";
            break;
        case 83:
            retCodeStrng = "The drive specified in the DCE request is too small";
            break;
        case 84:
            retCodeStrng = "DRM request requires larger volume capacity";
            break;
        case 85:
            retCodeStrng = "Requesting more volumes than the max allowed";
            break;
        case 86:
            retCodeStrng = "New Storage Partition mapping request is the UTM lun";
            break;
        case 87:
            retCodeStrng = "One or more spares assigned was too small to spare all drives";
            break;
        case 88:
            retCodeStrng = "Not all of the requested spares were assigned, but some that were are too small";
            break;
        // The fixed table runs without gaps from 6 to 88 and then jumps to 114; values in between,
        // such as 100, fall through to the reflection lookup in the default branch.
        case 114:
            retCodeStrng = "Diagnostics is in progress.";
            break;
        // 543 and 544 are the only listed values above 114; any larger value also goes to the
        // default branch.
        case 543:
            retCodeStrng = "Diagnostic is not running.";
            break;
        case 544:
            retCodeStrng = "CacheMemory Diagnostics not started, controller not in Service mode.";
            break;
        default:
            // For unlisted values the text comes from the return code class itself: value 2, for
            // example, resolves to the suffix of whichever RETCODE_ constant holds 2, or to
            // "Unknown Return Code: 2" if none does.
            retCodeStrng = fetchErrorCodeName(returnCode);
        }
        // Messages are returned as written with no number attached, so a caller that also wants
        // the numeric code must read returnCode.getValue itself.
        return retCodeStrng;
    }

    /**
     * Looks up the public RETCODE_ field of the return code class whose
     * value equals the given return code and returns its name without
     * the prefix. If no field matches, an "Unknown Return Code" text with
     * the numeric value is returned.
     *
     * @param rc a return code containing the error code value
     * @return a textual representation of the return code
     */
    private static String fetchErrorCodeName(ReturnCode rc) {
        // Only fields whose names begin with this prefix are candidates, and its length of 8
        // characters is what gets cut off the matching name, so a field named RETCODE_X yields X.
        String retcode = "RETCODE_";
        // The fallback text is built before the search so it is returned unchanged when no field
        // matches or when the search stops on an exception; for value 999 with no matching
        // constant the result is "Unknown Return Code: 999".
        String ret = "Unknown Return Code: "+rc.getValue();
        try {
            // getFields returns public fields only, inherited ones included, in no guaranteed
            // order.
            Field[] fields = rc.getClass().getFields();
            for (Field f : fields) {
                if (f.getName().startsWith(retcode)) {
                    // getInt reads the field as an int, and the rc argument is ignored for static
                    // fields. A prefixed field whose type cannot be widened to int throws, and the
                    // empty catch below then ends the whole scan, keeping whatever ret held at
                    // that point.
                    if (rc.getValue() == f.getInt(rc)) {
                        // There is no break, so if several constants share the value, the last one
                        // visited in getFields order is the one returned.
                        ret = f.getName().substring(retcode.length());
                    }
                }
            }
        } catch (Throwable t) { }
        // Never null: ret starts as the fallback text and is only ever replaced by a substring.
        return ret;
    }

}
