package com.daltelin.core.OS;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Encapsulates file access on the OS level.
 */
public class OSFile {
	
	/**
	 * Copies a single file. Errors are logged, not thrown.
	 * 
	 * @param fileFrom
	 * @param fileTo
	 */
	public static void fileCopy(String fileFrom, String fileTo) {
		// A null or empty path returns silently, with nothing copied and nothing logged.
		if ( !CorePdtUtil.isNotEmptyOrNull(fileFrom) || !CorePdtUtil.isNotEmptyOrNull(fileTo) ) {
			return;
		}
		File fSrc = new File(fileFrom);
		File fTarget = new File(fileTo);
		// Copying a file onto itself is refused because FileOutputStream truncates the target
		// before anything is read. This throws instead of logging; folderCopy's catch does log it.
		Assert.isTrue(!fSrc.getAbsoluteFile().equals(fTarget.getAbsoluteFile())
				, "fileCopy: source path: '" + fileFrom + "' and target path: '" + fileTo + "' are identical");
		
		try {
			FileChannel srcChannel = new FileInputStream(fileFrom).getChannel();
			FileChannel dstChannel = new FileOutputStream(fileTo).getChannel();
			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
			srcChannel.close();
			dstChannel.close();
		} catch (IOException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", "Error: error encounter while copying the file.", 20001);
		}
	}
	
	/**
	 * Copies the files of a folder, without subfolders.
	 * 
	 * @param folderFrom
	 * @param folderTo
	 */
	public static void folderCopy(String folderFrom, String folderTo) {	
		folderCopy(folderFrom, folderTo, false, new NullProgressMonitor());
	}
	
	/**
	 * Copies the files of a folder, optionally including subfolders.
	 * 
	 * @param folderFrom
	 * @param folderTo
	 * @param isRecursively
	 */
	public static void folderCopy(String folderFrom, String folderTo, boolean isRecursively) {
		folderCopy(folderFrom, folderTo, isRecursively, new NullProgressMonitor());
	}
	
	/**
	 * Copies the files of a folder, optionally including subfolders,
	 * reporting progress to the given monitor. Errors are logged, not thrown.
	 * 
	 * @param folderFrom
	 * @param folderTo
	 * @param isRecursively
	 * @param monitor
	 */
	public static void folderCopy(String folderFrom, String folderTo, boolean isRecursively, IProgressMonitor monitor) {
		if (!CorePdtUtil.isNotEmptyOrNull(folderFrom) || !CorePdtUtil.isNotEmptyOrNull(folderTo)) {
			return;
		}

		try {
			if (monitor == null ) { monitor = new NullProgressMonitor(); }
	        File[] files = (new File(folderFrom)).listFiles();
	        // listFiles gives null when folderFrom is not a readable directory. That case and an
	        // empty folder return before the monitor task starts.
	        if (files == null || files.length == 0) { return; }
	        
	        // The total is unknown because subfolders are walked lazily. The same monitor is
	        // passed into each recursive call, so beginTask runs once per folder.
	        monitor.beginTask("Copying " + folderFrom, IProgressMonitor.UNKNOWN);
	        for (int i=0; i < files.length; i++) {
	                String fileName = files[i].getName();
	                String fromFilePath = folderFrom + File.separator + fileName;
	                String toFilePath = folderTo + File.separator + fileName;
	                if (files[i].isFile()) {
	                	// Cancellation is checked before each entry. Files already copied stay in
	                	// place.
	                	if (monitor.isCanceled()){ 
	                		return;
	                	}
	                	monitor.subTask("Copying " + fileName);
	                	fileCopy(fromFilePath, toFilePath);
	                } else if (isRecursively && files[i].isDirectory()) {
	                	if (monitor.isCanceled()){ 
	                		return;
	                	}
	                	File dir = new File(toFilePath);
	                    // folderTo itself is never created here. Each subfolder is created before
	                    // the recursion into it, and a failed or redundant mkdir is ignored.
	                    dir.mkdir();
	                    folderCopy(fromFilePath, toFilePath, isRecursively, monitor);
	                }
	        }
		} catch(Exception e) {
			// Any exception, including the identical-path assertion from fileCopy, ends the
			// remaining loop for this folder.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", "Error: error encounter while copying the files.", 20001);
		}
	}
}
