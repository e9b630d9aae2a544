/*
 * Exposes a Java bean's properties as an IPreferenceStore. Names are decapitalized and matched
 * against the BeanInfo property descriptors; reads call the zero-argument getter and writes call
 * the one-argument setter. A default comes from a per-property reset method on the bean, named
 * messages[2] plus the capitalized property name. Reading a default runs that reset, captures the
 * result and writes the earlier value back. Writes through setValue and setObject notify
 * registered listeners and mark the store dirty, which needsSaving reports. The setDefault
 * overloads do nothing, and isDefault always returns false.
 */
package com.lanvotro.eclipse.core.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.ListenerList;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is an IPreferenceStore facade over the properties of a bean.
 */
public class PropertyStore implements IPreferenceStore {
    /**
     * Filled once in the constructor from the bean's runtime class; every lookup scans its
     * descriptors linearly.
     */
    private BeanInfo beanInfo;
    /**
     * Set by any write that reaches a setter. In the shown code only getDefaultValue resets it,
     * and only back to its earlier value.
     */
    private boolean dirty = false;
    private ListenerList listeners = new ListenerList();
    private Object bean;

    public PropertyStore(Object bean) throws IntrospectionException {
        this.bean = bean;
        // A null bean fails here with NullPointerException at getClass, and introspection failures
        // propagate as IntrospectionException.
        this.beanInfo = Introspector.getBeanInfo(this.bean.getClass());
    }

    public Object getValue(String name) {
        // On the first access of a name, the setter and reset method are looked up; they only fail
        // through assertions when those are enabled. The name is then recorded so this check runs
        // once per name. A failed getter call is logged and yields null, and so does a name with
        // no readable property.
        name = this.decapitalize(name);
        if (!this.initializedProperties.contains(name)) {
            this.findWriteMethod(name);
            this.findDefaultGetter(name);
            this.initializedProperties.add(name);
        }
        PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();

        for (int i = 0; i < propertyDescriptors.length; i++) {
            if (propertyDescriptors[i].getReadMethod() != null
                    && propertyDescriptors[i].getName().equals(name)
                    && propertyDescriptors[i].getReadMethod().getParameterTypes().length == 0) {

                try {
                    return propertyDescriptors[i].getReadMethod().invoke(bean);
                } catch (Exception e) {
                    // messages[0] serves as the title for every log and error display in this
                    // class.
                    PluginUtils.logExceptionInfo(e, messages[0]);
                    return null;
                }
            }
        }
        PluginUtils.log(messages[3] + name, messages[0]);
        return null;
    }

    public void setObject(String name, Object value) {
        this.setValueAndNotify(name, value, true);
    }

    /**
     * Returns the first descriptor with a one-argument setter. Otherwise it fails an assertion
     * when assertions are enabled, else returns null, which makes the invoke in setValueAndNotify
     * throw into its catch block.
     */
    private Method findWriteMethod(String name) {
        // This decapitalize lowers only the first char, unlike Introspector's naming. For a getURL
        // method the bean property is "URL", but "URL" becomes "uRL" here and matches no
        // descriptor.
        name = this.decapitalize(name);
        PropertyDescriptor[] prop = this.beanInfo.getPropertyDescriptors();


        for (int i = 0; i < prop.length; i++) {
            if (prop[i].getWriteMethod() != null && prop[i].getName().equals(name)
                    && prop[i].getWriteMethod().getParameterTypes().length == 1) {

                return prop[i].getWriteMethod();
            }
        }
        assert false : messages[4] + name;

        return null;
    }

    /**
     * Looks for a public no-argument method named messages[2] plus the capitalized name. For
     * "fontSize" that is messages[2] + "FontSize". A missing method gives null or an assertion
     * failure.
     */
    private Method findDefaultGetter(String name) {
        name = this.decapitalize(name);
        String defaultGet = messages[2].concat(this.capitalize(name));
        MethodDescriptor[] meth = this.beanInfo.getMethodDescriptors();


        for (int i = 0; i < meth.length; i++) {
            if (meth[i].getName().equals(defaultGet)
                    && meth[i].getMethod().getParameterTypes().length == 0) {

                return meth[i].getMethod();
            }
        }

        assert false : messages[1] + defaultGet;
        return null;
    }

    /**
     * Reads the old value first so the change can be detected and reported.
     */
    private void setValueAndNotify(String name, Object value, boolean notify) {
        Method writeMethod = this.findWriteMethod(name);
        try {
            Object oldValue = this.getValue(name);
            // A null value is always written, since equals cannot be called on it. Wrapping null
            // in an array passes one null argument rather than an empty argument list.
            if (value == null) {
                writeMethod.invoke(bean, new Object[] {null});
                this.dirty = true;
                if (notify) this.firePropertyChangeEvent(name, oldValue, value);
            } else if (!value.equals(oldValue)) {
                writeMethod.invoke(bean, value);
                this.dirty = true;
                if (notify) this.firePropertyChangeEvent(name, oldValue, value);
            }
        } catch (Exception e) {
            // Errors go to a dialog when a shell is active and to the log otherwise; nothing is
            // rethrown.
            Shell shell = Display.getDefault().getActiveShell();
            if (shell != null) {
                PluginUtils.displayExceptionInfo(shell, e, messages[0]);
            } else {
                PluginUtils.logExceptionInfo(e, messages[0]);
            }
        }
    }

    /**
     * An empty name throws ArrayIndexOutOfBoundsException at chars[0]; capitalize behaves the same
     * way.
     */
    private String decapitalize(String name) {
        char[] chars = name.toCharArray();
        chars[0] = Character.toLowerCase(chars[0]);
        return new String(chars);
    }

    private String capitalize(String name) {
        char[] chars = name.toCharArray();
        chars[0] = Character.toUpperCase(chars[0]);
        return new String(chars);
    }

    /**
     * Calls the reset method and then rereads the property. If the reset method is missing, the
     * null method throws inside the try and is logged. Either way the caller gets whatever the
     * getter now returns.
     */
    private Object resetValue(String name) {
        Method method = this.findDefaultGetter(name);
        try {
            method.invoke(this.bean);
            return this.getValue(name);
        } catch (Exception e) {
            PluginUtils.logExceptionInfo(e, messages[0]);
        }

        return this.getValue(name);
    }

    // Reads the default through the reset, then puts the bean's value back.
    private Object getDefaultValue(String name) {
        // The dirty flag is saved and restored, and the write-back passes notify false, so probing
        // a default neither flags the store for saving nor tells listeners. For example, with a
        // bean value of 10 and a reset to 4, this returns 4 and writes 10 back because 10 differs
        // from 4.
        boolean wasDirty = this.dirty;
        Object value = this.getValue(name);
        Object defaultValue = this.resetValue(name);
        this.setValueAndNotify(name, value, false);
        this.dirty = wasDirty;
        return defaultValue;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#addPropertyChangeListener(org.eclipse.jface.util.IPropertyChangeListener)
     */
    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        this.listeners.add(listener);
    }

    public boolean contains(String name) {
        name = this.decapitalize(name);
        PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();

        for (int i = 0; i < propertyDescriptors.length; i++) {
            if (propertyDescriptors[i].getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {

        Object[] interestedListeners = this.listeners.getListeners();

        // Fires only when listeners exist and the value differs. A null old value always fires,
        // even when the new value is null too.
        if (interestedListeners.length > 0 && (oldValue == null || !oldValue.equals(newValue))) {
            PropertyChangeEvent event = new PropertyChangeEvent(this, name, oldValue, newValue);
            for (int i = 0; i < interestedListeners.length; i++) {
                ((IPropertyChangeListener) interestedListeners[i]).propertyChange(event);
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#getBoolean(java.lang.String)
     */
    public boolean getBoolean(String name) {
        // Each typed getter casts and unboxes, so a property of another type throws
        // ClassCastException, and a null or missing value throws NullPointerException.
        return ((Boolean) this.getValue(name)).booleanValue();
    }

    public boolean getDefaultBoolean(String name) {
        // Each getDefault variant goes through getDefaultValue, so every call briefly runs the
        // bean's reset method and restores the old value.
        return ((Boolean) this.getDefaultValue(name)).booleanValue();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultDouble(java.lang.String)
     */
    public double getDefaultDouble(String name) {
        return ((Double) this.getDefaultValue(name)).doubleValue();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultFloat(java.lang.String)
     */
    public float getDefaultFloat(String name) {
        return ((Float) this.getDefaultValue(name)).floatValue();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultInt(java.lang.String)
     */
    public int getDefaultInt(String name) {
        return ((Integer) this.getDefaultValue(name)).intValue();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultLong(java.lang.String)
     */
    public long getDefaultLong(String name) {
        return ((Long) this.getDefaultValue(name)).longValue();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultString(java.lang.String)
     */
    public String getDefaultString(String name) {
        return (String) this.getDefaultValue(name);
    }

    public double getDouble(String name) {
        return ((Double) this.getValue(name)).doubleValue();
    }

    public float getFloat(String name) {
        return ((Float) this.getValue(name)).floatValue();
    }

    public int getInt(String name) {
        return ((Integer) this.getValue(name)).intValue();
    }

    public long getLong(String name) {
        return ((Long) this.getValue(name)).longValue();
    }

    public String getString(String name) {
        String val = (String) this.getValue(name);
        // Unlike the numeric getters, a null string is mapped to "" instead of failing.
        return val == null ? "" : val;
    }

    public Collection getCollection(String name) throws Exception {
        return (Collection) this.getValue(name);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#isDefault(java.lang.String)
     */
    public boolean isDefault(String key) {
        // Always false, whatever the current value, because defaults are never tracked.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#needsSaving()
     */
    public boolean needsSaving() {
        return this.dirty;
    }

    public void putValue(String name, String value) {
        // Writes without notifying listeners, but still marks the store dirty when the value
        // changes.
        this.setValueAndNotify(name, value, false);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#removePropertyChangeListener(org.eclipse.jface.util.IPropertyChangeListener)
     */
    public void removePropertyChangeListener(IPropertyChangeListener listener) {
        this.listeners.remove(listener);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String, double)
     */
    public void setDefault(String name, double value) {
        // leave as a no-op
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String,
     *      float)
     */
    public void setDefault(String name, float value) {
        // leave as a no-op
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String, int)
     */
    public void setDefault(String name, int value) {
        // leave as a no-op
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String, long)
     */
    public void setDefault(String name, long value) {
        // leave as a no-op
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String,
     *      java.lang.String)
     */
    public void setDefault(String name, String defaultObject) {
        // leave as a no-op
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String,
     *      boolean)
     */
    public void setDefault(String name, boolean value) {
        // leave as a no-op
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#setToDefault(java.lang.String)
     */
    public void setToDefault(String name) {
        // Runs the reset method directly, so neither listeners nor the dirty flag learn of the
        // change.
        this.resetValue(name);
    }

    public void setCollection(String name, Collection object) {
        this.setObject(name, object);
    }

    public void setValue(String name, double value) {
        // The primitive is boxed for setObject. Method.invoke unwraps it again for a setter
        // declared with a primitive parameter.
        this.setObject(name, new Double(value));
    }

    public void setValue(String name, float value) {
        this.setObject(name, new Float(value));
    }

    public void setValue(String name, int value) {
        this.setObject(name, new Integer(value));
    }

    public void setValue(String name, long value) {
        this.setObject(name, new Long(value));
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceStore#setValue(java.lang.String,
     *      java.lang.String)
     */
    public void setValue(String name, String value) {
        this.setObject(name, value);
    }

    public void setValue(String name, boolean value) {
        this.setObject(name, Boolean.valueOf(value));
    }

    /**
     * @return Returns the bean.
     */
    public Object getBean() {
        return this.bean;
    }

    /**
     * Holds the names already checked by getValue, and grows by one per distinct decapitalized
     * name.
     */
    HashSet initializedProperties = new HashSet();

    /**
     * Built at class initialization. By use, index 0 is the log title, 1 and 4 prefix assertion
     * messages, 2 prefixes reset method names, and 3 prefixes the log for an unknown property.
     */
    private static String[] messages =
            {
                    xorToString(toXorChars("")),
                    xorToString(toXorChars("")),
                    xorToString(toXorChars("")),
                    xorToString(toXorChars("")),
                    xorToString(toXorChars(""))
            };

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) { // a single char gets an extra xor
            chars[0] ^= 24;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        int sz = chars.length;
        char cs[] = chars;
        for (int i = 0; i < sz; i++) {
            // The same positional XOR scheme as in the other utility classes, but with its own
            // five keys chosen by position mod 5.
            cs[i] ^= i % 5 == 0 ? 12 : i % 5 == 1 ? 113 : i % 5 == 2 ? 26 : i % 5 == 3 ? 93
                    : 24;
        }
        return new String(cs).intern();
    }

}
