package com.mibevan.vcenter2.esxHostCreation.client.panels;

import static com.mibevan.vcenter2.testing.ModelTrees.tree;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.mibevan.vcenter2.common.model.HbaInterfaceType;
import com.mibevan.vcenter2.esxHostCreation.client.AModelElement;
import com.mibevan.vcenter2.esxHostCreation.client.EsxHostME;
import com.mibevan.vcenter2.esxHostCreation.client.HbaME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayHostGroupME;
import com.mibevan.vcenter2.esxHostCreation.client.StorageArrayME;
import com.mibevan.vcenter2.esxHostCreation.client.UserDefinedHostME;

/**
 * The names the ESX host page gives new hosts and host groups, and how Suggest pairs Fibre Channel
 * HBAs into hosts. The controller's widgets need a browser, so it is made without its constructor
 * and only its model rules are called.
 */
public class HostCreationDialogControllerTest {

    private static HostCreationDialogController controller(String esxHostName) throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        HostCreationDialogController c = (HostCreationDialogController) unsafe.getClass()
                .getMethod("allocateInstance", Class.class).invoke(unsafe, HostCreationDialogController.class);
        Field esxHost = HostCreationDialogController.class.getDeclaredField("esxHost");
        esxHost.setAccessible(true);
        esxHost.set(c, new EsxHostME(esxHostName));
        return c;
    }

    private static Object call(HostCreationDialogController c, String name, Class<?>[] types, Object... args)
            throws Exception {
        Method m = HostCreationDialogController.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(c, args);
    }

    private HostCreationDialogController c;
    private final StorageArrayME array = new StorageArrayME("sim", "60000E50", true);
    private final StorageArrayHostGroupME group = new StorageArrayHostGroupME("VMWare_HG1", "g1");

    @Before
    public void setUp() throws Exception {
        c = controller("esx01.example.com");
        array.addChild(group);
    }

    @Test
    public void newNamesTakeTheFirstOneNotInUseOnTheArray() throws Exception {
        group.addChild(new UserDefinedHostME("ESX_com_A", "h1"));

        // the host base is the ESX host name after its last dot; hosts inside groups count too
        assertEquals("ESX_com_B", call(c, "calculateSuitableNewHostName", new Class<?>[] { StorageArrayME.class }, array));
        Class<?>[] types = { StorageArrayME.class, HbaInterfaceType.class };
        assertEquals("VMWare_HG2", call(c, "calculateSuitableNewHostGroupName", types, array, HbaInterfaceType.Fibre));
        assertEquals("VMWare_iSCSI_HG1", call(c, "calculateSuitableNewHostGroupName", types, array, HbaInterfaceType.IScsi));
    }

    @Test
    public void fibreHbasArePairedAcrossCardsOneHostAndGroupEach() throws Exception {
        ArrayList<StorageArrayHostGroupME> reuse = new ArrayList<>(List.of(group));
        // a and b are the two ports of one card (their WWPNs differ in one digit of each
        // identifier), c and d of a second card, e of a third
        ArrayList<HbaME> hbas = new ArrayList<>();
        for (String wwpn : new String[] { "21:00:00:1b:32:0a:0b:01", "21:01:00:1b:32:2a:0b:01",
                "21:00:00:1b:32:0c:0d:02", "21:01:00:1b:32:2c:0d:02", "21:00:00:1b:32:0e:0f:03" }) {
            hbas.add(new HbaME(wwpn));
        }

        call(c, "generateFCHosts", new Class<?>[] { StorageArrayME.class, ArrayList.class, ArrayList.class },
                array, reuse, hbas);

        assertEquals("sim[VMWare_HG1[ESX_com_A[21:00:00:1b:32:0a:0b:01,21:00:00:1b:32:0c:0d:02]],"
                + "VMWare_HG2[ESX_com_B[21:01:00:1b:32:2a:0b:01,21:01:00:1b:32:2c:0d:02]]]", tree(array));
        assertEquals(AModelElement.STATE.ADDED, array.getChild(1).getState());
        assertEquals(AModelElement.STATE.ADDED, array.getChild(0).getChild(0).getChild(1).getState());
        // an odd HBA is left for the user
        assertEquals(1, hbas.size());
        assertEquals("21:00:00:1b:32:0e:0f:03", hbas.get(0).getUniqueName());
    }
}
