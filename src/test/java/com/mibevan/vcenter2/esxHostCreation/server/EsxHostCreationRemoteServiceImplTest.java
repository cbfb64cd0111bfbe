package com.mibevan.vcenter2.esxHostCreation.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.mibevan.vcenter2.testing.ModelTrees.tree;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.ClassRule;
import org.junit.Test;

import com.mibevan.vcenter2.common.exceptions.SecurityException;
import com.mibevan.vcenter2.common.vmware.VCenterContext;
import com.mibevan.vcenter2.esxHostCreation.client.AModelElement;
import com.mibevan.vcenter2.esxHostCreation.client.EsxHostME;
import com.mibevan.vcenter2.esxHostCreation.client.HbaME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayHostGroupME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayListME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayME;
import com.mibevan.vcenter2.esxHostCreation.client.UserDefinedHostME;
import com.mibevan.vcenter2.security.client.User;
import com.mibevan.vcenter2.testing.ArrayPlatforms;
import com.mibevan.vcenter2.testing.Fakes;

/**
 * The ESX host page's server side: the console's ESX host and its HBAs, the array tree built for
 * them, and the user's new host group and host created on a simulated array (array-protocol
 * platform).
 */
public class EsxHostCreationRemoteServiceImplTest {
    @ClassRule
    public static ArrayPlatforms arrays = new ArrayPlatforms("localhost");

    private static final VCenterContext CONTEXT = new VCenterContext("admin-session-0001",
            "https://localhost/sdk", "HostSystem:host-1");

    /** The service as its servlet runs it, for a session whose console user has the given role. */
    private static EsxHostCreationRemoteServiceImpl service(User.UserRole role) {
        HttpSession session = Fakes.session();
        User user = new User();
        user.setUserName("someone");
        user.setUserRole(role);
        session.setAttribute("vcenteruser", user);
        return new EsxHostCreationRemoteServiceImpl() {
            {
                perThreadRequest = new ThreadLocal<>();
                perThreadRequest.set(Fakes.request(session, Map.of(), Map.of()));
            }
        };
    }

    @Test
    public void aNewHostGroupAndHostWithAnEsxPortAreCreatedOnTheArray() throws Exception {
        EsxHostCreationRemoteServiceImpl service = service(User.UserRole.admin);
        EsxHostME esx = service.fetchEsxHost(CONTEXT);
        assertEquals("esx01.example.com[210000E0AA000001,iqn.1998-01.com.example:esx01,210000E0AA000002]",
                tree(esx));
        // the array host holding one of the ESX host's ports is shown in its group
        StorageArrayListME arrays = service.fetchStorageArrays(CONTEXT, esx);
        StorageArrayME array = (StorageArrayME) arrays.getChild(0);
        assertEquals("sim-localhost[cluster1[esx01[210000E0AA000001]]]", tree(array));

        // the page's edits: a new group holding a new host with the ESX host's second FC port
        StorageArrayHostGroupME group = new StorageArrayHostGroupME("VMWare_HG1", "");
        group.setState(AModelElement.STATE.ADDED);
        array.addChild(group);
        UserDefinedHostME host = new UserDefinedHostME("ESX_com_A", "");
        host.setState(AModelElement.STATE.ADDED);
        group.addChild(host);
        HbaME hba = (HbaME) esx.getChild(2);
        hba.setState(AModelElement.STATE.ADDED);
        host.addChild(hba);
        try {
            service(User.UserRole.readonly).processStorageArray(arrays);
            fail("a read-only user changed the array");
        } catch (SecurityException expected) {
        }
        List<String> log = service.processStorageArray(arrays);
        assertTrue(log.toString(), log.contains("sim-localhost: Add Port 210000E0AA000002 to Host ESX_com_A"));

        // after a reload, a new host goes into the group it is added under: cluster1, matched by
        // this ESX host's port, and VMWare_HG1 as another ESX host's page shows it
        esx = service.fetchEsxHost(CONTEXT);
        arrays = service.fetchStorageArrays(CONTEXT, esx);
        UserDefinedHostME inCluster = new UserDefinedHostME("hostW", "");
        inCluster.setState(AModelElement.STATE.ADDED);
        arrays.getChild(0).getChild(0).addChild(inCluster);
        hba = (HbaME) esx.getChild(1);
        hba.setState(AModelElement.STATE.ADDED);
        inCluster.addChild(hba);
        service.processStorageArray(arrays);
        VCenterContext otherEsx = new VCenterContext("admin-session-0001", "https://localhost/sdk", "HostSystem:host-3");
        arrays = service.fetchStorageArrays(otherEsx, service.fetchEsxHost(otherEsx));
        assertEquals("sim-localhost[VMWare_HG1[ESX_com_A]]", tree(arrays.getChild(0)));
        UserDefinedHostME inVmwareGroup = new UserDefinedHostME("ESX_B", "");
        inVmwareGroup.setState(AModelElement.STATE.ADDED);
        arrays.getChild(0).getChild(0).addChild(inVmwareGroup);
        service.processStorageArray(arrays);

        assertEquals("sim-localhost[cluster1[esx01[210000E0AA000001],hostW[iqn.1998-01.com.example:esx01]],"
                + "VMWare_HG1[ESX_com_A[210000E0AA000002],ESX_B]]",
                tree(service.fetchStorageArrays(CONTEXT, service.fetchEsxHost(CONTEXT)).getChild(0)));
    }
}
