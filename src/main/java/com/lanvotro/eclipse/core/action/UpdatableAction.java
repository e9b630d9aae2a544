package com.lanvotro.eclipse.core.action;

/**
 * An action that can recompute its own enablement.
 */
public interface UpdatableAction {
    void updateEnablement();
}
