package com.mibevan.vcenter2.common.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.ui.TextBox;

/**
 * Constrain text boxes to something more specific, like something that accepts
 * numbers or hexadecimals.
 * 
 */
public abstract class LsiRestrictedTextBox extends TextBox {

	/**
	 * Test if this character is valid
	 * 
	 * @param keyCode
	 *            the typed character
	 * @return true if should be allowed
	 */
	protected abstract boolean validateChar(char keyCode);

	/**
	 * 
	 * @return true if whole text contents are valid
	 */
	public abstract boolean validateContent();

	public LsiRestrictedTextBox(Element element) {
		super(element);
		init();
	}

	public LsiRestrictedTextBox() {
		super();
		init();
	}

	/**
	 * Cancels any key press whose typed character fails validateChar. Text set by code
	 * never passes through this filter, so validateContent must recheck the whole text.
	 */
	private void init() {
		this.addKeyPressHandler(new KeyPressHandler() {

			public void onKeyPress(KeyPressEvent event) {
				NativeEvent nativeEvent = event.getNativeEvent();
				int kc = nativeEvent.getCharCode();

				// Reject keys that fail validation; keys that type no character (code 0) pass
				char c = (char) kc;
				if (kc != 0 && !validateChar(c)) {
					TextBox src = null;
					src = (TextBox) event.getSource();
					src.cancelKey();
				}
			}
		});

	}


	public static class IntegerTextBox extends LsiRestrictedTextBox {
        /**
         * The defaults accept any int. The range check in validateContent includes both ends.
         */
        private int low = Integer.MIN_VALUE;  // low range to check
        private int high = Integer.MAX_VALUE;  //high range to check

		public IntegerTextBox() {
			super();
		}

		public IntegerTextBox(int low, int high) {
			super();
			this.low = low;
			this.high = high;
		}

		public IntegerTextBox(Element element) {
			super(element);
		}


		/**
		 * Only digits are allowed, so a minus sign cannot be typed even when low is negative.
		 */
		protected boolean validateChar(char keyCode) {
			return Character.isDigit(keyCode);
		}
		public boolean validateContent() {
			String s = this.getText();
			boolean ret;
			try {
				// Empty text, or a value beyond the int range, throws here and counts as invalid.
				int n = Integer.parseInt(s);
				ret = ( n >= low && n <= high);
			} catch (Throwable t) {
				ret = false;
			}
			return ret;
		}

		public int getHigh() {
			return high;
		}

		public void setHigh(int high) {
			this.high = high;
		}

		public int getLow() {
			return low;
		}

		public void setLow(int low) {
			this.low = low;
		}
	}

	
	public static class RealTextBox extends LsiRestrictedTextBox {

		/**
		 * Constructor.
		 */
		public RealTextBox() {
			super();
		}

		public RealTextBox(Element element) {
			super(element);
		}


		protected boolean validateChar(char keyCode) {
			// Several dots can be typed. parseDouble then rejects that text in validateContent.
			return Character.isDigit(keyCode) || keyCode=='.';
		}
		public boolean validateContent() {
			String s = this.getText();
			boolean ret;
			try {
				// Empty or unparseable text throws and is reported invalid.
				Double.parseDouble(s);
				ret = true;
			} catch (Throwable t) {
				ret = false;
			}
			return ret;
		}
	}
	
	public static class UserLabelTextBox extends LsiRestrictedTextBox {
		public UserLabelTextBox() {
			super();
			// Labels are capped at 30 characters.
			this.setMaxLength(30);
		}

		public UserLabelTextBox(Element element) {
			super(element);
			this.setMaxLength(30);
		}

		protected boolean validateChar(char keyCode) {
			return Character.isLetterOrDigit(keyCode) || keyCode == '_' || keyCode == '-' || keyCode == '#';
		}
		public boolean validateContent() {
			// Starting at false makes empty text invalid. The loop stops at the first rejected
			// character.
			boolean ret = false;
			String s = this.getText();
			for (int i=0;i<s.length();i++) {
				char testChar = s.charAt(i);
				ret = validateChar(testChar);
				if (!ret)
					break;
			}
			return ret;
		}
	}
	
	public static class DnsHostNameOrIP4TextBox extends LsiRestrictedTextBox {

		public DnsHostNameOrIP4TextBox() {
			super();
			this.setMaxLength(30);
		}
		
		public DnsHostNameOrIP4TextBox(Element element) {
			super(element);
			this.setMaxLength(30);
		}

		protected boolean validateChar(char keyCode) {
			boolean ret = Character.isLetterOrDigit(keyCode) || 
			keyCode == '.' || keyCode=='-';
			return ret;
		}
		public boolean validateContent() {
			// Same rule as UserLabelTextBox: empty text is invalid, and checking stops at the
			// first bad character.
			boolean ret = false;
			String s = this.getText();
			for (int i=0;i<s.length();i++) {
				char testChar = s.charAt(i);
				ret = validateChar(testChar);
				if (!ret)
					break;
			}
			return ret;
		}
	}

	public static class HexTextBox extends LsiRestrictedTextBox {
		/**
		 * Constructor accepting up to 16 hex characters.
		 */
		public HexTextBox() {
			super();
			// Default cap is 16 hex characters. The length constructors set a different cap.
			this.setMaxLength(16);
		}

		/**
		 * WWN length for constructor
		 * 
		 * @param length
		 *            valid hex characters
		 */
		public HexTextBox(int length) {
			super();
			this.setMaxLength(length);
		}

		public HexTextBox(Element element) {
			super(element);
			this.setMaxLength(16);
		}

		/**
		 * WWN length for constructor
		 * 
		 * @param length
		 *            valid hex characters
		 */
		public HexTextBox(Element element, int length) {
			super(element);
			this.setMaxLength(length);
		}

		protected boolean validateChar(char keyCode) {
			boolean ret = Character.isDigit(keyCode) ||
			(keyCode >= 'a' && keyCode <= 'f') ||
			(keyCode >= 'A' && keyCode <= 'F');

			return ret;
		}

		public boolean validateContent() {
			// Empty text is invalid here as well.
			boolean ret = false;
			String s = this.getText();
			for (int i=0;i<s.length();i++) {
				char testChar = s.charAt(i);
				ret = validateChar(testChar);
				if (!ret)
					break;
			}
			return ret;
		}
	}

}
