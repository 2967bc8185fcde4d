package com.daltelin.core.pp;

/**
 * Input for the preprocessor.
 * <p>
 * An implementation of this interface is expected to be consumed by
 * {@link PPManager#preprocess(IPreprocessorInput)} which starts the preprocessing.
 * {@link #update()} and {@link #isValid()} are called before the input file
 * is sent to the preprocessor. Any preprocessing heavy duty should be done
 * in these methods.<br>
 * Normally, it's the <tt>update()</tt> method which is expect to set all the
 * relevant (and required) information in the object. <tt>isValid()</tt> method should
 * only do fast checks. If an error occurs in the implementation, <tt>update()</tt>
 * and <tt>isValid()</tt> methods may throw a runtime exception so that calling method
 * of <tt>preprocess()</tt> can catch it.
 * </p>
 * 
 */
public interface IPreprocessorInput {
	/**
	 * Returns the full path name of the file in the local file system.
	 * 
	 * @return full path name of the file in the local file system.
	 */
	String getFilePath();
	
	/**
	 * Returns the PROPATH string which will be used to resolve relative path includes.
	 * @return PROPATH string.
	 */
	String getPropath();

	/**
	 * Returns true when the updated information is valid, false otherwise (e.g. input file does not exist).
	 * Note that an implementation should not do anything heavy in <tt>isValid()</tt> method as it's called
	 * directly before the preprocessor starts.
	 * 
	 * @return true when the updated information is valid, false otherwise.
	 */
	boolean isValid();
	
	/**
	 * Issues the update on the implementation. Normally, all required updates
	 * should be done in this method. {@link #isValid()} method is expected to only do
	 * fast checking operations.
	 * 
	 * @return true when preprocessing may proceed, false otherwise.
	 */
	boolean update();
}
