package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import com.mibevan.vcenter2.common.model.RaidLevel;

/**
 * Conversions from model values to SYMbol values.
 */
public class ConversionUtils
{
    /**
     * The SYMbol RAID level number of a model RAID level; unknown gives -1, which asks the array
     * for any level.
     */
    public static int convertRaidLevel(RaidLevel rl)
    {
        switch (rl)
        {
            case zero:
                return 0;
            case one:
                return 1;
            case three:
                return 3;
            case five:
                return 5;
            case six:
                return 6;
            default:
                return -1;
        }
    }
}
