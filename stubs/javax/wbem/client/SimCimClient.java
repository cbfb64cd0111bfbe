// Stand-in for a CIM-XML client (part of the JSR 48 client stand-in): each operation is answered
// by the in-process stand-in CIM server (CimServer) once the client is initialised.
package javax.wbem.client;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.cim.CIMArgument;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * Forwards each CIM operation to the in-process CimServer fetched by initialize, ignoring the
 * locales; close drops that server, and any later operation throws IllegalStateException until
 * initialize runs again. Results come back as iterators over fully built lists, not streamed as
 * from a real server.
 */
final class SimCimClient implements WBEMClient {
    private CimServer server;

    @Override
    public void initialize(CIMObjectPath scope, Subject subject, Locale[] locales) throws WBEMException {
        if (scope == null || subject == null) {
            throw new IllegalArgumentException("scope and subject are required");
        }
        server = CimServer.get();
    }

    @Override
    public void close() {
        server = null;
    }

    private CimServer server() throws WBEMException {
        if (server == null) {
            throw new IllegalStateException("Client not initialized");
        }
        return server;
    }

    private static CloseableIterator<CIMInstance> iterator(final List<CIMInstance> list) {
        final Iterator<CIMInstance> it = list.iterator();
        return new CloseableIterator<CIMInstance>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public CIMInstance next() {
                return it.next();
            }

            @Override
            public void close() {
            }

            @Override
            public WBEMException getWBEMException() {
                return null;
            }
        };
    }

    /**
     * The deep, propagated and includeClassOrigin flags are ignored here, unlike a real CIM-XML
     * client, which sends them with the request.
     */
    @Override
    public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath classPath, boolean deep, boolean propagated,
            boolean includeClassOrigin, String[] propertyList) throws WBEMException {
        return iterator(server().enumerateInstances(classPath, propertyList));
    }

    @Override
    public CloseableIterator<CIMInstance> associatorInstances(CIMObjectPath objectName, String assocClass,
            String resultClass, String role, String resultRole, boolean includeClassOrigin, String[] propertyList)
            throws WBEMException {
        return iterator(server().associators(objectName, assocClass, resultClass, role, resultRole, propertyList));
    }

    @Override
    public CloseableIterator<CIMInstance> referenceInstances(CIMObjectPath objectName, String resultClass, String role,
            boolean includeClassOrigin, String[] propertyList) throws WBEMException {
        return iterator(server().references(objectName, resultClass, role, propertyList));
    }

    @Override
    public CIMInstance getInstance(CIMObjectPath name, boolean localOnly, boolean includeClassOrigin,
            String[] propertyList) throws WBEMException {
        return server().getInstance(name, propertyList);
    }

    @Override
    public void modifyInstance(CIMInstance instance, String[] propertyList) throws WBEMException {
        server().modifyInstance(instance, propertyList);
    }

    @Override
    public CIMObjectPath createInstance(CIMInstance instance) throws WBEMException {
        return server().createInstance(instance);
    }

    @Override
    public void deleteInstance(CIMObjectPath path) throws WBEMException {
        server().deleteInstance(path);
    }

    @Override
    public Object invokeMethod(CIMObjectPath objectName, String methodName, CIMArgument<?>[] input,
            CIMArgument<?>[] output) throws WBEMException {
        return server().invokeMethod(objectName, methodName, input, output);
    }
}
