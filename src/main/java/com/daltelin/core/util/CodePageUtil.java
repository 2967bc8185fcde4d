/*
 * Maps a code page name to a Java code page name through the version record for the default
 * version.
 */
package com.daltelin.core.util;

import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformSupport;
import com.daltelin.pdt.platform.Proversion;

/**
 * Util class to lookup java codepage using progress codepage
 *
 */
public class CodePageUtil {
	
	/**
	 * @param progressCodePage
	 * @return javacodepage i.e ibm850
	 */
	public static String lookupJavaCodePage(String progressCodePage)
	{
		// Both the name "undefined" and the case where no platform, support or version record is
		// available return UTF8.
		if("undefined".equals(progressCodePage))
		{
			return "UTF8";
		}
		
		 PlatformSupport ps = null;
		 PlatformPlugin platformPlugin = PlatformPlugin.getDefault();
		 Proversion proversion = null;

		if(platformPlugin != null)
		{
			ps = platformPlugin.getPlatformSupport();
		}
		
		if(ps != null)
		{
			proversion = ps.getProversion(CorePdtUtil.getDefaultProgressVersion());
		}
		if(proversion == null)
		{
			return "UTF8";
		}

		String javaCodePage = proversion.getJavaCodePage(progressCodePage);
		// A name with no mapping is returned unchanged and used as the Java name.
		if(javaCodePage == null)
		{
			return progressCodePage;
		}
		
		return javaCodePage;	
	}

}
