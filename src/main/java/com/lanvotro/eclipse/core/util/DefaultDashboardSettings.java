/*
 * Presents a shared Properties object as typed get, set and clear accessors for dashboard
 * settings: server host, port and SSL flag, email delivery fields, a trend window and several
 * numeric thresholds. Property keys and some default texts come from the public String constants
 * and from the lookupStrings table, all filled by the static block at the end of the class. Host,
 * port and SSL fall back to the values given to the constructor. The int getters return the
 * DEFAULT_ constants when the stored text does not parse. The server root URL is never stored
 * itself; it is rebuilt from host, port and SSL on each read and split back into them on write.
 */
package com.lanvotro.eclipse.core.util;

import com.lanvotro.common.util.StringUtility;
import com.lanvotro.lib.NoObfuscation;

import java.net.URL;
import java.util.Properties;

/**
 * A class for managing configuration properties used by the dashboard.
 */
public class DefaultDashboardSettings implements NoObfuscation {

    /**
     * Holds the caller's Properties object itself; every setter and clear method writes straight
     * into it, and getProperties hands the same object back.
     */
    Properties properties;
    private String defaultServerHostName;
    private String defaultServerPort;
    private boolean defaultUseSSL;
    public static final String SERVER_HOST_NAME;
    public static final String USE_SSL;
    public static final String SERVER_PORT;
    public static final String URL_PATH;
    /**
     * Position-indexed keys and default texts. By use: 0 recipients, 1 and 2 the
     * email-failure-only key and its default, 3 server, 4 password, 5 coverage default, 6
     * username, 7 and 8 email port default and key, 9 risk threshold default, 10 admin address, 11
     * sender, 12 and 13 the plain and SSL URL protocols, 14 trend window, 15 the key written when
     * the root URL is cleared.
     */
    private static String[] lookupStrings;

    public static final String PROJECT_TARGET_TEST_POINTS;

    public static final String PROJECT_TARGET_RISK;

    /**
     * Like the other int DEFAULT_ constants, this is returned only when the stored text cannot be
     * parsed as an int.
     */
    public static final int DEFAULT_TARGET_RISK = 5;

    public static final String CLASSES_WITH_TEST_POINTS;
    public static final int DEFAULT_CLASSES_WITH_TEST_POINTS = 1;

    public static final String METHODS_WITH_TEST_POINTS;
    public static final int DEFAULT_METHODS_WITH_TEST_POINTS = 1;

    public static final String METHOD_RISK_THRESHOLD;

    public static final String COVERAGE_LEVEL;

    public static final int DEFAULT_TARGET_TEST_POINTS = 1;

    public static final int DEFAULT_METHOD_RISK_THRESHOLD = 30;

    public static final int DEFAULT_COVERAGE_LEVEL = 40;

    public DefaultDashboardSettings(Properties properties,
                                    String defaultServerHostName,
                                    String defaultServerPort,
                                    boolean defaultUseSSL) {
        this.defaultServerHostName = defaultServerHostName;
        this.defaultServerPort = defaultServerPort;
        this.defaultUseSSL = defaultUseSSL;
        this.properties = properties;
        
        // getServerRootURL returns an empty string when any exception occurs while building the
        // URL, for instance a port text that does not parse. Then an empty value is written under
        // lookupStrings[15]; the host, port and SSL keys are left unchanged.
        if (StringUtility.nullOrEmpty(getServerRootURL())) {
        	clearServerRootURL();
        }
    }

    public void setServerHostName(String hostName) {
        properties.setProperty(SERVER_HOST_NAME, hostName);
    }

    public String getServerHostName() {
        // When the key is absent, the host passed to the constructor is returned.
        return properties.getProperty(SERVER_HOST_NAME, getDefaultServerHostName());
    }

    /**
     * Resets the server host to its default.
     */
    public void clearServerHostName() {
        // Writes the constructor default under the key rather than removing it, so the key is
        // present afterwards.
        properties.setProperty(SERVER_HOST_NAME, getDefaultServerHostName());
    }

    public void setServerPort(Integer serverPort) {
        // A null argument is stored as the text "null", which getServerPort then fails to parse.
        properties.setProperty(SERVER_PORT, "" + serverPort);
    }

    public void setServerPort(String port) {
        properties.setProperty(SERVER_PORT, port);
    }

    /**
     * Resets the server port to its default.
     */
    public void clearServerPort() {
        properties.setProperty(SERVER_PORT, getDefaultServerPort());
    }

    public Integer getServerPort() {
        // There is no numeric fallback here: text that is not an int throws NumberFormatException
        // to the caller, which getServerRootURL catches.
        return new Integer(Integer.parseInt(properties.getProperty(SERVER_PORT, getDefaultServerPort())));
    }

    public void setUseSSL(boolean useSSL) {
        properties.setProperty(USE_SSL, Boolean.toString(useSSL));
    }

    public boolean isUseSSL() {
        // Boolean.valueOf yields true only for "true" in any letter case; any other stored text
        // reads as false.
        return Boolean.valueOf(properties.getProperty(USE_SSL, getDefaultUseSSL())).booleanValue();
    }

    /**
     * Resets the useSSL flag to its default.
     */
    public void clearUseSSL() {
        properties.setProperty(USE_SSL, getDefaultUseSSL());
    }

    private String getDefaultServerPort() {
        return defaultServerPort;
    }

    private String getDefaultServerHostName() {
        return defaultServerHostName;
    }

    private String getDefaultUseSSL() {
        return Boolean.toString(defaultUseSSL);
    }

    public boolean isEmailFailureOnly() {
        // The default text in lookupStrings[2] is used only when the key is absent.
        return Boolean.valueOf(properties.getProperty(lookupStrings[1], lookupStrings[2])).booleanValue();
    }

    public void setEmailFailureOnly(boolean emailFailureOnly) {
        properties.setProperty(lookupStrings[1], Boolean.toString(emailFailureOnly));
    }

    public void clearEmailFailureOnly() {
        // Clearing stores "false", not the default text in lookupStrings[2].
        properties.setProperty(lookupStrings[1], Boolean.FALSE.toString());
    }

    public String getEmailPassword() {
        return properties.getProperty(lookupStrings[4], "");
    }

    public void setEmailPassword(String emailPassword) {
        properties.setProperty(lookupStrings[4], emailPassword);
    }

    public void clearEmailPassword() {
        properties.setProperty(lookupStrings[4], "");
    }

    public Integer getEmailPort() {
        // Falls back to the text in lookupStrings[7] when the key is absent; text that does not
        // parse throws NumberFormatException.
        return new Integer(Integer.parseInt(properties.getProperty(lookupStrings[8], lookupStrings[7])));
    }

    public void setEmailPort(Integer emailPort) {
        // Calls toString on the argument, so a null port throws NullPointerException.
        properties.setProperty(lookupStrings[8], emailPort.toString());
    }

    /**
     * Resets the email port to its default.
     */
    public void clearEmailPort() {
        properties.setProperty(lookupStrings[8], lookupStrings[7]);
    }

    public String getEmailSender() {
        return properties.getProperty(lookupStrings[11], "");
    }

    public void setEmailSender(String emailSender) {
        properties.setProperty(lookupStrings[11], emailSender);
    }

    public void clearEmailSender() {
        properties.setProperty(lookupStrings[11], "");
    }

    public String getEmailServer() {
        return properties.getProperty(lookupStrings[3], "");
    }

    public void setEmailServer(String emailServer) {
        properties.setProperty(lookupStrings[3], emailServer);
    }

    public void clearEmailServer() {
        properties.setProperty(lookupStrings[3], "");
    }

    public String getEmailUsername() {
        return properties.getProperty(lookupStrings[6], "");
    }

    public void setEmailUsername(String emailUsername) {
        properties.setProperty(lookupStrings[6], emailUsername);
    }

    public void clearEmailUsername() {
        properties.setProperty(lookupStrings[6], "");
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public String getTrendWindow() {
        return properties.getProperty(lookupStrings[14], "");
    }

    public void setTrendWindow(String trendWindow) {
        properties.setProperty(lookupStrings[14], trendWindow);
    }

    public void clearTrendWindow() {
        properties.setProperty(lookupStrings[14], "");
    }

    public String getServerRootURL() {
        try {
            // The protocol is lookupStrings[13] when SSL is on, otherwise lookupStrings[12]. A
            // port of -1 makes java.net.URL leave the port out of the text.
            return new URL(isUseSSL() ? lookupStrings[13] : lookupStrings[12], getServerHostName(),
                           getServerPort().intValue(), URL_PATH).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public void setServerRootURL(String serverRootURL) {
        try {
            URL url = new URL(serverRootURL);
            setServerHostName(url.getHost());
            // URL.getPort returns -1 when the text has no explicit port, so -1 is stored and the
            // next getServerRootURL again builds a URL without a port.
            setServerPort(new Integer(url.getPort()));
            // Compares against the same protocol getServerRootURL picks for SSL, so a URL written
            // here reads back with the same protocol.
            setUseSSL(url.getProtocol().equals(lookupStrings[13]));
        } catch (Exception e) {
            // Malformed input leaves host, port and SSL unchanged and writes the same empty value
            // that clearServerRootURL writes.
            properties.setProperty(lookupStrings[15], "");
        }
    }

    public void clearServerRootURL() {
        properties.setProperty(lookupStrings[15], "");
    }

    public String getEmailRecipients() {
        return properties.getProperty(lookupStrings[0], "");
    }

    public void setEmailRecipients(String emailRecipients) {
        properties.setProperty(lookupStrings[0], emailRecipients);
    }

    public void clearEmailRecipients() {
        properties.setProperty(lookupStrings[0], "");
    }

    public String getAdminEmailAddress() {
        return properties.getProperty(lookupStrings[10], "");
    }

    public void setAdminEmailAddress(String adminEmailAddress) {
        properties.setProperty(lookupStrings[10], adminEmailAddress);
    }

    public void clearAdminEmailAddress() {
        properties.setProperty(lookupStrings[10], "");
    }

    public int getProjectTargetTestPoints() {
        String intString = properties.getProperty(PROJECT_TARGET_TEST_POINTS, "");
        try {
            // A cleared value is an empty string, which Integer.valueOf rejects, so after
            // clearProjectTargetTestPoints this returns DEFAULT_TARGET_TEST_POINTS, which is 1.
            return Integer.valueOf(intString).intValue();
        } catch (Exception e1) {
            return DEFAULT_TARGET_TEST_POINTS;
        }
    }

    public void setProjectTargetTestPoints(int size) {
        properties.setProperty(PROJECT_TARGET_TEST_POINTS, size + "");
    }

    public void clearProjectTargetTestPoints() {
        // An empty value is what the getter turns back into the default.
        properties.setProperty(PROJECT_TARGET_TEST_POINTS, "");
    }

    public int getProjectTargetRisk() {
        String risk = properties.getProperty(PROJECT_TARGET_RISK, "");
        try {
            return Integer.valueOf(risk).intValue();
        } catch (Exception e) {
            return DEFAULT_TARGET_RISK;
        }
    }

    public void setProjectTargetRisk(int value) {
        properties.setProperty(PROJECT_TARGET_RISK, value + "");
    }

    public void clearProjectTargetRisk() {
        properties.setProperty(PROJECT_TARGET_RISK, "");
    }

    /**
     * @return The method risk threshold.
     */
    public int getMethodRiskThreshold() {
        // Two fallbacks: the text in lookupStrings[9] when the key is absent, and
        // DEFAULT_METHOD_RISK_THRESHOLD (30) when the stored text, for example "abc", fails to
        // parse.
        String risk = properties.getProperty(METHOD_RISK_THRESHOLD, lookupStrings[9]);
        try {
            return Integer.valueOf(risk).intValue();
        } catch (Exception e) {
            return DEFAULT_METHOD_RISK_THRESHOLD;
        }
    }

    public void setMethodRiskThreshold(int value) {
        properties.setProperty(METHOD_RISK_THRESHOLD, value + "");
    }

    public void clearMethodRiskThreshold() {
        // Unlike the test-point clears, this writes the default text lookupStrings[9] rather than
        // an empty string.
        properties.setProperty(METHOD_RISK_THRESHOLD, lookupStrings[9]);
    }

    public int getCoverageLevel() {
        // Same two-step fallback as the risk threshold: the text in lookupStrings[5] when absent,
        // and 40 when the text is not an int.
        String rule = properties.getProperty(COVERAGE_LEVEL, lookupStrings[5]);
        try {
            return Integer.valueOf(rule).intValue();
        } catch (Exception e) {
            return DEFAULT_COVERAGE_LEVEL;
        }
    }

    public void setCoverageLevel(int value) {
        properties.setProperty(COVERAGE_LEVEL, value + "");
    }

    public void clearCoverageLevel() {
        // Restores the default text from lookupStrings[5].
        properties.setProperty(COVERAGE_LEVEL, lookupStrings[5]);
    }

    public int getClassesWithTestPoints() {
        String classesWithTestPoints = properties.getProperty(CLASSES_WITH_TEST_POINTS, "");
        try {
            // An empty or non-numeric value yields DEFAULT_CLASSES_WITH_TEST_POINTS, which is 1.
            return Integer.valueOf(classesWithTestPoints).intValue();
        } catch (Exception e) {
            return DEFAULT_CLASSES_WITH_TEST_POINTS;
        }
    }

    public void setClassesWithTestPoints(int classesWithTestPoints) {
        properties.setProperty(CLASSES_WITH_TEST_POINTS, classesWithTestPoints + "");
    }

    public void clearClassesWithTestPoints() {
        properties.setProperty(CLASSES_WITH_TEST_POINTS, "");
    }

    public int getMethodsWithTestPoints() {
        String methodWithTestPoints = properties.getProperty(METHODS_WITH_TEST_POINTS, "");
        try {
            // An empty or non-numeric value yields DEFAULT_METHODS_WITH_TEST_POINTS, which is 1.
            return Integer.valueOf(methodWithTestPoints).intValue();
        } catch (Exception e) {
            return DEFAULT_METHODS_WITH_TEST_POINTS;
        }
    }

    public void setMethodsWithTestPoints(int methodsWithTestPoints) {
        properties.setProperty(METHODS_WITH_TEST_POINTS, methodsWithTestPoints + "");
    }

    public void clearMethodsWithTestPoints() {
        properties.setProperty(METHODS_WITH_TEST_POINTS, "");
    }

    /**
     * Masks the only character of a one-character string before decoding.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Strings of any other length pass through unchanged to decode.
            chars[0] ^= 0x12;
        }
        return chars;
    }

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the position modulo 5; for example index 8 uses the case-3 key
            // 48.
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Entries go into a local array, and lookupStrings is assigned only after all 16 slots are
        // filled. Every blank static final constant gets its single required assignment in this
        // block.
        String[] strings = new String[16];
        SERVER_PORT = decode(toChars(""));
        PROJECT_TARGET_TEST_POINTS = decode(toChars(""));
        CLASSES_WITH_TEST_POINTS = decode(toChars(""));
        METHOD_RISK_THRESHOLD = decode(toChars(""));
        PROJECT_TARGET_RISK = decode(toChars(""));
        METHODS_WITH_TEST_POINTS = decode(toChars(""));
        USE_SSL = decode(toChars(""));
        URL_PATH = decode(toChars(""));
        SERVER_HOST_NAME = decode(toChars(""));
        COVERAGE_LEVEL = decode(toChars(""));
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
        strings[7] = decode(toChars(""));
        strings[8] = decode(toChars(""));
        strings[9] = decode(toChars(""));
        strings[10] = decode(toChars(""));
        strings[11] = decode(toChars(""));
        strings[12] = decode(toChars(""));
        strings[13] = decode(toChars(""));
        strings[14] = decode(toChars(""));
        strings[15] = decode(toChars(""));
        lookupStrings = strings;
    }

}
