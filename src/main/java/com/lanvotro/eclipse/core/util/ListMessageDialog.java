package com.lanvotro.eclipse.core.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that displays a message to the user along with an associated icon and an associated list of
 * items.
 */
public class ListMessageDialog extends MessageDialog {
	/**
	 * The default button id.
	 */
	private int defaultButton = 0;

    private ListViewer   listViewer;
    private String[]     items;

    /**
	 * Creates a new message dialog with a list widget.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param dialogTitle
	 *            the dialog title, or <code>null</code> if none
	 * @param dialogTitleImage
	 *            the dialog title image, or <code>null</code> if none
	 * @param dialogMessage
	 *            the dialog message
	 * @param items
	 *            the items to be displayed
	 * @param dialogImageType
	 *            one of the following values:
	 *            <ul>
	 *            <li><code>MessageDialog.NONE</code> for a dialog with no
	 *            image</li>
	 *            <li><code>MessageDialog.ERROR</code> for a dialog with an
	 *            error image</li>
	 *            <li><code>MessageDialog.INFORMATION</code> for a dialog
	 *            with an information image</li>
	 *            <li><code>MessageDialog.QUESTION</code> for a dialog with an
	 *            question image</li>
	 *            <li><code>MessageDialog.WARNING</code> for a dialog with a
	 *            warning image</li>
	 *            </ul>
	 * 
	 * @param dialogButtonLabels
	 *            an array of labels for the buttons in the button bar
	 * @param defaultIndex
	 *            the index in the button label array of the default button
	 */
	public ListMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
	        String[] items, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
		        defaultIndex);

		defaultButton = defaultIndex;

        this.items = items;

        // allow users to resize and maximize the window
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	/*
	 * (non-Javadoc) Method decl overridden from superclass
	 */
	public int open() {
		create();
		Button defaultButtonControl = getButton(defaultButton);
		defaultButtonControl.setFocus();
		defaultButtonControl.getShell().setDefaultButton(defaultButtonControl);
		return super.open();
	}

	/*
	 * (non-Javadoc) Method decl overridden from superclass
	 */
	protected Control createDialogArea(Composite parent) {
	    Composite composite = (Composite) super.createDialogArea(parent);
       
        createList(composite);
        
        return composite;
	}

	/*
	 * (non-Javadoc) Method decl overridden from superclass
	 */
	protected void buttonPressed(int buttonId) {
		setReturnCode(buttonId);
		close();
	}

    public void setItems(String[] items) {
        this.items = items;
    }
   
    private String[] getItems() {
        return items;
    }
    
    protected void createList(Composite composite) {
        listViewer = new ListViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        listViewer.getList().setItems(getItems());
      
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        layoutData.horizontalSpan = 4;
        layoutData.heightHint = listViewer.getList().getItemHeight() * 10;
              
        listViewer.getControl().setLayoutData(layoutData);
    }

    /**
     * Convenience method to open a simple confirm (OK/Cancel) dialog.
     * 
     * @param parent
     *            the parent shell of the dialog
     * @param title
     *            the dialog's title
     * @param message
     *            the message
     * @param items
     *            the list of messages to be shown
     * @param defaultButton
     *            the index of the default button
     * 
     * @return <code>true</code> if the user presses the OK button,
     *         <code>false</code> otherwise
     */
    public static boolean confirmOkCancel(Shell parent, String title, String message,
		    String[] items, int defaultButton) {
            String[] buttonLabels = { IDialogConstants.OK_LABEL,
                    IDialogConstants.CANCEL_LABEL };
        MessageDialog dialog = new ListMessageDialog(parent, title, null, message, items,
                MessageDialog.QUESTION, buttonLabels, defaultButton);
        return dialog.open() == 0;
    }

    public static boolean confirmYesNo(Shell parent, String title, String message, String[] items) {
        String[] buttonLabels = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
        MessageDialog dialog = new ListMessageDialog(parent, title, null, message, items, MessageDialog.QUESTION, buttonLabels, 0);
        return dialog.open() == 0;
    }
    
    public static boolean showOk(Shell parent, String title, String message, String[] items) {
        String[] buttonLabels = { IDialogConstants.OK_LABEL };
        MessageDialog dialog = new ListMessageDialog(parent, title, null, message, items, MessageDialog.ERROR, buttonLabels, 0);
        return dialog.open() == 0;
    }

    public static boolean showClose(Shell parent, String title, String message, String[] items, int defaultButton) {
        String[] buttonLabels = { IDialogConstants.CLOSE_LABEL };
        MessageDialog dialog = new ListMessageDialog(parent, title, null, message, items, MessageDialog.QUESTION, buttonLabels, defaultButton);
        return dialog.open() == 0;
    }
}
