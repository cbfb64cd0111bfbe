// Stand-in for the JSR 48 CIM client API (javax.wbem): an iterator over the results of a request.
package javax.wbem;

import java.util.Iterator;

public interface CloseableIterator<E> extends Iterator<E> {
    void close();

    WBEMException getWBEMException();
}
