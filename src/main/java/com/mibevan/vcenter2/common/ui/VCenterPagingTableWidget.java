package com.mibevan.vcenter2.common.ui;

import com.google.gwt.gen2.event.shared.HandlerRegistration;
import com.google.gwt.gen2.table.client.AbstractScrollTable;
import com.google.gwt.gen2.table.client.FixedWidthFlexTable;
import com.google.gwt.gen2.table.client.FixedWidthGrid;
import com.google.gwt.gen2.table.client.MutableTableModel;
import com.google.gwt.gen2.table.client.PagingOptions;
import com.google.gwt.gen2.table.client.PagingScrollTable;
import com.google.gwt.gen2.table.client.SelectionGrid;
import com.google.gwt.gen2.table.client.TableDefinition;
import com.google.gwt.gen2.table.event.client.PageLoadHandler;
import com.google.gwt.gen2.table.event.client.RowSelectionHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;

/**
 * Paging table over a table model: the model hands out the rows of each page (and sorts them
 * when a header is clicked), the table definition renders them below a header row with the
 * given titles. Every page the table has loaded fires a page-load event.
 */
public class VCenterPagingTableWidget<T> extends Composite {
	private final MutableTableModel<T> model;
	private final FixedWidthGrid dataTable;
	private final PagingScrollTable<T> table;

	public VCenterPagingTableWidget(MutableTableModel<T> model, TableDefinition<T> def, String[] headers) {
		this.model = model;
		dataTable = new FixedWidthGrid();
		dataTable.setSelectionPolicy(SelectionGrid.SelectionPolicy.ONE_ROW);
		FixedWidthFlexTable headerTable = new FixedWidthFlexTable();
		for (int i = 0; i < headers.length; i++) {
			headerTable.setHTML(0, i, headers[i]);
			headerTable.getFlexCellFormatter().setHorizontalAlignment(0, i, HasHorizontalAlignment.ALIGN_CENTER);
		}
		table = new PagingScrollTable<T>(model, dataTable, headerTable, def);
		table.setResizePolicy(AbstractScrollTable.ResizePolicy.FILL_WIDTH);
		initWidget(table);
		// The table takes the height of the place it is put in and scrolls its rows there.
		setHeight("100%");
	}

	public PagingOptions createPagingControls() {
		return new PagingOptions(table);
	}

	public void setSortPolicy(AbstractScrollTable.SortPolicy policy) {
		table.setSortPolicy(policy);
	}

	public HandlerRegistration addRowSelectionHandler(RowSelectionHandler handler) {
		return dataTable.addRowSelectionHandler(handler);
	}

	public HandlerRegistration addPageLoadHandler(PageLoadHandler handler) {
		return table.addPageLoadHandler(handler);
	}

	/**
	 * The value shown in a row of the current page.
	 */
	public T getRowValue(int row) {
		return table.getRowValue(row);
	}

	public void setEmptyTableMessage(String message) {
		table.setEmptyTableWidget(new HTML(message));
	}

	public void setPageSize(int size) {
		table.setPageSize(size);
	}

	public void gotoFirstPage() {
		table.gotoFirstPage();
	}

	public void fillWidth() {
		table.fillWidth();
	}

	/**
	 * The number of rows of the model, over all pages.
	 */
	public int getRowCount() {
		return model.getRowCount();
	}

	public void setRowCount(int count) {
		model.setRowCount(count);
	}
}
