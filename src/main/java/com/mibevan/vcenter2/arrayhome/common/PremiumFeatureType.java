/*
 * Names the optional array features that an ArrayInfo can list through addFeature.
 */
package com.mibevan.vcenter2.arrayhome.common;

public enum PremiumFeatureType {
	snapshot,
	volumecopy,
	rvm;
}
