package com.mibevan.vcenter2.platforms.legacycim;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.WBEMClient;

/**
 * Helpers for the shared-secret service that the device hosts through CIM_HostedService.
 */
public class SharedSecretUtils {

	/**
	 * 
	 * Tells the device that the credentials, that it uses in
	 * order to authenticate incoming connections to the server deployed on the
	 * device, need to be changed.
	 * 
	 * @param n_pw
	 *            The new password for the device.
	 * @param o_pw
	 *            The current password for the device.
	 * @param encrypt
	 *            The encryption mechanism for updating the device
	 *            password, from the CIM_EncryptionMethod enumeration
	 * @return boolean for true on success, false on failure.
	 */
	public boolean changeDeviceCredentials(WBEMClient conn, CIMObjectPath deviceId, String n_pw, String o_pw,
			UnsignedInteger16 encrypt) throws WBEMException {

			UnsignedInteger16 rc = null;
			CIMArgument[] inArguments = null;
			CIMArgument[] outArguments = new CIMArgument[1];

			// Without a service the method is not invoked and the result is false. Only a return
			// code of 0 counts as success.
			CIMInstance _service = getSecretService(conn, deviceId);
			if (_service != null) {
				inArguments = new CIMArgument[] {
						new CIMArgument("NewSecret", new CIMDataType(CIMDataType.STRING, 1), n_pw), new CIMArgument("OldSecret",
								new CIMDataType(CIMDataType.STRING, 1), o_pw),
						new CIMArgument("EncryptionMethod", new CIMDataType(CIMDataType.UINT16, 1), encrypt) };

				rc = (UnsignedInteger16) conn.invokeMethod(_service.getObjectPath(), "ChangeDeviceCredentials",
						inArguments, outArguments);
			}
			return (rc != null && rc.intValue() == 0);

	}





	/**
	 * Change the current shared secret.
	 * 
	 * @param deviceId
	 *            Logical Object ID which represents this device.
	 * 
	 * @param s
	 *            The new shared secret.
	 * 
	 * @return CIMInstance that represents the SharedSecret
	 * @throws WBEMException
	 *             if the request fails.
	 */
	public CIMInstance modifySharedSecret(WBEMClient conn, CIMObjectPath deviceId, String s) throws WBEMException {

		// Retrieve the Shared Key service
		CIMInstance service = getSecretService(conn, deviceId);

		// Retrieve the Shared Secret
		CIMInstance secret = (service != null) ? getSharedSecret(conn, service.getObjectPath()) : null;

		if (secret != null) {

			// Modify the Shared Secret.
			CIMProperty[] properties = {
					new CIMProperty("Secret", CIMDataType.STRING_T, s),
					new CIMProperty("RemoteID", CIMDataType.STRING_T, "UserID") };

			// Replaces or sets Secret, and sets RemoteID to the literal "UserID".
			secret = secret.deriveInstance(properties);

			// The caller gets the server's copy after the modify, not the locally derived
			// instance. With no associated secret, nothing is modified and null is returned.
			conn.modifyInstance(secret, null);

			// Refresh from the server so that we make sure to have the latest
			// pieces.
			secret = conn.getInstance(secret.getObjectPath(), false, false, null);

		}

		return secret;
	}



	/**
	 * Retrieves the Shared secret.
	 * 
	 * @return CIMInstance
	 * @exception WBEMException
	 *                Thrown in case of an error.
	 */
	protected CIMInstance getSharedSecret(WBEMClient conn, CIMObjectPath serviceID) throws WBEMException {
		CIMInstance _secret = null;

		CloseableIterator<CIMInstance> it = conn.associatorInstances(serviceID, "CIM_SharedSecretIsShared",
				"CIM_SharedSecret", null, null, true, null);

		// Only the first associated instance is used. The iterator is always closed, and the
		// result is null when there is none.
		try {
			if (it.hasNext()) {
				_secret = it.next();
			}
		} finally {
			it.close();
		}
		return _secret;
	}

	/**
	 * Retrieves the service required in order to execute shared secret
	 * modification or device credentials updates. There is typically only one
	 * such service for a Device.
	 * 
	 * @return CIMInstance of the service
	 * @throws WBEMException
	 */
	protected CIMInstance getSecretService(WBEMClient conn, CIMObjectPath deviceID) throws WBEMException {
		CIMInstance _service = null;

		CloseableIterator<CIMInstance> it = conn.associatorInstances(deviceID, "CIM_HostedService",
				"CIM_SharedSecretService", null, null, true, null);

		// Only the first associated service is used. The result is null when there is none.
		try {
			if (it.hasNext()) {
				_service = it.next();
			}
		} finally {
			it.close();
		}

		return _service;
	}

}
