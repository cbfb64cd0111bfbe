package com.mibevan.vcenter2.esxHostCreation.client.panels;

/**
 * Fibre HBA wrapper class for better working with WWNs.
 * 
 *
 */
class FibreHBAInfo {
	
	 public enum FORMAT { IEEE_STD, IEEE_EXT, IEEE_REG, UNKNOWN };
	 
	 private FORMAT format;
	 private String manufacturer;
	 private String identifier1;
	 private String identifier2;
	 private String wwn;
	
	 /**
	 * Creates a new instance of a fibre HBA wrapper object.
	 * @param awwn WWN data for the HBA.
	 */
	public FibreHBAInfo(String awwn) {
		// Colons are stripped and letters lowered, so WWNs compare regardless of how they were
		// written.
		wwn = awwn.toLowerCase().replaceAll(":", "");
		
		// Example: 10:00:aa:bb:cc:11:22:33 becomes 1000aabbcc112233, giving manufacturer aabbcc
		// and identifier1 112233. At least 10 digits are needed, or substring throws.
		if (wwn.startsWith("1000"))  {
			format = FORMAT.IEEE_STD;
			manufacturer = wwn.substring(4,10);
			identifier1 = wwn.substring(10);
			identifier2 = "";
		} else if (wwn.startsWith("2"))  {
			format = FORMAT.IEEE_EXT;
			identifier1 = wwn.substring(1, 4);
			manufacturer = wwn.substring(4, 10);
			identifier2 = wwn.substring(10);
		} else if (wwn.startsWith("5"))  {
			format = FORMAT.IEEE_REG;
			manufacturer = wwn.substring(1, 7);
			identifier1 = wwn.substring(7);
			identifier2 = "";
		} else {
			// For this format the manufacturer and both identifiers stay null.
			format = FORMAT.UNKNOWN;
		}
	}
	
	/**
	 * Returns the full WWN for the fibre HBA.
	 * @return WWN data for the HBA.
	 */
	public String getWWN() {
		return wwn;
	}
	
	/**
	 * Returns the format of the WWN.
	 * @return {@link FORMAT} The WWN format.
	 */
	public FORMAT getFormat() {
		return format;
	}
	
	/**
	 * Returns the manufacturer data for the WWN.
	 * @return Manufacturer data for the HBA.
	 */
	public String getManufacturer() {
		return manufacturer;
	}
	
	/**
	 * Returns the first unique identifier on the WWN.
	 * @return First identifier.
	 */
	public String getIdentifier1() {
		return identifier1;
	}

	/**
	 * Returns the second unique identifier on the WWN.
	 * @return Second identifier.
	 */
	public String getIdentifier2() {
		return identifier2;
	}

	/**
	 * True only when the strings have equal length and differ in exactly one position. Identical
	 * strings are not similar. Example: 112233 and 112234 are similar, 112233 and 112244 are not.
	 */
	private boolean areStringsSimilar(String str1, String str2) {
		if (str1.length() != str2.length())
			return false;
		
		int minimumCharDifference = 1;
		int maximumCharDifference = 1;
		int numberOfDifferences = 0;
		
		for (int i = 0; i < str1.length(); i++) {
			char c1 = str1.charAt(i);
			char c2 = str2.charAt(i);
			
			int diff = Math.abs(c1 - c2);
			
			// Count every position where the characters differ.
			if (diff != 0) {
				numberOfDifferences++;
			}

		}
		
		if (numberOfDifferences > maximumCharDifference)
			return false;
		
		if (numberOfDifferences < minimumCharDifference)
			return false;
		
		return true;
	}
	
	/**
	 * <ul>
	 * <li><code>boolean isFromSameCard(FibreHBAInfo)</code>
	 * <ul>
	 * Determines if two are on the same card.  This may take a bit of guess-work
	 * due to the way that WWPNs are generated.
	 * <li><code>FibreHBAInfo otherPort</code>:  Information for the other port
	 * to which we are comparing the current object.</ul>
	 * @return <code>boolean</code>:  Whether or not the two ports 
	 * are likely to be on the same card:
	 * <ul><li>TRUE - both ports are likely on the same card.</li>
	 * <li>FALSE - otherwise.</li>
	 * </ul>
	 * </ul></ul>
	 */
	public boolean isFromSameCard(FibreHBAInfo otherPort) {

		// Two ports match only if their format is known and equal, their manufacturer is equal
		// and each non-empty identifier differs from its counterpart in exactly one character.
		if (getFormat() != otherPort.getFormat() || getFormat() == FORMAT.UNKNOWN)
			return false;
		
		if (!getManufacturer().equals(otherPort.getManufacturer()))
			return false;
		
		if (!areStringsSimilar(getIdentifier1(), otherPort.getIdentifier1()))
			return false;
		
		if (!(getIdentifier2().isEmpty() && otherPort.getIdentifier2().isEmpty())
				&& !areStringsSimilar(getIdentifier2(), otherPort.getIdentifier2()))
			return false;
		
		return true;
	}
	
}
