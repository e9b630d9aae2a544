package com.lanvotro.eclipse.core.util;

/**
 * Provides a shared configuration, described by a {@link ConfigDescriptor},
 * for use by dialogs and wizards.
 */
public interface ConfigHandler {

  /**
   * Returns the descriptor of the configuration handled by this handler.
   *
   * @return A descriptor for this configuration handler.
   */
  public ConfigDescriptor getConfig();

  /**
   * Launches this handler.
   */
  public void execute();
}
