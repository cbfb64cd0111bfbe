/* Stand-in for the array management protocol client library: plain data holder (Fan). */
package devmgr.versioned.symbol;

public class Fan {
    private FanRef fanRef;

    public FanRef getFanRef() { return fanRef; }

    public void setFanRef(FanRef fanRef) { this.fanRef = fanRef; }
}
