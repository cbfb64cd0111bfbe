/* Stand-in for the array management protocol client library: plain data holder (HostBoard). */
package devmgr.versioned.symbol;

public class HostBoard {
}
