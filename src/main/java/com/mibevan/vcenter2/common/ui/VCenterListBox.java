package com.mibevan.vcenter2.common.ui;

import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.ui.ListBox;

import java.util.ArrayList;
import java.util.List;

/**
 * ListBox that keeps one user object per item. The user data stays aligned with the items:
 * items added without user data hold null, and clearing the items removes their data.
 */
public class VCenterListBox<T> extends ListBox {
	private final List<T> userData = new ArrayList<T>();

	public VCenterListBox(boolean multipleSelect) {
		super();
		setMultipleSelect(multipleSelect);
	}

	public void addItemWithUserData(String item, T data) {
		addItem(item);
		userData.set(getItemCount() - 1, data);
	}

	public T getUserData(int index) {
		return userData.get(index);
	}

	/**
	 * Every addItem and insertItem of ListBox ends here.
	 */
	@Override
	public void insertItem(String item, Direction dir, String value, int index) {
		int count = getItemCount();
		super.insertItem(item, dir, value, index);
		userData.add(index < 0 || index >= count ? count : index, null);
	}

	@Override
	public void clear() {
		super.clear();
		userData.clear();
	}
}
