/*
 * Stand-in for a browser support that no Eclipse jar holds: its only browser is the
 * system's external one, which opens a URL through the program the desktop registers for it.
 */
package org.eclipse.ui.browser;

import java.net.URL;

import org.eclipse.swt.program.Program;
import org.eclipse.ui.PartInitException;

public class MockWorkbenchBrowserSupport extends AbstractWorkbenchBrowserSupport {

    public IWebBrowser createBrowser(int style, String browserId, String name, String tooltip) {
        return createBrowser(browserId);
    }

    public IWebBrowser createBrowser(final String browserId) {
        return new IWebBrowser() {
            public String getId() {
                return browserId;
            }

            public void openURL(URL url) throws PartInitException {
                if (!Program.launch(url.toString())) {
                    throw new PartInitException(url.toString());
                }
            }

            public boolean close() {
                return false;
            }
        };
    }
}
