package com.mibevan.vcenter2.server;

/**
 * Generic interface for a service that a hardware device can provide.
 * All service interfaces should extend this one.
 */
public interface FeatureService {

}
