/* Stand-in for the array management protocol client library: plain data holder (MelEntryList). */
package devmgr.versioned.symbol;

public class MelEntryList {
    private MelEntry[] events;

    public MelEntry[] getEvents() { return events; }

    public void setEvents(MelEntry[] events) { this.events = events; }
}
