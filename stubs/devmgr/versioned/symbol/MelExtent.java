/* Stand-in for the array management protocol client library: plain data holder (MelExtent). */
package devmgr.versioned.symbol;

public class MelExtent {
    private long startingSeqNum;
    private long endingSeqNum;

    public long getStartingSeqNum() { return startingSeqNum; }

    public void setStartingSeqNum(long startingSeqNum) { this.startingSeqNum = startingSeqNum; }

    public long getEndingSeqNum() { return endingSeqNum; }

    public void setEndingSeqNum(long endingSeqNum) { this.endingSeqNum = endingSeqNum; }
}
