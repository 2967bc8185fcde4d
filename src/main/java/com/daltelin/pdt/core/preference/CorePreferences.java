package com.daltelin.pdt.core.preference;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.preference.IPreferenceStore;

public class CorePreferences {

	// template retriever
	public static final String SEARCH_CURRENT_PROJECT = "templatesearchproject";
	public static final String SEARCH_OTHER_PROJECTS =  "templatesearchallprojects";
	public static final String TEMPLATE_SEARCH_FOLDER  = "templatesearchfolder";

    // Console message filter
    public static final String P_CONSOLE_COMPILE = "consoleCompileMsg";
    public static final String P_CONSOLE_DEBUG = "consoleDebugMsg";
    public static final String P_CONSOLE_INFO = "consoleInfoMsg";
    public static final String P_CONSOLE_WARNING = "consoleWarningMsg";
    public static final String P_CONSOLE_CRITICAL = "consoleCriticalMsg";
    
    // Parsing Options
    public static final String P_AST_OPT = "astOpt";
    public static final String P_AST_INC = "astInc";
    public static final String P_AST_SKP = "astSkp";
    
	//  Get store
	private static IPreferenceStore store = OECommonServicesPlugin.getDefault() != null ? OECommonServicesPlugin.getDefault().getPreferenceStore() : null ;

	private static final String RESOURCE_BUNDLE =
		"com.daltelin.pdt.core.preference.defaults";

	//  Cache default bundle
	private static ResourceBundle defaults =
		ResourceBundle.getBundle(RESOURCE_BUNDLE);

	/**
	 * Load defaults.properties to IPreferenceStore
	 */
	public static void initDefaults() {
		if (store != null) {
			Enumeration keys = defaults.getKeys();
			while (keys.hasMoreElements()) {
				String name = (String) keys.nextElement();
				store.setDefault(name, getDefault(name));
			}
		}
	}

	/**
	 * Method getPreference.
	 * @param name
	 * @return String
	 */
	public static String getPreference(String name) {
		// Load default
		String val = getDefault(name);			
		// Load configured value from store
		if (store != null) {
			// A value still at its default is taken from the bundle, not the store, so the bundle
			// stays the source of defaults even if initDefaults never ran.
			val = store.isDefault(name) ? getDefault(name) : store.getString(name);
		}
		return val;
	}

	/**
	 * Method setPreference.
	 * @param name
	 * @param value
	 */
	public static void setPreference(String name, String value) {
		if (store != null) {
			store.setValue(name, value);
		}
	}

	/**
	 * Method getDefault.
	 * @param key
	 * @return String
	 */
	public static String getDefault(String key) {
		try {
			return defaults.getString(key);
		} catch (MissingResourceException e) {
			// Unknown keys come back as "!key!", for example "!astOpt!", never null. isTrue and
			// parseBoolean read that as false.
			return "!" + key + "!";
		}

	}
	
	/**
	 * Utility method for getting the boolean preference value
	 * @param key
	 * @return true if the preference value is "true"
	 */
	public static boolean isTrue(String key) {
		return "true".equals(getPreference(key));
	}
}
