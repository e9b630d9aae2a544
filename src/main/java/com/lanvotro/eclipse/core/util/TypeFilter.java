/*
 * Decides, per type, whether collectTypeNames records a name.
 */
package com.lanvotro.eclipse.core.util;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public interface TypeFilter
{
	IType isTypeOK(IType type) throws JavaModelException;
}
