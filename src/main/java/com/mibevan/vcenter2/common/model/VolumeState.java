package com.mibevan.vcenter2.common.model;

/**
 * Where the state is normal or unknown, VolumeStatus gives the real condition.
 */
public enum VolumeState {
	create,
	
	/**
	 * Normal operating state.  If actual state is unknown then use VolumeStatus
	 */
	normal,
	
	delete,
	
	rollback,
	
	absent,
	
	migrate,
	migrate2,
	restore,
	init,
	pauseDelete,
	precommitted,
	
	/**
	 * If state cannot be decoded.  Use VolumeStatus
	 */
	unknown
}
