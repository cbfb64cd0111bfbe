package com.mibevan.vcenter2.common.model;

public enum ControllerStatus {
	/**
	 * Declaration order fixes ordinal() and compareTo; names such as service_mode and syspended
	 * are the exact valueOf() strings.
	 */
	degraded, failed, needsAttention, optimal, removed, rpaParError, service_mode, syspended, unknown

	// degraded: Controller module has completed recovery operations, but not all the volumes are on their preferred paths, 
	//     or the controller module is running on backup batteries. 
	//		 Either Store and Verify or a rebalancing utility is running to move volumes back to preferred paths.
	// failed: Controller module has failed.
	// needsAttention: Controller module needs attention (for example, controller module is missing).
	// optimal: Controller module is operating correctly.
	// removed: Controller module has been removed or is not installed.
	// rpaParError: Controller module is generating a Remote Peer Access PAR failure.
	// service_mode: Controller(s) are in service mode.
	// syspended: Controller(s) are suspended.
	// unknown: Controller status is not known.
}
