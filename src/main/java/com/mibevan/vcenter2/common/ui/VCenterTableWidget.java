package com.mibevan.vcenter2.common.ui;

import com.google.gwt.gen2.table.client.AbstractScrollTable;
import com.google.gwt.gen2.table.client.FixedWidthFlexTable;
import com.google.gwt.gen2.table.client.FixedWidthGrid;
import com.google.gwt.gen2.table.client.ScrollTable;
import com.google.gwt.gen2.table.client.SelectionGrid;
import com.google.gwt.gen2.table.event.client.RowSelectionHandler;
import com.google.gwt.gen2.table.override.client.FlexTable;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Table with a set number of columns and user defined number of rows. 
 * When instantiated with a list of string column headers it creates a 
 * column for each column header. An extra last column is hidden (invisible) and
 * keeps the original row number of each row. 
 * 
 * @note Row data defaults to Strings unless a Widget is passed to setRowData() 
 * @note To instantiate with a minimum amount of columns use 1 string
 *
 */

public class VCenterTableWidget extends Composite {
	private FixedWidthGrid dataTable; 
	private FixedWidthFlexTable headerTable; 

	ScrollTable scrollTable;
	final HasHorizontalAlignment.HorizontalAlignmentConstant HEADER_COL_ALIGNMENT = HasHorizontalAlignment.ALIGN_CENTER;
	List userData = new ArrayList();
	HasHorizontalAlignment.HorizontalAlignmentConstant[] columnAlignment;
	String columnHeaders[];

	/**
	 * Constructor that takes in a list of string column headers.
	 * @param columns all the headers of each column 
	 */
	public VCenterTableWidget(String... columns) {
		// The header count bounds setColumnAlignment and sizes columnAlignment. The grid gets one
		// extra column for the hidden row number.
		columnHeaders = columns; 
		// Create the data table
		int totalColumnCount = columns.length + 1; 
		// With 3 headers the grid has 4 columns, and column 3 holds the hidden row-number label.
		dataTable = new FixedWidthGrid(0, totalColumnCount);
		dataTable.setSelectionPolicy(SelectionGrid.SelectionPolicy.ONE_ROW);
		headerTable = new FixedWidthFlexTable(); 
		// There is one alignment slot per user column and none for the hidden column.
		columnAlignment = new HasHorizontalAlignment.HorizontalAlignmentConstant[columns.length]; 
		FlexTable.FlexCellFormatter formatter = headerTable.getFlexCellFormatter();
		for (int i = 0; i < columns.length; i++) {
			headerTable.setHTML(0, i, columns[i]); 			
			formatter.setHorizontalAlignment(0, i,HEADER_COL_ALIGNMENT); 
		}
		// hidden column that stores the original row count (so we know what is off screen)
		// make sure it's size 0 
		headerTable.setHTML(0,totalColumnCount-1, ""); 
		// The header row already spans every column, the hidden one included, so header and grid
		// column counts agree.
		scrollTable = new ScrollTable(dataTable, headerTable);
		initWidget(scrollTable);
		scrollTable.setResizePolicy(AbstractScrollTable.ResizePolicy.FILL_WIDTH);
		scrollTable.setSortPolicy(AbstractScrollTable.SortPolicy.DISABLED);  

		dataTable.setSelectionPolicy(SelectionGrid.SelectionPolicy.ONE_ROW); 
		setColumnWidth(totalColumnCount-1, 0); 
		// Zero width keeps the hidden column from taking visible space, both as the scroll table
		// limit and as the grid width.
		scrollTable.setMaximumColumnWidth(totalColumnCount-1, 0);
		dataTable.setColumnWidth(totalColumnCount-1, 0); 
	}

	/**
	 * Set selection policy, default is 1 line only 
	 * @param pol
	 */
	public void setSelectionPolicy(SelectionGrid.SelectionPolicy pol) {
		dataTable.setSelectionPolicy(pol);
	}

	/* 
	 * Set and override height and width methods 
	 * @see com.google.gwt.user.client.ui.Widget#setWidth(java.lang.String)
	 */
	@Override
	public void setWidth(String w) {
		// The inner scroll table is sized along with the composite so both stay the same size.
		scrollTable.setWidth(w);
		super.setWidth(w);
	}

	@Override
	public void setHeight(String w) {
		scrollTable.setHeight(w);
		super.setHeight(w);
	}

	@Override
	public void setSize(String w, String h) {
		scrollTable.setSize(w, h);
		super.setSize(w, h);
	}


	/**
	 * Set alignment for cells in a column (horizontal)
	 * @param col 
	 * @param alignment
	 */
	public void setColumnAlignment( int col, HasHorizontalAlignment.HorizontalAlignmentConstant alignment) {
		// Indexes at or past the header count, the hidden column included, are ignored. A negative
		// index throws ArrayIndexOutOfBoundsException.
		if (col < columnHeaders.length) {
			columnAlignment[col] = alignment;
		}
	}

	/**
	 * Styles one row: a single user column gets the plain cell style, otherwise First, middle and
	 * Last. With 4 user columns, column 0 is First, 1 and 2 are middle, 3 is Last.
	 */
	private void setRowGrid(int row) {
		int columnCount = headerTable.getColumnCount();
		int userColumnCount = columnCount - 1; // dont count last hidden column
		if (userColumnCount == 1) {
			dataTable.getCellFormatter().setStylePrimaryName(row,0,
			"VCenter-ScrollTableCell");
		}
		else {
			dataTable.getCellFormatter().setStylePrimaryName(row,0,
			"VCenter-ScrollTableCellFirst");
			// last column is for row count relative to MEL only (not displayed)
			for (int i = 1; i < userColumnCount -1; i++) {
				// if all middle columns
				dataTable.getCellFormatter().setStylePrimaryName(row,i,
				"VCenter-ScrollTableCell");
				// Alignment is read and applied at index i-1, so with 4 user columns the
				// alignments of columns 0 and 1 are applied.
				if (columnAlignment[i-1] != null) {
					dataTable.getCellFormatter().setHorizontalAlignment(row,i-1,columnAlignment[i-1]);	
					
				}
			}
			// last column formatted
			dataTable.getCellFormatter().setStylePrimaryName(row,userColumnCount-1,
			"VCenter-ScrollTableCellLast");

		}
		// apply the configured alignment to every user column
		for (int i = 0; i < userColumnCount; i++) {
			if (columnAlignment[i] != null) {
				dataTable.getCellFormatter().setHorizontalAlignment(row,i,columnAlignment[i]);
			}
		}
	}

	/**
	 * Excludes the hidden row-number column.
	 */
	public int getColumnCount() {
		return headerTable.getColumnCount() - 1;  /// remove last hidden
	}
	
	/**
	 * Set a list of column widths for respective columns
	 * starting at column zero
	 * @param size
	 */
	public void setColumeWidthVArg(int... size) {
		// Widths apply from column 0 in order. Entries beyond the user columns are dropped by
		// setColumnWidth.
		for(int i=0; i < size.length; i++) {
			setColumnWidth(i, size[i]);
		}
	}

	public void setColumnWidth(int column, int size) {
		// Only user columns are sized. The hidden last column and higher indexes are ignored.
		if (column < headerTable.getColumnCount() - 1) {
			scrollTable.setPreferredColumnWidth(column, size);
			scrollTable.setColumnWidth(column, size);
			headerTable.setColumnWidth(column, size);
			dataTable.setColumnWidth(column, size);
		}
	}

	/**
	 * Returns 0 for the hidden column and for out-of-range indexes.
	 */
	public int getColumnWidth(int column) {
		return column < headerTable.getColumnCount() - 1? 
				scrollTable.getColumnWidth(column): 0;
	}

	/**
	 * User data is emptied together with the rows so row indexes and userData stay aligned.
	 */
	public void clearRows() {
		dataTable.clearAll();
		dataTable.resizeRows(0);
		userData.clear();
	}

	/**
	 * Direct access to the underlying data table. Use with caution. Solely for 
	 * more flexibility with special cases like mouse over. Does not return the headerTable 
	 * @return FixedWidthGrid
	 */
	public FixedWidthGrid getDataTable() {
		return dataTable; 
	}

	/**
	 * Change the number of rows in the table. Setting fewer than the previous number
	 * will remove some lines. 
	 * @param numRows the number of rows to change to 
	 */
	public void setRowCount(int numRows) { 
		// Shrinking also drops user data of the removed rows.
		dataTable.resizeRows(numRows); 
		if (userData.size() > numRows) {
			userData.subList(numRows, userData.size()).clear();
		}
	}
	
	/** 
	 * Set the row data once a row with values is created or add 
	 * to the end if none. This also allows multiple rows to be set/add. 
	 * @param row number to set the row data 
	 * @param columnData
	 */
	public void setRow(int row, Object... columnData) {
		// Grows the grid to row+1 rows: with 2 rows and row 5 the grid becomes 6 rows, and rows 2
		// to 4 stay empty.
		if (row > dataTable.getRowCount() - 1) {
			dataTable.resizeRows(row + 1);  // grow the table up to this row 
		}
		setRowData(row, columnData); 
	}

	public void setRowWithData(int row, Object userdataObject, Object... columnData) {
		// insert or resize
		if (row > dataTable.getRowCount() - 1) {
			dataTable.resizeRows(row + 1); // row might not be contiguous but fill at least the 
									  // rows before. 
		}
		setRowData(row, columnData); 
		// User data is stored at row; skipped rows get null entries.
		while (userData.size() < row) {
			userData.add(null);
		}
		if (row < userData.size()) {
			userData.set(row, userdataObject);
		} else {
			userData.add(userdataObject);
		}
	}

	public void addRowWithUserData(Object userdataObject, Object... columnData) {
		// Row and user data are both appended, so their indexes match.
		addRow(columnData);
		userData.add(userdataObject);
	}

	public void addRow(Object... columnData) {
		// The row count is one past the last index, so the new row goes at the end.
		int row = dataTable.getRowCount();  // get the last row 
		dataTable.insertRow(row);  
		setRowData(row, columnData); 
	}

	public void insertRow(int beforeRow, Object... columnData) {
		dataTable.insertRow(beforeRow);
		setRowData(beforeRow, columnData); 
	}

	public void insertRowWithData(int beforeRow, Object userdataObject, Object... columnData) {
		insertRow(beforeRow, columnData);
		// User data is inserted at the same index, so later entries shift with their rows.
		userData.add(beforeRow, userdataObject); 
	}

	/**
	 * Values fill columns from 0 in order: Strings as text, Widgets placed, anything else via
	 * toString. A null value throws NullPointerException.
	 */
	public void setRowData(int row, Object... columnData) {
		int i = 0; 
		for (Object obj: columnData) {
			if (obj instanceof String) {
				dataTable.setText(row, i++, (String)obj);
			}
			else if (obj instanceof Widget) {
				dataTable.setWidget(row, i++, (Widget)obj);
			}
			else {
				dataTable.setText(row, i++, obj.toString());
			}
			// Restyles the whole row once per value. Empty columnData skips styling entirely.
			setRowGrid(row); 
		}
		// store the original row number in the hidden last column
		Label hidden = new Label(String.valueOf(row));
		hidden.setWidth("0px");
		hidden.setVisible(false);
		// The hidden column index comes from the header, so the label lands there even when
		// columnData is shorter. The stored number is not updated when rows are later inserted
		// above.
		dataTable.setWidget(row, headerTable.getColumnCount()-1, hidden);
	}

	/**
	 * Get's the original row count based on the hidden label entry of the last column
	 * @param r
	 * @return
	 */
	public int getOriginalRowCount(int r) {
		int row; 
		// A non-Label widget in the last column throws ClassCastException. An empty cell returns 0
		// after logging.
		Label hidden = (Label)dataTable.getWidget(r, dataTable.getColumnCount()-1);
		if (hidden != null) {
			String origRow = hidden.getText();
			// Parses the text written by setRowData.
			row = Integer.parseInt(origRow);
		}
		else {
			row=0;
			
			System.out.println("MEL Event log retrieval of original row count " +
					"at " + r + " failed!");
		}
		return row; 
	}

	public Object getUserData(int row) {
		// Throws IndexOutOfBoundsException when no user data exists for that row.
		return userData.get(row);
	}

	public void setUserData(Object userDataObject, int row) {
		userData.set(row, userDataObject);
	}

	public void setSelectionEnabled(boolean b) {
		dataTable.setSelectionEnabled(b);
	}

	/**
	 * See {@link AbstractScrollTable#setResizePolicy(com.google.gwt.gen2.table.client.AbstractScrollTable.ResizePolicy)}
	 * @param resizePolicy
	 */
	public void setResizePolicy(AbstractScrollTable.ResizePolicy resizePolicy) {
		scrollTable.setResizePolicy(resizePolicy); 
	}

	/**
	 * See {@link AbstractScrollTable#setSortPolicy(com.google.gwt.gen2.table.client.AbstractScrollTable.SortPolicy)}
	 * @param sortPolicy
	 */
	public void setSortPolicy(AbstractScrollTable.SortPolicy sortPolicy) {
		scrollTable.setSortPolicy(sortPolicy); 
	}

	/**
	 * See {@link AbstractScrollTable#setColumnResizePolicy(com.google.gwt.gen2.table.client.AbstractScrollTable.ColumnResizePolicy)}
	 * @param columnResizePolicy
	 */
	public void setColumnResizePolicy(AbstractScrollTable.ColumnResizePolicy columnResizePolicy) {
		scrollTable.setColumnResizePolicy(columnResizePolicy); 
	}

	/**
	 * Use to add Row selection handler to data table rows
	 * @param handler
	 */
	public void addRowSelectionHandler(RowSelectionHandler handler) {
		dataTable.addRowSelectionHandler(handler);
	}

	public Set<Integer> getSelectedRows() {
		return dataTable.getSelectedRows();
	}

	public void deselectAllRows() {
		dataTable.deselectAllRows();
	}
	
	public void deselectRow(int row) {
		dataTable.deselectRow(row);
	}

	public int getDataHeight() {
		return dataTable.getElement().getAbsoluteBottom() - dataTable.getElement().getAbsoluteTop();
	}

	public int getRowCount() {
		return dataTable.getRowCount();
	}
	
	public void setIdealColumnWidths() {
		// The loop covers every grid column, including the hidden last one.
		for (int i=0; i <dataTable.getColumnCount(); i++) {
			int ideal = dataTable.getIdealColumnWidth(i);
			System.out.println("Ideal size for column " + i +" :" + ideal);
			dataTable.setColumnWidth( i, ideal);
		}
	}
	
	public void fillWidth() {
		scrollTable.fillWidth();

	}
	
}
