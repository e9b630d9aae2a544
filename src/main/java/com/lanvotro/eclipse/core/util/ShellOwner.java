package com.lanvotro.eclipse.core.util;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

// A check box field editor that may use its own preference store
public class ShellOwner extends FieldEditor {
    public static final int LABEL_AS_TEXT = 0;

    public static final int LABEL_AS_CONTROL = 1;

    /**
     * The check box <code>Button</code> widget, created in
     * <code>createButton</code>.
     */
    private Button button = null;
    private int labelStyle;
    private boolean lastValue;
    private IPreferenceStore customStore;
    private String errorMessage;
    private boolean valid;

    private static String[] encodedStrings = {
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars(""))};
    
    /**
     * Creates an empty field editor.
     */
    protected ShellOwner() {
        
    }
    
    /**
     * Creates a check button field editor with the default label style 
     * and the default error message on invalid values and uses the default 
     * store.
     * 
     * @param name the name of the preference this field editor works on
     * @param labelText the label text of the field editor
     * @param parent the parent of the field editor's control
     */
    public ShellOwner(String name, String labelText, Composite parent) {
        this(name, labelText, 0, parent);
    }

    /**
     * Creates a check button field editor with the given label style 
     * and the default error message on invalid values but uses a custom 
     * property store.
     * 
     * @param name the name of the preference this field editor works on
     * @param labelText the label text of the field editor
     * @param labelStyle the style of the label
     * @param customStore custom preference store, or <code>null</code>
     * @param parent the parent of the field editor's control
     */   
    public ShellOwner(String name, String labelText, int labelStyle, 
            IPreferenceStore customStore, Composite parent) {
        this(name, labelText, 
                name + encodedStrings[0], 
                labelStyle,
                customStore,
                parent);
    }   

    /**
     * Creates a check button field editor with the given label style 
     * and the default error message on invalid values and uses the default 
     * store.
     * 
     * @param name the name of the preference this field editor works on
     * @param labelText the label text of the field editor
     * @param labelStyle the style of the label
     * @param parent the parent of the field editor's control
     */   
    public ShellOwner(String name, String labelText, int labelStyle,
            Composite parent) {
        this(name, labelText, labelStyle, null, parent);
    } 
    
    /**
     * Creates a check button field editor with the default label style 
     * and the given error message on invalid values and uses the default 
     * store.
     * 
     * @param name the name of the preference this field editor works on
     * @param labelText the label text of the field editor
     * @param errorMessage message to use upon invalid
     * @param parent the parent of the field editor's control
     */
    public ShellOwner(String name, String labelText, String errorMessage, 
            Composite parent) {
        this(name, labelText, errorMessage, 0, null, parent);
    }

    /**
     * Creates a check button field editor with the given label style, error
     * message on invalid values and custom store.
     * 
     * @param name name with which to associate in preference storage
     * @param labelText label text for the button
     * @param errorMessage message to use upon invalid
     * @param labelStyle the "style" of the label
     * @param customStore custom preference store
     * @param parent own parent
     */   
    public ShellOwner(String name, String labelText, String errorMessage, 
            int labelStyle, IPreferenceStore customStore, Composite parent ) {
        // Save the initial values
        init(name, labelText);
        this.errorMessage = errorMessage;
        this.customStore = customStore;
        this.labelStyle = labelStyle;
        
        this.valid = false;
        
        // Now fill in the work for FieldEditor.
        createControl(parent); 
    }

    /**
     * Returns this field editor's button control.
     * 
     * @return the button control
     */
    public Button getButton() { 
        return button;
    }
    
    public void setPreferenceStore(IPreferenceStore store) {
        super.setPreferenceStore(customStore == null ?
                store : customStore);
    }
    /**
     * @param numColumns
     *            number of columns to fill
     */
    protected void adjustForNumColumns(int numColumns) {
        int span = numColumns;
        if (labelStyle == LABEL_AS_CONTROL) {
            --span;
        }

        ((GridData) button.getLayoutData()).horizontalSpan = span;
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void doFillIntoGrid(Composite parent, int numColumns) {        
        String label = getLabelText();
        switch(labelStyle) {
        case LABEL_AS_CONTROL:
            getLabelControl(parent);
            label = null;
            --numColumns;
            break;
        }
        button = createButton(parent);
        GridData gd = new GridData();
        gd.horizontalSpan = numColumns;
        button.setLayoutData(gd);
        if (label != null) {
            button.setText(label);
	}
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void doLoad() { 
        if (button != null) {    
    	    boolean value = getPreferenceStore().getBoolean(getPreferenceName());
    	    button.setSelection(value);
    	    lastValue = value;
        }
    }
    
    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void doLoadDefault() {
        if (button != null) {
    	    boolean value = getPreferenceStore().getDefaultBoolean(getPreferenceName());
    	    button.setSelection(value);
    	    lastValue = value;
        }
    }
    
    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void doStore() {
	    getPreferenceStore().setValue(getPreferenceName(), button.getSelection());
    }

    /**
     * Return this <code>ShellOwner</code>'s state
     * whose values are identical to the Button's checked state.
     * 
     * @return a value indicating this field editor's state.
     */
    public boolean isChecked() {
        return button.getSelection();        
    }
     
    /**
     * Creates the check box button, or checks its parent if it already exists.
     * 
     * @param parent
     * @return the button
     */
    protected Button createButton(Composite parent) {
        if (button == null) {
            button = new Button(parent, SWT.CHECK | SWT.LEFT);
            button.setFont(parent.getFont());
            button.addSelectionListener(new SelectionSyncAdapter(this));
            button.addDisposeListener(new OwnerClearListener(this));
        } else {
            checkParent(button, parent);
        }
        return button;
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    public int getNumberOfControls() {
        int count = 1;
        switch(labelStyle) {
        case LABEL_AS_CONTROL:
            ++count;
            break;
        }
        return count;
    }
    
    public void setFocus() {
	    if (button != null) {
		    button.setFocus();
	    }
    }

    /**
     * We override to set the labelText on our widget in the 
     * absence of an existing label.
     *<p>
     *If there IS an actual label, it will be set by the super
     *implementation.  If not, we set the text on our button here.
     *  
     *@param text text to set
     */
    public void setLabelText(String text) { 
    	super.setLabelText(text);
        if (getLabelControl() == null && button != null) {
            button.setText(text);
        }
    }

    /**
     * Fire value change property changes if required.
     * 
     * @param oldState
     *            the old state
     * @param newState
     *            the new state
     */
    protected void updateState(boolean oldState, boolean newState) {
        // never display the old value again
        setPresentsDefaultValue(false);
        
        // fire a state changed event
        boolean oldValid = valid;
        refreshValidState();
        if (valid != oldValid) {
            fireStateChanged(encodedStrings[2], oldValid, valid);
        }
        
        // and a value change event
        if (oldState != newState) {
	        fireStateChanged(encodedStrings[1], oldState, newState);
        }
    }
    
    /** 
     * Parallel to {@link FieldEditor#setEnabled(boolean, Composite)}
     * of its contained button (and potentially its label).
     * 
     * @param enabled value to apply to current button and label
     * @param parent parent used for construction of button if necessary
     */
    public void setEnabled(boolean enabled, Composite parent) {
	    //Changes button and label.
	    if (labelStyle == LABEL_AS_CONTROL) {
	        super.setEnabled(enabled, parent);
	    }
	    Button chk = createButton(parent);
	    chk.setEnabled(enabled);
    }

    /**
     * Override this method to validate the current value.
     * 
     * @return boolean true if this field is currently set to valid; false otherwise.
     * By default, we simply return true.  Clients can override as necessary.
     */
    protected boolean validate() {
        return true;
    }
    
    /**
     * Validates the value and shows or clears the error message accordingly.
     * 
     */
    protected boolean checkValid() {
        boolean newValid = this.validate();
        
        if (newValid){
            clearErrorMessage();
        }else{
            showErrorMessage(errorMessage);
        }
        return newValid;
    }

    /**
     * Answer whether the state of this editor is valid or not.  State validity
     * is strictly a function of our validate() method
     * 
     * @return boolean this editor's state validity
     */
    public boolean isValid() {
        return valid;
    }
    
    /**
     * Recomputes the validity of this editor's state.
     */
    protected void refreshValidState() {
        valid = checkValid();
    }    

    // Accessors used by the button listeners.
    static Button getButtonOf(ShellOwner owner) {
        return owner.button;
    }

    static boolean getLastValue(ShellOwner owner) {
        return owner.lastValue;
    }

    static boolean setLastValue(ShellOwner owner, boolean lastValue) {
        owner.lastValue = lastValue;
        return lastValue;
    }

    static Button setButtonOf(ShellOwner owner, Button button) {
        owner.button = button;
        return button;
    }

    /**
     * Turns a string into a char array, XORing the first char of short strings.
     */
    private static char[] toXorChars(String decoded) {
        char[] decodedChars = decoded.toCharArray();

        if (decodedChars.length == 1) {
            decodedChars[0] ^= 'm';
        }

        return decodedChars;
    }

    /**
     * XOR Decryptor--destructively returns a decrypted string from a char array.
     */
    private static String decodeXorString(char[] encoded) {
        for (int i = 0, max = encoded.length; i < max; i++) {
            char curr = encoded[i];
            int xor = 0;
            switch ((i % 5)) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 95;
                    break;
                case 2:
                    xor = 69;
                    break;
                case 3:
                    xor = 6;
                    break;
                default:
                    xor = 109;
                    break;
            }
            encoded[i] = (char) (curr ^ xor);
        }

        return new String(encoded).intern();
    }
}
