package com.mibevan.vcenter2.server.protocolhelpers.cim;

import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;

/**
 * Values of the CIM method arguments and return codes used with the storage configuration service
 * (SMI-S / DMTF values).
 */
public class CIM_CONSTANTS {

    /** Return codes of extrinsic methods. */
    public static final class RETURN_CODE {
        public static final UnsignedInteger32 OK = new UnsignedInteger32(0);
        /** Method parameters checked, job started. */
        public static final UnsignedInteger32 OK_JOB_STARTED = new UnsignedInteger32(0x1000);
    }

    public static final class STORAGE_CAPABILITY {
        /** SettingType of CreateSetting. */
        public static final class SETTING_TYPE {
            public static final UnsignedInteger16 GOAL = new UnsignedInteger16(3);
        }
    }

    public static final class STORAGE_CONFIG_SERVICE {
        public static final class TYPE {
            /** CopyType of CreateReplica for a snapshot: unsynchronized, associated. */
            public static final UnsignedInteger16 SNAPSHOT_COPY_TYPE = new UnsignedInteger16(4);
            /** ElementType of CreateOrModifyElementFromStoragePool: a storage volume. */
            public static final UnsignedInteger16 ELEMENT_TYPE_VOLUME = new UnsignedInteger16(2);
        }
    }

    public static final class STORAGE_SETTING {
        /** Data and package redundancy values. */
        public static final class REDUNDANCY_VAL {
            public static final UnsignedInteger16 ZERO = new UnsignedInteger16(0);
            public static final UnsignedInteger16 ONE = new UnsignedInteger16(1);
            public static final UnsignedInteger16 TWO = new UnsignedInteger16(2);
        }

        /** Values of the Encryption property of a storage setting. */
        public static final class ENCRYPT_VAL {
            public static final UnsignedInteger16 OFF = new UnsignedInteger16(0);
            public static final UnsignedInteger16 ON = new UnsignedInteger16(1);
        }
    }
}
