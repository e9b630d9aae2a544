package com.lanvotro.eclipse.core.util;

import org.eclipse.jdt.core.WorkingCopyOwner;

/** A working copy owner with the default behaviour. */

class WorkingCopyOwnerAdapter extends WorkingCopyOwner
{
}
