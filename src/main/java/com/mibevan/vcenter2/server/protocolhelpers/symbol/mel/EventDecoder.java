package com.mibevan.vcenter2.server.protocolhelpers.symbol.mel;

import devmgr.versioned.symbol.MelEntry;
import devmgr.versioned.symbol.UnicodeTranslator;

import java.util.Date;

/**
 * Turns the coded fields of an event log (MEL) entry into the texts shown to the user. Texts come
 * from the EventStrings bundle: category.N, component.N, priority.N, controller.N and event.XXXX
 * (the event number as four upper-case hex digits); a missing text shows its key.
 */
public final class EventDecoder
{
    private EventDecoder()
    {
    }

    public static String getEventCategory(MelEntry me)
    {
        return Resource.getString("category." + me.getCategory());
    }

    public static String getComponentType(MelEntry me)
    {
        return Resource.getString("component." + me.getComponentType());
    }

    /**
     * The event number in hex, e.g. "0x5001".
     */
    public static String getEventType(MelEntry me)
    {
        return String.format("0x%04X", me.getEventNumber());
    }

    public static String getEventPriority(MelEntry me)
    {
        return Resource.getString("priority." + me.getPriority().getValue());
    }

    /**
     * The entry's time stamp, which the array gives in seconds.
     */
    public static Date getDate(MelEntry me)
    {
        return new Date(me.getTimeStamp() * 1000L);
    }

    public static String getComponentLocation(MelEntry me)
    {
        byte[] loc = me.getComponentLocation();
        return loc == null ? "" : UnicodeTranslator.getString(loc);
    }

    public static String getDescription(MelEntry me)
    {
        return Resource.getString(String.format("event.%04X", me.getEventNumber()));
    }

    /**
     * Additional sense code and qualifier, e.g. "3F/0E".
     */
    public static String getAscAscq(MelEntry me)
    {
        return String.format("%02X/%02X", me.getAsc(), me.getAscq());
    }

    public static String getEventSourceController(MelEntry me)
    {
        return Resource.getString("controller." + me.getReportingController());
    }
}
