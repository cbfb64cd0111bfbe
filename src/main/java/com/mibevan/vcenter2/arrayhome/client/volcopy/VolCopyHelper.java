/*
 * Maps a numeric copy priority to its display name: 0 through 4 give Lowest through Highest, and
 * any other value gives Undefined.
 */
package com.mibevan.vcenter2.arrayhome.client.volcopy;

/**
 * class VolCopyHelper
 *
 * Helper method(s) for volcopy wizard
 *
 */
public class VolCopyHelper {


	public static String getTextForPriority(int n) {
		String ret = null;
		switch(n) {
		case 0:
			ret = "Lowest";
			break;
		case 1:
			ret = "Low";
			break;
		case 2:
			ret = "Medium";
			break;
		case 3:
			ret = "High";
			break;
		case 4:
			ret = "Highest";
			break;
		default:
			ret = "Undefined";
			break;
		}
		return ret;
	}
}
