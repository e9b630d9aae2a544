package com.lanvotro.eclipse.core.util;

import java.util.Properties;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Describes a configuration provided by a {@link ConfigHandler}.
 */
public interface ConfigDescriptor {

  /**
   * @return true if this descriptor represents a new configuration, false
   * otherwise.
   */
  public boolean isNewConfig();

  public String getNewConfigName();

  public String getExistingConfigName();

  /**
   * @return The backing preference store.
   */
  public IPreferenceStore getPreferenceStore();


  /**
   * @return The backing properties.
   */
  public Properties getProperties();

  /**
   * @return A human readable name of this configuration.
   */
  public String getConfigName();
}
