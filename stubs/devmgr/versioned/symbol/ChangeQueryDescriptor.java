/* Stand-in for the array management protocol client library: plain data holder (ChangeQueryDescriptor). */
package devmgr.versioned.symbol;

public class ChangeQueryDescriptor {
    private ChangeState lastKnown = new ChangeState();
    private int maxWait;

    public ChangeState getLastKnown() { return lastKnown; }

    public void setLastKnown(ChangeState lastKnown) { this.lastKnown = lastKnown; }

    public int getMaxWait() { return maxWait; }

    public void setMaxWait(int maxWait) { this.maxWait = maxWait; }
}
