package com.mibevan.vcenter2.common.ui;

import com.google.gwt.i18n.client.NumberFormat;
import com.mibevan.vcenter2.common.model.Snapshot;

import java.util.List;

public class MiscUIUtils {
	
	/**
	 * Divides by 1024 until the value is below 1024, then names the unit by how many divisions
	 * ran. Example: 1536 with one decimal place gives "1.5 KB".
	 */
	public static String getCapacityString(long capacity, int decimalPlaces) {

		int numThousands = 0;
		String byteString = " Bytes";
		String formatString = "0";
		if (decimalPlaces > 0)
			formatString += ".";
		for (int x = 0; x < decimalPlaces; x++)
			formatString += "0";
		String formattedResult = String.valueOf(capacity);
		while (capacity / (long) 1024 != 0) {

			double temp = (double) capacity / (double) 1024;
			formattedResult = NumberFormat.getFormat(formatString).format(temp);
			capacity = capacity / (long) 1024;
			numThousands++;
		}

		switch (numThousands) {
		case 1:
			byteString = " KB"; // KiloBytes
			break;
		case 2:
			byteString = " MB"; // MegaBytes
			break;
		case 3:
			byteString = " GB"; // GigaBytes
			break;
		case 4:
			byteString = " TB"; // TeraBytes
			break;

		}
		return formattedResult + byteString;
	}

	/**
	 * Builds a default snapshot name from the first 25 characters of the base
	 * name plus a "-N" suffix, picking the first N (1..99) not already used by
	 * an existing snapshot. Returns an empty string if none is free.
	 */
	public static String findDefaultSnapshotName(String baseName,
			List<Snapshot> currentSnaps) {
		int textLen = 25;
		// compute room for our suffix
		int limit = (baseName.length() > textLen) ? textLen : baseName.length();

		// Keeps at most 25 characters so the "-N" suffix adds no more than three. Example: "Vol"
		// with "Vol-1" taken gives "Vol-2".
		String candidateRoot = baseName.substring(0, limit);

		String ret = "";

		for (int i = 1; i < 100; i++) {
			String candidate = candidateRoot + "-" + i;
			boolean good = true;
			for (Snapshot snap : currentSnaps) {
				if (snap.getName().equals(candidate)) {
					good = false;
					break;
				}
			}
			if (good) {
				ret = candidate;
				break;
			}
		}
		return ret;
	}
}
