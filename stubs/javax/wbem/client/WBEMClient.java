// Stand-in for the JSR 48 CIM client API (javax.wbem.client): the CIM operations the project calls.
package javax.wbem.client;

import java.util.Locale;

import javax.cim.CIMArgument;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * Declares only the ten CIM calls the program makes; the JSR 48 interface also declares class,
 * qualifier and query operations.
 */
public interface WBEMClient {
    void initialize(CIMObjectPath scope, Subject subject, Locale[] locales) throws WBEMException;

    void close();

    CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath classPath, boolean deep, boolean propagated,
            boolean includeClassOrigin, String[] propertyList) throws WBEMException;

    CloseableIterator<CIMInstance> associatorInstances(CIMObjectPath objectName, String assocClass,
            String resultClass, String role, String resultRole, boolean includeClassOrigin, String[] propertyList)
            throws WBEMException;

    CloseableIterator<CIMInstance> referenceInstances(CIMObjectPath objectName, String resultClass, String role,
            boolean includeClassOrigin, String[] propertyList) throws WBEMException;

    CIMInstance getInstance(CIMObjectPath name, boolean localOnly, boolean includeClassOrigin, String[] propertyList)
            throws WBEMException;

    void modifyInstance(CIMInstance instance, String[] propertyList) throws WBEMException;

    CIMObjectPath createInstance(CIMInstance instance) throws WBEMException;

    void deleteInstance(CIMObjectPath path) throws WBEMException;

    Object invokeMethod(CIMObjectPath objectName, String methodName, CIMArgument<?>[] input, CIMArgument<?>[] output)
            throws WBEMException;
}
