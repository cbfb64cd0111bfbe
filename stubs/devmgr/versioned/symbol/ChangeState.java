/* Stand-in for the array management protocol client library: plain data holder (ChangeState). */
package devmgr.versioned.symbol;

public class ChangeState {
    private long configGeneration;
    private long lastCriticalMelSeqNumber;

    public long getConfigGeneration() { return configGeneration; }

    public void setConfigGeneration(long configGeneration) { this.configGeneration = configGeneration; }

    public long getLastCriticalMelSeqNumber() { return lastCriticalMelSeqNumber; }

    public void setLastCriticalMelSeqNumber(long lastCriticalMelSeqNumber) { this.lastCriticalMelSeqNumber = lastCriticalMelSeqNumber; }
}
