/*
 * Form for a storage array's connection data that converts between its text boxes and an
 * ArrayMetaData. setArrayMetaInfo fills the boxes and keeps the array id in internalKey.
 * getArrayMetaInfo builds a new ArrayMetaData from the boxes and that same key, so the id survives
 * an edit even though the form never shows it. Only the two address boxes and the password box are
 * placed in the table. The user id, street, city, state and zip boxes are still written and read,
 * so their values pass through unedited.
 */
package com.mibevan.vcenter2.arrayhome.client;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.mibevan.vcenter2.common.model.ArrayMetaData;
import com.mibevan.vcenter2.common.ui.LsiRestrictedTextBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Design note.
 * Url's are passed as a list, even though this widget
 * shows a maximum of two. This widget just takes the first
 * two locators, if they exist.
 */
public class ArrayInfoWidget extends Composite {
    private LsiRestrictedTextBox.DnsHostNameOrIP4TextBox ip1 = new LsiRestrictedTextBox.DnsHostNameOrIP4TextBox();
    private LsiRestrictedTextBox.DnsHostNameOrIP4TextBox ip2 = new LsiRestrictedTextBox.DnsHostNameOrIP4TextBox();
    private TextBox uid = new TextBox();
    private PasswordTextBox passwd = new PasswordTextBox();
    private TextBox addr = new TextBox();

    private TextBox city = new TextBox();

    private TextBox state = new TextBox();
    private TextBox zip = new TextBox();
    FlexTable panel = new FlexTable();

    String internalKey; // <-- not visible on form. The unique id of
      // the storage array.
    public ArrayInfoWidget() {
        // row counts up so each label and field pair takes the next table row, with labels right
        // aligned and fields left aligned.
        int row = 0;
        panel.setText(row, 0, "DNS Name or IP Address 1: ");
        panel.getCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
        panel.setWidget(row, 1, ip1);
        panel.getCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
        row++;

        panel.setText(row, 0, "DNS Name or IP Address 2: ");
        panel.getCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
        panel.setWidget(row, 1, ip2);
        panel.getCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
        row++;

        panel.setText(row, 0, "Password: ");
        panel.getCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
        panel.setWidget(row, 1, passwd);
        panel.getCellFormatter().setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
        row++;

        // The FlexTable becomes this Composite's root widget; GWT requires initWidget to be called
        // once, before the widget is used.
        initWidget(panel);
    }

   /**
    * Locks only the two address boxes; the password box stays editable.
    */
   public void disableNonMutableFields() {
        ip1.setEnabled(false);
        ip2.setEnabled(false);
    }
    public ArrayMetaData getArrayMetaInfo() {
        ArrayMetaData info = new ArrayMetaData();
        info.setStreetAddr1(addr.getText());
        List<String> ipAddresses = new ArrayList<String>();
        ipAddresses.add(ip1.getText());
        // The first address is always added, even when empty, while an empty second one is
        // dropped, so the list holds one or two entries.
        if (ip2.getText().length() > 0) {
            ipAddresses.add(ip2.getText());
        }

        info.setUrls(ipAddresses);
        info.setPasswd(passwd.getText());
        info.setCity(city.getText());
        info.setState(state.getText());
        info.setUserId(uid.getText());
        info.setZip(zip.getText());
        info.setId(internalKey);
        return info;
    }

    public void setArrayMetaInfo(ArrayMetaData info) {
        addr.setText(info.getStreetAddr1());
        List<String> ipAddresses = info.getUrls();
        // The size checks let a list of zero or one url blank the remaining address boxes instead
        // of throwing.
        ip1.setText(ipAddresses.size() > 0 ? ipAddresses.get(0) : "");
        ip2.setText(ipAddresses.size() > 1 ? ipAddresses.get(1) : "");
        uid.setText(info.getUserId());
        state.setText(info.getState());
        city.setText(info.getCity());
        zip.setText(info.getZip());
        // The id is kept so that getArrayMetaInfo returns the same id; the password box is not
        // touched by this method.
        internalKey = info.getId();
    }

    /**
     * Blanks both addresses and the password, leaving internalKey and the boxes outside the table
     * as they were.
     */
    public void clearIPs() {
        ip1.setText("");
        ip2.setText("");
        passwd.setText("");
    }
}
