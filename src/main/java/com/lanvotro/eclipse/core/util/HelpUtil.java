/*
 * Static, non-instantiable wrappers that forward help display and help binding for a control to
 * the Eclipse workbench help system.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.help.WorkbenchHelp;

public class HelpUtil {
  private HelpUtil() {
  }

  public static void displayHelp(String contextName) {
    WorkbenchHelp.displayHelp(contextName);
  }

  public static void setHelp(Control control, String contextName) {
    WorkbenchHelp.setHelp(control, contextName);
  }

}
