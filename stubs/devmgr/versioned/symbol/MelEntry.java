/* Stand-in for the array management protocol client library: plain data holder (MelEntry). */
package devmgr.versioned.symbol;

public class MelEntry {
    private long sequenceNumber;
    private long timeStamp;
    private int eventNumber;
    private int category;
    private MelPriority priority;
    private int componentType;
    private byte[] componentLocation;
    private int reportingController;
    private int asc;
    private int ascq;

    public long getSequenceNumber() { return sequenceNumber; }

    public void setSequenceNumber(long sequenceNumber) { this.sequenceNumber = sequenceNumber; }

    public long getTimeStamp() { return timeStamp; }

    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }

    public int getEventNumber() { return eventNumber; }

    public void setEventNumber(int eventNumber) { this.eventNumber = eventNumber; }

    public int getCategory() { return category; }

    public void setCategory(int category) { this.category = category; }

    public MelPriority getPriority() { return priority; }

    public void setPriority(MelPriority priority) { this.priority = priority; }

    public int getComponentType() { return componentType; }

    public void setComponentType(int componentType) { this.componentType = componentType; }

    public byte[] getComponentLocation() { return componentLocation; }

    public void setComponentLocation(byte[] componentLocation) { this.componentLocation = componentLocation; }

    public int getReportingController() { return reportingController; }

    public void setReportingController(int reportingController) { this.reportingController = reportingController; }

    public int getAsc() { return asc; }

    public void setAsc(int asc) { this.asc = asc; }

    public int getAscq() { return ascq; }

    public void setAscq(int ascq) { this.ascq = ascq; }
}
