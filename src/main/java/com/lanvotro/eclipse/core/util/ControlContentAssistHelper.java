/*
 * Builds content assist for SWT Text and Combo widgets. Both entry points wrap the processor in an
 * assistant from createJavaContentAssistant and attach it with ContentAssistHandler. Separately,
 * an information presenter is built by reflection from one of two class names, picked by
 * PluginUtils.isEclipse33. All names come from a string table decoded by the XOR routines when the
 * class initializes.
 */
package com.lanvotro.eclipse.core.util;

import com.lanvotro.lib.NoObfuscation;

import java.lang.reflect.Constructor;

import org.eclipse.jdt.internal.ui.text.ContentAssistPreference;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.text.DefaultInformationControl.IInformationPresenter;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.contentassist.ContentAssistHandler;

public class ControlContentAssistHelper implements NoObfuscation {
	/**
	 * Decoded once, at class initialization; entry 0 is the content type key, entries 1 and 2 are
	 * class names, and entry 3 names the constructor's parameter class.
	 */
	private static String[] encodedStrings = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))
	};
	public static void createTextContentAssistant(Text text, IContentAssistProcessor proc) {
		ContentAssistHandler.createHandlerForText(text, createJavaContentAssistant(proc));
	}
	public static void createComboContentAssistant(Combo combo, IContentAssistProcessor proc) {
		ContentAssistHandler.createHandlerForCombo(combo, createJavaContentAssistant(proc));
	}

	public static SubjectControlContentAssistant createJavaContentAssistant(IContentAssistProcessor proc) {
		SubjectControlContentAssistant assistant = new SubjectControlContentAssistant();
		assistant.setContentAssistProcessor(proc,encodedStrings[0]);
		// Applies the JDT content assist preferences from the JDT preference store to this
		// assistant.
		ContentAssistPreference.configure(assistant, PreferenceConstants.getPreferenceStore());
		assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
        assistant.setInformationControlCreator(new InformationControlCreator());
		return assistant;
	}
	
	static Class booleanClass;
	
    @SuppressWarnings({"unchecked"}) // use of reflection here. Returns class instances unknown to the caller at compile time, so no generics
    private static IInformationPresenter getInformationPresenter(Boolean coverage) {

        try {
            final boolean is33 = PluginUtils.isEclipse33();
            Class<?> c = Class.forName((is33)?encodedStrings[2]:encodedStrings[1]);
            // The parameter class is loaded on first use and then reused from booleanClass.
            Constructor cons = c.getDeclaredConstructor(booleanClass == null?(booleanClass = loadClass(encodedStrings[3])):booleanClass);
            return (IInformationPresenter) cons.newInstance(new Object[]{coverage});
        }catch (Exception ignore) {
            return null;
        }
    }

    // Package-level access to getInformationPresenter.
    static IInformationPresenter accessInformationPresenter(Boolean coverage) {
        return getInformationPresenter(coverage);
    }
    
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            // Wraps the checked exception in an error, keeping it as the cause, so callers need
            // not declare it.
            throw (NoClassDefFoundError)
                new NoClassDefFoundError().initCause(x);
        }
    }

    // string decoding routines.
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        // A one-character string is XORed with 9 here and with 100 in xorDecode, for a net key of
        // 109.
        if (c.length == 1) c[0] = (char) (c[0] ^ 9); // encode 1 character strings
        return c;
    }
    private static String xorDecode(char[] c) {
        int limit = c.length;
        // The key cycles every five positions (100, 14, 39, 64, 9); for example, index 7 gives
        // 7%5=2, so key 39.
        for (int i=0; i < limit; i++ ) c[i] = (char) (c[i] ^ (char)(i%5==0?100:i%5==1?14:i%5==2?39:i%5==3?64:9));
        return new String(c).intern();
    }
}
