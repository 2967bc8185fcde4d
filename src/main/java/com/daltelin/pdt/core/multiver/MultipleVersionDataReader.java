package com.daltelin.pdt.core.multiver;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for multipleversions.xml: each
 * <code>&lt;feature id="..." minVersion="..."/&gt;</code> element gives the minimum
 * OpenEdge version that enables a feature (see {@link IMultipleVersionConstants}).
 */
public class MultipleVersionDataReader extends DefaultHandler
{
	/** Multiple version data keyed by lower-case feature id */
	private Map multipleVersionData = new HashMap();

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if ("feature".equals(qName))
		{
			String featureId = attributes.getValue("id");
			if (featureId != null)
			{
				MultipleVersionData data = new MultipleVersionData(featureId);
				data.setMinVersion(attributes.getValue("minVersion"));
				multipleVersionData.put(featureId.toLowerCase(), data);
			}
		}
	}

	/**
	 * @return map of lower-case feature id to {@link MultipleVersionData}
	 */
	public Map getMultipleVersionInfoData()
	{
		return multipleVersionData;
	}
}
