package com.mibevan.vcenter2.common.model;

/**
 * DiskDrive.isUseable accepts only optimal; bypassed, replaced, unknown and every other value mark
 * a drive unusable. Declaration order sets ordinal() and compareTo, so reordering changes any sort
 * on status.
 */
public enum DriveStatus {
    bypassed,
    failed,
    incompatible,
    optimal,
    removed,
    replaced,
    unresponsive,
    unknown

//    bypassed: Drive has been bypassed because of channel issues.
//
//            failed: Drive has failed.
//		Note:  A failed drive is one for which the array software has placed a request to fail the drive.
//
//            incompatible: Drive is incompatible with the other drives in its disk group.
//    For example, the drive might have different capacity, or the drive might have different
//    data assurance capability, and so on.
//
//    optimal: Drive is operating correctly.
//
//    removed: Drive has been removed.
//		Note:  When a drive fails, the array software automatically attempts to fail a mirror drive
//		of that drive.  When the failure is complete, if a hot spare is available, automatic
//		reconstruction begins. If the mirrored pair cannot be failed, error recovery software
//		attempts to fail this drive.
//
//            replaced: Drive has been replaced.
//		Note:  The replaced status is set by the array software when a Replace Drive service action
//		is run and there is at least one mirrored pair of drives that cannot be resolved. Instead
//		of failing the drive and placing it in a removed status, the array software commands
//		the drive to place itself in the idle state in preparation for removal of the drive.
//		After one of the mirrored pairs is resolved, the drive status is changed to removed.
//
//            unresponsive: Drive is considered unresponsive. Drive might not be able to report its status or open
//            for data transfer.
//
//            unknown: Drive status not known.
}
