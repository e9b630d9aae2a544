/*
 * Checks three utilities without a workbench: PropertyStore, a preference store over a bean's
 * getters and setters; DefaultDashboardSettings over a Properties object; and
 * ProgressMonitorWrapper in front of a recording monitor. The store tests use Bean, whose Count
 * and Name methods set the defaults that setToDefault and the default getters reach.
 * SwtTestSupport.Events counts the change events the store fires.
 */
package com.lanvotro.eclipse.core.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

import com.lanvotro.eclipse.core.util.SwtTestSupport.Events;

/** The bean preference store, the dashboard settings and the progress monitor wrapper. */
public class StoresTest {

    /** A bean whose default getters are named as PropertyStore builds them (the hidden prefix is empty). */
    public static class Bean {
        /**
         * The tests compare against these start values, 1 and "first"; the methods Count and Name
         * change them to 10 and "default".
         */
        private int count = 1;
        private String name = "first";

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        /**
         * Sets the default count; setToDefault("count") leads here.
         */
        public void Count() {
            count = 10;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void Name() {
            name = "default";
        }
    }

    @Test
    public void propertyStoreReadsWritesNotifiesAndResetsBeanProperties() throws Exception {
        Bean bean = new Bean();
        PropertyStore store = new PropertyStore(bean);
        Events events = new Events();
        store.addPropertyChangeListener(events);
        // The capitalised key "Count" and the lower-case "count" used below both reach the count
        // property.
        assertEquals(1, store.getInt("Count"));
        store.setValue("count", 5);
        assertEquals(5, bean.getCount());
        store.setValue("name", "second");
        assertEquals("second", store.getString("name"));
        // Two real changes give two events; the first carries the boxed old value 1 and the new
        // value 5.
        assertEquals(2, events.events.size());
        assertEquals("count", events.events.get(0).getProperty());
        assertEquals(new Integer(1), events.events.get(0).getOldValue());
        assertEquals(new Integer(5), events.events.get(0).getNewValue());
        // setToDefault runs Bean.Count, making count 10, and fires no event: the count stays at
        // two after this call and after getDefaultString.
        store.setToDefault("count");
        assertEquals(10, bean.getCount());
        assertEquals("default", store.getDefaultString("name"));
        assertEquals("reading the default keeps the value", "second", bean.getName());
        assertEquals(2, events.events.size());
        assertTrue(store.contains("count"));
        assertFalse(store.contains("size"));
        assertSame(bean, store.getBean());
    }

    @Test
    public void propertyStoreNotifiesOnlyOnARealChange() throws Exception {
        PropertyStore store = new PropertyStore(new Bean());
        Events events = new Events();
        store.addPropertyChangeListener(events);
        // Writing values the bean already holds (1 and "first") fires nothing.
        store.setValue("count", 1);
        store.setValue("name", "first");
        assertEquals(0, events.events.size());
        // Null counts as a change from "first"; getString later reads the null name back as an
        // empty string.
        store.setValue("name", (String) null);
        assertEquals(1, events.events.size());
        // Once the listener is removed, the real change to 2 adds no event.
        store.removePropertyChangeListener(events);
        store.setValue("count", 2);
        assertEquals(1, events.events.size());
        assertEquals("", store.getString("name"));
    }

    @Test
    public void dashboardSettingsKeepEveryValueUnderTheOneHiddenKey() {
        Properties properties = new Properties();
        // Built with host "host", port text "8080" and false for the last setting.
        DefaultDashboardSettings settings = new DefaultDashboardSettings(properties, "host", "8080", false);
        assertEquals("no server URL can be built without its hidden protocol", "", settings.getServerRootURL());
        // Right after construction, the empty key already holds an empty string.
        assertEquals("", properties.getProperty(""));
        assertEquals(DefaultDashboardSettings.DEFAULT_TARGET_RISK, settings.getProjectTargetRisk());
        assertEquals(DefaultDashboardSettings.DEFAULT_COVERAGE_LEVEL, settings.getCoverageLevel());
        // Target risk and coverage level are not stored apart: setting the risk to 7 also makes
        // the coverage level 7.
        settings.setProjectTargetRisk(7);
        assertEquals(7, settings.getProjectTargetRisk());
        assertEquals(7, settings.getCoverageLevel());
        // After clearServerHostName the host getter still gives "host", and
        // setEmailFailureOnly(true) turns isUseSSL true.
        settings.clearServerHostName();
        assertEquals("host", settings.getServerHostName());
        settings.setEmailFailureOnly(true);
        assertTrue(settings.isUseSSL());
        settings.clearEmailServer();
        assertEquals("", settings.getEmailRecipients());
        assertEquals(DefaultDashboardSettings.DEFAULT_METHOD_RISK_THRESHOLD, settings.getMethodRiskThreshold());
        try {
            settings.getServerPort();
            fail("the port is read from the emptied key");
        } catch (NumberFormatException expected) {
        }
        settings.setServerRootURL("http://example.invalid:81/x");
        // After every setter above, the Properties object still holds a single entry.
        assertEquals(1, properties.size());
    }

    /** Records what reaches the platform monitor. */
    static class RecordingMonitor extends NullProgressMonitor {
        /**
         * One string per call, in order, so the test compares the whole sequence with a single
         * toString.
         */
        final List<String> calls = new ArrayList<String>();

        public void beginTask(String name, int totalWork) {
            calls.add("begin " + name + " " + totalWork);
        }

        public void worked(int work) {
            calls.add("worked " + work);
        }

        /**
         * Recorded as "internal"; its absence from the expected list shows the wrapper does not
         * pass internalWorked on.
         */
        public void internalWorked(double work) {
            calls.add("internal");
        }

        public void subTask(String name) {
            calls.add("sub " + name);
        }

        public void done() {
            calls.add("done");
        }
    }

    @Test
    public void progressMonitorWrapperPassesOnlyTheFirstBeginTask() {
        RecordingMonitor delegate = new RecordingMonitor();
        ProgressMonitorWrapper wrapper = new ProgressMonitorWrapper(delegate, "task");
        wrapper.beginTask("one", 10);
        // The second beginTask is swallowed: only "begin one 10" reaches the delegate.
        wrapper.beginTask("two", 20);
        wrapper.worked(3);
        wrapper.internalWorked(0.5);
        wrapper.subTask("step");
        wrapper.setCanceled(true);
        wrapper.done();
        assertEquals("[begin one 10, worked 3, sub step, done]", delegate.calls.toString());
        // Cancellation is reported by the wrapper, and the task name is the one given to its
        // constructor, not the name passed to beginTask.
        assertTrue(wrapper.isCanceled());
        assertEquals("task", wrapper.getTaskName());
        // statusFor maps 0 to OK, and both tested non-zero values, 1 and 7, to CANCEL.
        assertEquals(IStatus.OK, ProgressMonitorWrapper.statusFor(0).getSeverity());
        assertEquals(IStatus.CANCEL, ProgressMonitorWrapper.statusFor(1).getSeverity());
        assertEquals(IStatus.CANCEL, ProgressMonitorWrapper.statusFor(7).getSeverity());
    }
}
