/*
 * Creates an executable extension from a configuration element inside run(). The new object, or
 * the CoreException thrown, goes into slot 0 of arrays the caller supplies, because Runnable.run
 * can neither return a value nor throw a checked exception.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

class ExtensionCreatorRunnable implements Runnable {
    private final Object[] results;
    private final IConfigurationElement element;
    private final String className;
    private final CoreException[] errors;
    ExtensionCreatorRunnable ( Object[] results, IConfigurationElement element,
                               String className, CoreException[] errors )
    {
        this.results = results;
        this.element = element;
        this.className = className;
        this.errors = errors;
    }
    public void run ()
    {
        try {
            // Both arrays need at least one slot; on failure results[0] is left as it was.
            results[0] = element.createExecutableExtension(className);
        } catch ( CoreException ex ) {
            errors[0] = ex;
        }
    }
}
