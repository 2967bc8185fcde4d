/*
 * Builds a two-list picker in which items move between an available list and a selected list,
 * through four buttons or by double-clicking an item. The constructor lays out the labels, the
 * available list, a button column and the selected list in a three-column grid, and wires every
 * listener to moveItems or enableButtons. Each change of list contents ends with sort, which
 * reorders both lists only when sorting is on, and with enableButtons. Setting either list prunes
 * from the available list every string that is already selected.
 */
package com.daltelin.pdt.core.controls;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Composite that associates two lists (an 'available' list and
 * a 'selected' list). Standard operations include the ability to 
 * move items back and forth between the two lists. Users can also
 * choose to have the lists sorted. 
 *
 */
public class Association extends Composite {

	private Button btnAddAll;
	private Button btnRemoveAll;
	private Button btnRemove;
	private Button btnAdd;
	private Label lblAvailable;
	private Label lblSelected;
	private List lstSelected;
	private List lstAvailable;
	/**
	 * When true, sort orders both lists alphabetically after every change; it is false by default,
	 * so items keep their insertion order.
	 */
	private boolean sorted;

	public Association(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		setLayout(gridLayout);
		
		setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		lblAvailable = new Label(this, SWT.NONE);
		lblAvailable.setText("Available");
		
		// This empty label fills the middle header cell so that "Selected" lands in the third
		// column, above lstSelected.
		new Label(this, SWT.NONE);
		
		lblSelected = new Label(this, SWT.NONE);
		lblSelected.setText("Selected");
		
		lstAvailable = new List(this, SWT.BORDER | SWT.MULTI);
		lstAvailable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enableButtons();
			}			
		});
		// A double-click moves the clicked list's current selection to the other list;
		// e.getSource() is the list that was clicked.
		lstAvailable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				moveItems((List)e.getSource(), false);
			}			
		});		
		lstAvailable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		Composite btnContainer = new Composite(this, SWT.NONE);
		btnContainer.setLayout(new GridLayout());
		btnContainer.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, true));

		btnAdd = new Button(btnContainer, SWT.NONE);
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveItems(lstAvailable, false);
			}
		});
		btnAdd.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		btnAdd.setText("Add >");
		
		btnRemove = new Button(btnContainer, SWT.NONE);
		btnRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveItems(lstSelected, false);
			}			
		});
		btnRemove.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		btnRemove.setText("< Remove");
		
		btnRemoveAll = new Button(btnContainer, SWT.NONE);
		btnRemoveAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveItems(lstSelected, true);
			}
		});
		btnRemoveAll.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		btnRemoveAll.setText("<< Remove All");
		
		btnAddAll = new Button(btnContainer, SWT.NONE);
		btnAddAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveItems(lstAvailable, true);
			}			
		});
		btnAddAll.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
		btnAddAll.setText("Add All >>");

		lstSelected = new List(this, SWT.BORDER | SWT.MULTI);
		lstSelected.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enableButtons();
			}			
		});
		lstSelected.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				moveItems((List)e.getSource(), false);
			}			
		});
		lstSelected.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		// Both lists start empty, so every button starts disabled.
		enableButtons();
	}

	@Override
	protected void checkSubclass() {
	}

	public String getLabelAvailable() {
		return lblAvailable.getText();
	}

	public void setLabelAvailable(String lblAvailable) {
		this.lblAvailable.setText(lblAvailable);
	}

	public String getLabelSelected() {
		return lblSelected.getText();
	}

	public void setLabelSelected(String lblSelected) {
		this.lblSelected.setText(lblSelected);
	}
	
	/**
	 * Returns every item in the selected list, not just the highlighted ones.
	 */
	public String[] getSelectedItems(){
		return lstSelected.getItems();
	}
	
	/**
	 * Replaces the available items, then drops any string that is already in the selected list.
	 * For example, with selected [b], setAvailableList([a, b, c]) leaves available as [a, c].
	 */
	public void setAvailableList(String[] items){
		lstAvailable.setItems(items);
		removeSelectedItemsFromAvailable();
		sort();
		enableButtons();
	}
	
	public void setSelectedList(String[] items){
		lstSelected.setItems(items);
		removeSelectedItemsFromAvailable();
		sort();
		enableButtons();
	}

	public boolean isSorted() {
		return sorted;
	}

	public void setSorted(boolean sorted) {
		this.sorted = sorted;
		sort();
	}
	
	/**
	 * Moves the highlighted items, or all items when all is true, from moveSource to the other
	 * list. Items are appended to the end of the target, and the lists are reordered only if
	 * sorted is set.
	 */
	private void moveItems(List moveSource, boolean all){
		List moveTarget;
		if (moveSource == lstAvailable)
			moveTarget = lstSelected;
		else
			moveTarget = lstAvailable;
		
		String[] list;
		if (all)
			list = moveSource.getItems();
		else
			list = moveSource.getSelection();
		
		for (int i=0 ; i<list.length ; i++){
			moveTarget.add(list[i]);
			// remove(String) deletes the first item equal to the text, so with duplicate strings
			// it may drop a different copy from the one that was highlighted.
			moveSource.remove(list[i]);
		}		

		sort();
		enableButtons();
	}
	
	/**
	 * Add All and Remove All need at least one item in their source list; Add and Remove need at
	 * least one highlighted item.
	 */
	private void enableButtons(){
		if (lstAvailable.getItemCount()>0)
			btnAddAll.setEnabled(true);
		else
			btnAddAll.setEnabled(false);
		
		if (lstSelected.getItemCount()>0)
			btnRemoveAll.setEnabled(true);
		else
			btnRemoveAll.setEnabled(false);
		
		if (lstAvailable.getSelection().length>0)
			btnAdd.setEnabled(true);
		else
			btnAdd.setEnabled(false);
		
		if (lstSelected.getSelection().length>0)
			btnRemove.setEnabled(true);
		else
			btnRemove.setEnabled(false);		
	}
	
	/**
	 * Arrays.sort uses natural String order, which is case-sensitive, so "Zeta" sorts before
	 * "alpha". Turning sorting off later does not restore the earlier order.
	 */
	private void sort(){
		if (sorted){
			String[] arr = lstAvailable.getItems();
			Arrays.sort(arr);
	
			String[] arr2 = lstSelected.getItems();
			Arrays.sort(arr2);
	
			lstAvailable.setItems(arr);
			lstSelected.setItems(arr2);
		}	 
	}
	
	/**
	 * indexOf finds only the first match, so each selected string removes one copy from available;
	 * with available [a, a] and selected [a], one a stays.
	 */
	private void removeSelectedItemsFromAvailable() {
		String[] list = lstSelected.getItems();
		for (int i=0 ; i<list.length ; i++){
			int idx = lstAvailable.indexOf(list[i]);
			if (idx != -1){
				lstAvailable.remove(idx);
			}
		}		
	}
	
	private void removeAvailableItemsFromSelected() {
		String[] list = lstAvailable.getItems();
		for (int i=0 ; i<list.length ; i++){
			int idx = lstSelected.indexOf(list[i]);
			if (idx != -1){
				lstSelected.remove(idx);
			}
		}
	}
}
