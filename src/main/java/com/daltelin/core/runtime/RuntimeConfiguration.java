/*
 * Holds one named runtime configuration as a map of setting keys to String, String[] or Object[]
 * values, and saves it as one XML-encoded map in a file whose location the configuration manager
 * works out from the config name. Each keyed setter goes through set, which raises the changed
 * flag; read and write clear it. write also deletes the file last read or written when the name,
 * and so the file, has changed. clone builds a fresh instance and then replaces its defaults with
 * a shallow copy of this map.
 */
package com.daltelin.core.runtime;

import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.Proversion;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class RuntimeConfiguration implements Cloneable {

	public final static String OEA_PORT_VARIABLE_NAME = "OEA_PORT"; //$NON-NLS-1$
	private static final String USE_OEA_PORT = "USE_OEA_PORT"; //$NON-NLS-1$
	/**
	 * Getters cast on retrieval, so a value of another type under a key throws ClassCastException;
	 * read replaces this map wholesale and dispose nulls it.
	 */
	private Map configData = new HashMap();
	/**
	 * The file last read or written, kept so write can tell when a rename has moved the config to
	 * a different file.
	 */
	private File readFile;
	private boolean changed = false;

	public RuntimeConfiguration(String configName) {
		setName(configName);
		setDefaults();
		// setName and setDefaults both raise changed through set, so it is reset here and a new
		// config counts as unchanged.
		changed = false;
	}

	public boolean getChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean read() {
		File configFile = getConfigFile();
		if (!configFile.exists()) {
			return false;
		}

		try {
			// This class's loader is passed so classes named in the XML resolve through it.
			XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(configFile)), null, null, getClass().getClassLoader());
			// Keys absent from the file now read as null, except PROVERSION, whose getter falls
			// back to the default version; a non-Map result fails the cast and ends in the catch
			// returning false.
			configData = (Map) decoder.readObject();
			decoder.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Reached only on success, so a failed read leaves readFile and changed as they were.
		readFile = configFile;
		changed = false;

		return true;
	}

	public boolean write() {
		File configFile = getConfigFile();

		boolean writeok = false;
		try {
			XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(configFile)));
			encoder.writeObject(configData);
			encoder.close();
			writeok = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!writeok) {
			return false;
		}
		changed = false;
		// a config written under a new name replaces the file it was read from
		if (readFile != null) {
			// File.compareTo compares pathnames: after renaming "a" to "b", b's file is written
			// and a's file, recorded as readFile, is deleted.
			int i = configFile.compareTo(readFile);
			if (i != 0) {
				readFile.delete();
				readFile = null;
			}
		}
		readFile = configFile;
		return writeok;
	}

	public File getConfigFile() {
		// The location depends on the current name, so setName changes where read and write go.
		File configFile = RuntimeConfigurationManager.getDefault().getConfigFile(getName());
		return configFile;
	}

	public String[] getPropath() {
		return (String[]) configData.get("PROPATH"); //$NON-NLS-1$
	}

	public void setPropath(String[] propath) {
		set("PROPATH", propath); //$NON-NLS-1$
	}

	public String getStartupProcedure() {
		return (String) configData.get("STARTUP_PROCEDURE"); //$NON-NLS-1$
	}

	public void setStartupProcedure(String startupProcedure) {
		set("STARTUP_PROCEDURE", startupProcedure); //$NON-NLS-1$
	}

	public String getWorkpath() {
		return (String) configData.get("WORKPATH"); //$NON-NLS-1$
	}

	public void setWorkpath(String workpath) {
		set("WORKPATH", workpath); //$NON-NLS-1$
	}

	public void setName(String configName) {
		if (configName != null && !configName.equals("")) { //$NON-NLS-1$
			set("CONFIG_NAME", configName); //$NON-NLS-1$
		} else {
			System.err.println("Something set config name to blank...bad programmer.");			 //$NON-NLS-1$
		}
	}

	public String getName() {
		return (String) configData.get("CONFIG_NAME"); //$NON-NLS-1$
	}

	public String getIniName() {
		return (String) configData.get("INI_NAME"); //$NON-NLS-1$
	}

	public void setIniName(String iniName) {
		set("INI_NAME", iniName); //$NON-NLS-1$
	}

	public String getPfName() {
		return (String) configData.get("PF_NAME"); //$NON-NLS-1$
	}

	public void setPfName(String pfName) {
		set("PF_NAME", pfName); //$NON-NLS-1$
	}

	public void setProjectName(String projectName) {
		set("PROJECT_NAME", projectName); //$NON-NLS-1$
	}

	public String getProjectName() {
		return (String) configData.get("PROJECT_NAME"); //$NON-NLS-1$
	}
	
	public boolean getDynamicConfig(){
		String dynamic = (String) configData.get("IS_DYNAMIC"); //$NON-NLS-1$
		if(dynamic == null) {
			return false;
		}else{
			return dynamic.equals("true"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Booleans are stored as "true" or "false" strings, and their getters treat a missing key as
	 * false.
	 */
	public void setDynamicConfig(boolean isDynamic){
		set("IS_DYNAMIC", String.valueOf(isDynamic)); //$NON-NLS-1$
	}


	public String getWindowingSystem() {
		return (String) configData.get("WS"); //$NON-NLS-1$
	}

	public void setWindowingSystem(String WS) {
		set("WS", WS); //$NON-NLS-1$
	}

	public void setProversion(String proversion) {
		set("PROVERSION", proversion); //$NON-NLS-1$
	}

	public String getProversion() {
		// Unlike the other getters, a missing value yields the current default version rather than
		// null.
		String version = (String) configData.get("PROVERSION"); //$NON-NLS-1$
		if (version == null) {
			return CorePdtUtil.getDefaultProgressVersion();
		}
		return version;
	}

	public void setTempDirectory(String proversion) {
		set("TEMP", proversion); //$NON-NLS-1$
	}

	public String getTempDirectory() {
		return (String) configData.get("TEMP"); //$NON-NLS-1$
	}

	public void setDatabases(Object[] databases) {
		set("DATABASES", databases); //$NON-NLS-1$
	}

	public Object[] getDatabases() {
		return (Object[]) configData.get("DATABASES"); //$NON-NLS-1$
	}

	public void setEnvironment(String[] environment) {
		set("ENVIRONMENT", environment); //$NON-NLS-1$
	}

	public String[] getEnvironment() {
		return (String[]) configData.get("ENVIRONMENT"); //$NON-NLS-1$
	}

	public void setParameters(String parameters) {
		set("PARAMETERS", parameters); //$NON-NLS-1$
	}

	public String getParameters() {
		return (String) configData.get("PARAMETERS"); //$NON-NLS-1$
	}

	/**
	 * Marks changed even when the new value equals the stored one.
	 */
	private void set(Object name, Object value) {
		changed = true;
		configData.put(name, value);
	}

	public String toString() {
		return getName();
	}

	public void setUseIni(boolean useini) {
		set("USE_INI", String.valueOf(useini)); //$NON-NLS-1$
	}

	public boolean getUseIni() {
		String useini = (String) configData.get("USE_INI"); //$NON-NLS-1$
		if (useini == null) {
			return false;
		}
		return useini.equals("true");
	}

	public void setIncludeOEAPortVariable(boolean useOEAPort) {
		set(USE_OEA_PORT, String.valueOf(useOEAPort));
	}

	public boolean getIncludeOEAPortVariable() {
		String useoeaport = (String) configData.get(USE_OEA_PORT);
		if (useoeaport == null) {
			return false;
		}
		return useoeaport.equals("true");
	}

	/**
	 * Goes through the setters, so calling it outside the constructor leaves the config marked
	 * changed.
	 */
	public void setDefaults() {
		setWindowingSystem("GUI");
		setDynamicConfig(false);
		setParameters(""); //$NON-NLS-1$

		String defaultVersion = CorePdtUtil.getDefaultProgressVersion();
		Proversion proversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(defaultVersion);

		// If the platform has no entry for the default version, PROVERSION and WORKPATH stay
		// unset.
		if (proversion != null) {
			setProversion(proversion.getVersion());
			setWorkpath(proversion.getWorkpath().toOSString());
		}
		setEnvironment(new String[] { "test=testvalue" }); //$NON-NLS-1$
		setProjectName(""); //$NON-NLS-1$
		setStartupProcedure("_ab.p"); //$NON-NLS-1$
	}

	public void dispose() {
		// After this, every getter and setter that uses the map throws NullPointerException.
		configData = null;
	}

	protected Map getConfigData() {
		return configData;
	}

	protected void setConfigData(Map configData) {
		this.configData = configData;
	}

	public Object clone() {
		// The constructor's defaults are discarded by the map swap below; the copy is shallow, so
		// arrays such as PROPATH are shared with the original.
		RuntimeConfiguration newConfig = new RuntimeConfiguration(getName());
		Map newConfigData = new HashMap();
		newConfigData.putAll(this.getConfigData());
		// The clone's readFile stays null, so its first write deletes no file.
		newConfig.setConfigData(newConfigData);

		return newConfig;
	}

}
