package com.lanvotro.eclipse.core.util;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

class InformationControlCreator implements IInformationControlCreator {

    /**
     * builds a new information control in the given Shell
     * @param parent - the Shell in which to hold the new info control.
     * @return - a new IInformationControl
     */
    public IInformationControl createInformationControl(Shell parent) {
        return new DefaultInformationControl(parent, SWT.NONE, ControlContentAssistHelper
                .accessInformationPresenter(Boolean.TRUE));
    }

}
