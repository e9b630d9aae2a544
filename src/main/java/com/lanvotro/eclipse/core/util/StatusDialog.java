/*
 * A JFace dialog that reports an IStatus with an icon chosen by severity, an OK button and, for
 * multi-statuses or statuses carrying an exception, a details text that can be shown or hidden.
 * open first tests the severity mask through matchesStatus, and returns OK without showing
 * anything when the static disabled flag is set or nothing matches. The details button goes
 * through buttonPressed to toggleDetails, which creates or disposes the details Text and resizes
 * the shell by the change in preferred height. The details text is filled by appendStatus, which
 * walks nested CoreException statuses and children recursively, indents each level and skips
 * statuses outside the mask.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings({"PMD.MoreThanOneLogger", "PMD.LongVariable", "PMD.CyclomaticComplexity", "PMD.StdCyclomaticComplexity",
	"PMD.NPathComplexity"})
public class StatusDialog extends IconAndMessageDialog
{	
    
    /** If set, dialogs will not be opened, but success will be returned. */
    public static boolean disabled = false;

    private boolean detailsShown = false;
    // Starts with the low sixteen bits set (65535), so every IStatus severity matches; the
    // constructor always replaces it with the caller's mask.
    private int severityMask = 255 | 255 << 8;

    private static final int TEXT_HEIGHT_LINES = 7;

    private Clipboard clipboard;
    private Button detailsButton;
    private Text detailsText;

    private IStatus status;
    private String title;

    private static final String indent;
    private boolean statusChanged = false;
    

    private static String[] encodedStrings;
    static
    {
        // Filled once when the class loads, by the private helpers at the end of the class; indent
        // is repeated once per nesting level in the details text.
        indent = decodeXorString(toXorChars(""));
        encodedStrings = new String [] {
            decodeXorString(toXorChars("")),
            decodeXorString(toXorChars(""))};
    }
	
    /** Creates a dialog showing the given status.
     * @param shell
     * @param pTitle
     * @param pMessage
     * @param pStatus
     * @param pSeverityMask
     */
    public StatusDialog(final Shell shell, 
                        final String pTitle, 
                        final String pMessage, 
                        final IStatus pStatus, 
                        final int pSeverityMask)
    {
        super(shell);
        title = pTitle != null ? pTitle : JFaceResources.getString(encodedStrings[1]);
        // pStatus is dereferenced on both branches, so it must not be null; a caller message is
        // combined with the status message through a JFace format pattern, otherwise the status
        // message stands alone.
        this.message = pMessage == null ? pStatus.getMessage() : JFaceResources.format(encodedStrings[0], new Object[] { pMessage, pStatus.getMessage() });
        status = pStatus;
        severityMask = pSeverityMask;
        // SWT.RESIZE lets the user resize the shell, and toggleDetails keeps the chosen width.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }
	
    protected void buttonPressed(int id)
    {
    	// Only the details button is handled here; OK keeps the base dialog behaviour.
    	if (id == IDialogConstants.DETAILS_ID)
    		toggleDetails();
    	else
    		super.buttonPressed(id);
    	
    }

    protected void configureShell(Shell shell)
    {
    	super.configureShell(shell);
    	shell.setText(title);
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(
        		parent,
        		IDialogConstants.OK_ID,
        		IDialogConstants.OK_LABEL,
        		true);
        
    	createDetailsButton(parent);
    }
    
    /** Create the details button if it should be included. 
     * @param parent The parent composite to add this button to

     */
    protected void createDetailsButton(Composite parent)
    {
        // Without details no button is created and detailsButton stays null.
        if (hasDetails())
            detailsButton = createButton(
            		parent, 
            		IDialogConstants.DETAILS_ID, 
            		IDialogConstants.SHOW_DETAILS_LABEL, 
            		false);
    }
    
    /** This implementation of the parent method creates a message line.
     * @param parent the parent composite
     * @return Control
     */
    protected Control createDialogArea(Composite parent)
    {
        // The icon and message label go straight into parent; the returned composite spans both
        // columns and starts empty.
        createMessageArea(parent);
    	Composite composite = new Composite(parent, SWT.NONE);    	
    	GridLayout layout = new GridLayout();
    	layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    	layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    	layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    	layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    	layout.numColumns = 2;
    	composite.setLayout(layout);
    
    	GridData data = new GridData(GridData.FILL_BOTH);
    	data.horizontalSpan = 2;
    	composite.setLayoutData(data);
    	composite.setFont(parent.getFont());

        return composite;
    }
    
    protected void createDialogAndButtonArea(Composite parent)
    {
    	super.createDialogAndButtonArea(parent);
    	//Add a placeholder label when the dialog area has no children
    	if(dialogArea instanceof Composite 
    		&& ((Composite)dialogArea).getChildren().length == 0){
    			new Label((Composite)dialogArea, SWT.NULL);
    	}
    }
    
    
    protected Image getImage()
    {
    	if (status != null)
    	{
        	// Only WARNING and INFO get their own image; ERROR, CANCEL, OK and a null status all
        	// fall through to the error image.
        	if (status.getSeverity() == IStatus.WARNING)
        		return getWarningImage();
        
        	else if (status.getSeverity() == IStatus.INFO)
        		return getInfoImage();
    	}
        
    	return getErrorImage();
    }

    /** Create the details text control and return it.
     * 
     * @param parent
     * @return Text
     */
    protected Text createDetailsText(Composite parent) 
    {
    	detailsText = new Text(parent, SWT.V_SCROLL | SWT.H_SCROLL
    			| SWT.MULTI | SWT.BORDER);     
    	appendStatusDetails(detailsText);
    	
    	GridData data = new GridData(GridData.FILL_BOTH);
    	// For example, a line height of 15 pixels gives a height hint of 105 pixels.
    	data.heightHint = detailsText.getLineHeight() * TEXT_HEIGHT_LINES;
    	data.horizontalSpan = 2;
    	detailsText.setLayoutData(data);
    	detailsText.setFont(parent.getFont());

		// Lets the next toggle know it must dispose this control.
		detailsShown = true;

		return detailsText;
    }
    
    
    public int open()
    {
    	// With the default mask of INFO, WARNING and ERROR (1|2|4 = 7), a CANCEL status (8) does
    	// not match, so no shell is created and OK is returned as if the user had acknowledged it.
    	if (disabled || matchesStatus(status, severityMask) == false)
    	{
    		setReturnCode(Window.OK);
    		return Window.OK;
    	}
    	else
    	{
    		return super.open();
    	}
    }
    
    public static int openStatus(Shell shell, String title, String message, IStatus status)
    {
    	return openStatus(shell, title, message, status, IStatus.ERROR | IStatus.WARNING | IStatus.INFO);
    }
    
    public static int openStatus(Shell shell, String title, String message, IStatus status, int severityMask)
    {
    	return new StatusDialog(shell, title, message, status, severityMask).open();
    }

    /** Append details about the status to the details text
     * 
     * @param detailsText
     */
    private void appendStatusDetails(Text detailsText)
    {
    	// statusChanged stays false until setStatus runs, so at first the top-level message,
    	// already shown in the message area, is left out and only exception text and nested
    	// statuses appear.
    	appendStatus(detailsText, status, 0, statusChanged);
    }

    private void appendStatus(Text detailsText, IStatus status, int indent, boolean appendMessage)
    {
    	// A status outside the mask is skipped together with its exception and all its children.
    	if (status.matches(severityMask) == false)
    		return;
    	
    	Throwable exception = status.getException();
		boolean isCoreException = exception instanceof CoreException;
		boolean append = false;
		if (appendMessage)
		{
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<indent; i++)
				sb.append(StatusDialog.indent);
			sb.append(status.getMessage());
			sb.append(Text.DELIMITER);
			detailsText.append(sb.toString());
			append = true;
		}
		if (isCoreException == false && exception != null)
		{
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<indent; i++)
				sb.append(StatusDialog.indent);
			String message = exception.getLocalizedMessage();
			// An exception without a localized message falls back to toString, which includes its
			// class name.
			if (message == null)
				message = exception.toString();
			sb.append(message);
			sb.append(Text.DELIMITER);
			detailsText.append(sb.toString());
			append = true;
		}
		// Nested statuses go one level deeper only if this status wrote a line; otherwise they
		// stay at the same indent.
		if (append) indent = indent + 1;
		if (isCoreException)
		{
			append = true;
			IStatus newStatus = ((CoreException)exception).getStatus();
			// message here is the dialog's own message field, since the local of that name belongs
			// to the earlier block; a nested CoreException status already quoted in the dialog
			// message is not repeated.
			if (message != null && message.indexOf(newStatus.getMessage()) != -1) {
				append = false;
			}
			if (append)
				appendStatus(detailsText, newStatus, indent, true);
		}
		IStatus[] children = status.getChildren();
		for (int i=0; i<children.length; i++) {
			// Children are always passed appendMessage true, so their own messages are printed.
			appendStatus(detailsText, children[i], indent, true);
		}
    }
    		
    protected static boolean matchesStatus(IStatus status, int severityMask) {
    	// A status with children is judged only by its children, not its own severity; for
    	// example, mask WARNING (2) with children INFO (1) and WARNING (2) matches on the second
    	// child.
    	IStatus[] children= status.getChildren();
    	if (children == null || children.length == 0) {
    		return status.matches(severityMask);
    	}
    	for (int i= 0; i < children.length; i++) {
    		if (children[i].matches(severityMask))
    			return true;
    	}
    	return false;
    }

    /** Toggle the details area. This is called when the details button is pressed
     */
    private void toggleDetails()
    {
    	// Keeps the current width and changes only the height by the difference in preferred
    	// height; for example, a 500x300 window whose preferred height goes from 180 to 300
    	// becomes 500x420.
    	Point windowSize = getShell().getSize();
    	Point oldSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
    	if (detailsShown)
        {
    		// The text is rebuilt on each showing, so it always reflects the current status.
    		detailsText.dispose();
    		detailsShown = false;
    		detailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
    	}
    	else
        {
    		// The details text is added to the dialog's top-level contents composite.
    		detailsText = createDetailsText((Composite)getContents());
    		detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
    	}
    	
    	Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
    	getShell().setSize(
    		new Point(windowSize.x, windowSize.y + (newSize.y - oldSize.y)));
    }

    public boolean close()
    {
    	// Releases the clipboard's native resources, if one exists, before closing.
    	if (clipboard != null) {
    		clipboard.dispose();
    	}
    	return super.close();
    }
    
    /** Ensure that the details area is visible. 
     * This is invoked if details need to be shown programmatically.
     */
    protected final void ensureDetailsVisible() {
    	if (! detailsShown) {
			Control contents = getContents();
			// toggleDetails needs live contents, so nothing happens before the dialog is created
			// or after it is closed.
			if (contents != null && ! contents.isDisposed()) {
				toggleDetails();
			}
		}
    }
     
    /** Returns whether this dialog has a details area that can be shown
     * or hidden. By default a dialog has a details area if there is more than one
     * status and/or the exception of a status is not null.
     *
     * @return <code>true</code> if the dialog has a details area, and <code>
     *   false</code> otherwise
     */
    protected boolean hasDetails() {
        // For example, a plain ERROR status with no exception gets no details button.
        return status.isMultiStatus() || status.getException() != null;
    }
    
    /** Set the status to be displayed by this dialog.
     * @param status the status
     */
    protected final void setStatus(IStatus status) {
    	if (this.status != status)
        {
    		this.status = status;
    	}

    	// Set even when the same status is passed again, so the top-level message is included in
    	// the details from now on.
    	statusChanged = true;
    	// While details are hidden no refresh is needed, because the next toggle builds fresh text
    	// from the current status.
    	if (detailsShown)
			refreshDetailsText();
    }
    

    private void refreshDetailsText() {
    	if (detailsText != null && ! detailsText.isDisposed())
        {
    		// Cleared first because appendStatus only appends.
    		detailsText.setText("");//$NON-NLS-1$
    		appendStatusDetails(detailsText);
    	}
    }
    
    // Used only by the static initializer to build the class's fixed strings.
    private static char [] toXorChars(String str)
    {
        char [] chars =  str.toCharArray();
        if(chars.length == 1) chars[0] ^= 104;
        return chars;
    }
    private static String decodeXorString(char [] chars)
    {
        for (int i = 0, max = chars.length; max > i; i++)
        {
            chars[i] ^= new char[] { 50,'D','e','\\',104}[i%5];
        }
        return (new String(chars)).intern();
    }

}
