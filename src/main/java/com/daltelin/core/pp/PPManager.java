package com.daltelin.core.pp;

import com.daltelin.core.otm.OTM;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.core.util.JNIHelper;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Preprocessor manager.
 * 
 */
public class PPManager {
	private static final String[] REQUIRED_DLLS = 
		new String[]{"promsgs", "snbdcm", "category", "prow32", "oealx"};
	private static final String[] OTM_DLL =
		new String[]{"Progress.clrbridge", "dotnetmsgs" + File.separator + "Progress.Messages", "Progress.NetUI"};
	private static final String LIB_EXT = ".dll";
	/**
	 * Only the exact value "false" of the environment variable oealx disables loading; unset or
	 * any other value leaves it on.
	 */
	private static final boolean FEATURE_DISABLED = "false".equals(System.getenv("oealx"));
	private static final Object LOCK = new Object();
	
	private static boolean available;
	private static boolean enabled = false;
	
	static {
		load();
	}
	
	/**
	 * Returns true when the preprocessor is enabled, false otherwise. 
	 * @return true when the preprocessor is enabled, false otherwise.
	 */
	public static boolean enabled() {
		return enabled;
	}
	
	/**
	 * Enable/disable the preprocessor.
	 * @param enabled set <tt>true</tt> to enable, <tt>false</tt> to disable preprocessor.
	 */
	public static void setEnabled(boolean enabled) {
		PPManager.enabled = enabled;
	}
	
	/**
	 * Returns <tt>true</tt> if preprocessor is available on the system, <tt>false</tt> otherwise.
	 * @return <tt>true</tt> if preprocessor is available on the system, <tt>false</tt> otherwise.
	 */
	public static boolean available() {
		return available;
	}
	
	/**
	 * Pre-processes the input and returns the result. All the file inputs
	 * needs to be pre-processed using this method. This method first
	 * calls {@link IPreprocessorInput#update()} then checks the validity of the
	 * input using {@link IPreprocessorInput#isValid()}. Only if the input is
	 * valid, the input file is passed to the native method
	 * {@link #preprocess0(String, String, PPResult)}.
	 * 
	 * @param input updated input for the preprocessor
	 * @return {@link PPResult} if preprocessor is available, <tt>null</tt> otherwise.
	 * @throws PreprocessingException if an error occurs during preprocessing
	 * @throws IllegalArgumentException if the input parameter is <tt>null</tt>
	 */
	public static PPResult preprocess(IPreprocessorInput input) throws PreprocessingException {
		if (input == null) {
			throw new IllegalArgumentException("Input cannot be null.");
		}
		
		PPResult result = null;
		
		// isValid is not called when update returns false; either one returning false gives a null
		// result.
		boolean proceed = input.update();
		if (proceed && input.isValid()) {
			result = preprocess(input.getFilePath(), input.getPropath());
		}
				
		return result;
	}
	
	/**
	 * Preprocesses a file in the file system and returns the result.
	 * <p>
	 * Note: all inputs for the preprocessor must be passed through
	 * {@link #preprocess(IPreprocessorInput)}
	 * </p>
	 * 
	 * @param absFilePath absolute file path
	 * @param propath PROPATH string which is used for include files
	 * @return {@link PPResult} if preprocessor is available, <tt>null</tt> otherwise.
	 * @throws PreprocessingException if an error occurs during preprocessing
	 * @throws IllegalArgumentException if <tt>absFilePath</tt> parameter is <tt>null</tt>
	 */
	public static PPResult preprocess(String absFilePath, String propath) throws PreprocessingException {
		if (absFilePath == null) {
			throw new IllegalArgumentException("Input file cannot be null.");			
		}
		
		PPResult result;
		
		// An unavailable or disabled preprocessor yields null rather than an exception; the null
		// path check above throws in either case.
		if (!available || !enabled) {
			return null;
		}

		// All native calls share one static lock, so only one file is preprocessed at a time
		// across all threads.
		synchronized (LOCK) {
			try {
				result = new PPResult();
				preprocess0(absFilePath, propath, result);			
			}
			catch (Exception ex) {
				PreprocessingException pex = new PreprocessingException(ex);
				pex.setFileName(absFilePath);
				pex.setPropath(propath);
				
				throw pex;
			}
		}
		
		return result;
	}
	
	private native static void preprocess0(String absFilePath, String propath, PPResult result);	
	private native static boolean initialize();

	private static void load() {
		if (FEATURE_DISABLED) {
			return;
		}
		
		String dirName = JNIHelper.getAssemblyLoadDirectory();
		// Without an assembly directory, libraries are loaded from Install.Dir/bin only when no
		// plugin instance exists; otherwise the preprocessor stays unavailable.
		if(dirName == null) {			
			if (OECommonServicesPlugin.getDefault() == null) {
				String dlc = System.getProperty("Install.Dir");
				if (CorePdtUtil.isNotEmptyOrNull(dlc)) {
					try {
						IPath dlcBinPath = new Path(dlc).append("bin");
						// Libraries are loaded in array order before initialize(), since the
						// native methods can bind only to libraries already loaded.
						for (String dllName : OTM_DLL) {
							IPath path = dlcBinPath.append(dllName + LIB_EXT);
							System.load(path.toOSString());
						}
						for (String dllName : REQUIRED_DLLS) {
							IPath path = dlcBinPath.append(dllName + LIB_EXT);
							System.load(path.toOSString());
						}

						available = initialize();
						// Only this path enables the preprocessor itself; on the plugin path
						// enabled stays false until setEnabled is called.
						setEnabled(available);

					} catch (Exception | UnsatisfiedLinkError e) {
						available = false;
						return;
					}
				} else {
					available = false;
					return;
				}
			} else {
				available = false;
				return;
			}
		} else {
			if(!OTM.isAvailable()){
				available = false;
				return;
			}
		
			try {
				IPath installDir = new Path(dirName);
				for (String dllName : REQUIRED_DLLS) {
					IPath path = installDir.append(dllName + LIB_EXT);
					// Each library is registered with JNIHelper before it is loaded.
					JNIHelper.installAssembly(dllName, path.toOSString());
					System.load(path.toOSString());
				}
				
				available = initialize();			
			}
			catch (UnsatisfiedLinkError ex) {
				 available = false;
				 OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core", 
						 "cannot find oealx.dll. Preprocessing will be disabled.");
			}
			catch (SecurityException ex) {
				available = false;
				OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core", 
						"Security exception while loading oealx.dll. Preprocessing will be disabled.");
			}
			catch (Exception ex) {
				available = false;
				OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core", 
						"Exception occured while loading oealx.dll. Preprocessing will be disabled.");
			}
		}
	}
}
