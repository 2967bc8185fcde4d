/*
 * Reads an extended element info record: fifteen shorts, six alignment bytes, eleven text offsets,
 * twelve alignment bytes, then ten shorts of attribute pairs. Only the format and initial value
 * offsets are resolved to strings, through the textArea inherited from OO4GLClassElement. Both
 * lookups return an empty string instead of null when the text area throws, so print never shows
 * "null" for them.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * Class name: ElementXInfo
 * 
 * Description: Contains extended element information.
 * 
 */

public class ElementXInfo extends OO4GLClassElement {

	/**
	 * Value returned by size(); read advances through the record using its own reads.
	 */
	protected static final int X_INFO_SIZE = 112; 

	// View constants
	public static final int VIEW_AS_RADIO = 1;
	public static final int VIEW_AS_EDITOR = 2;
	public static final int VIEW_AS_SLIDER = 3;
	public static final int VIEW_AS_SELECTOR = 4;
	public static final int VIEW_AS_COMBO = 5;
	
  protected int num_detail;
  protected int decs;
  protected int uc_type;
  protected int otm_uctype;
  protected int progvflag;
  protected int guiflag;
  protected int newflag;
  protected int font_constant;
  protected int foreground_color;
  protected int background_color;
  protected int pf_color;
  protected int help_id;
  protected int xml_node_type;
  protected int width;
  protected int height;
  /**
   * Offsets into the text area; only format_offset and initial_string_offset are resolved here.
   */
  protected int format_offset;
  protected int label_offset;
  protected int column_label_offset;
  protected int initial_string_offset;
  protected int cursor_name_offset;
  protected int collation_codepage_offset;
  protected int validation_expression_offset;
  protected int validation_message_offset;
  protected int help_message_offset;
  protected int tooltip_offset;
  protected int xml_data_type_offset;
  /**
   * Each attribute value is followed by its max, in the order format, label, column label, help,
   * tooltip.
   */
  protected int format_attributes;
  protected int format_attributes_max;
  protected int label_attributes;
  protected int label_attributes_max;
  protected int column_label_attributes;
  protected int column_label_attributes_max;
  protected int help_attributes;
  protected int help_attributes_max;
  protected int tooltip_attributes;
  protected int tooltip_attributes_max;

	protected ElementXInfo (TextArea textArea) {
		super(textArea);
	}
	
	/**
	 * Reads follow the on-disk order exactly; the skipped alignment blocks keep later fields on
	 * their positions.
	 */
	protected void read (BufferedRandomAccessFile rfile, long element_position) throws IOException {

		// first we set the file pointer correctly
		rfile.seek(element_position);

		num_detail = RCodeUtils.readShort(rfile);
		decs = RCodeUtils.readShort(rfile);
		uc_type = RCodeUtils.readShort(rfile);
		otm_uctype = RCodeUtils.readShort(rfile);
		progvflag = RCodeUtils.readShort(rfile);
		guiflag = RCodeUtils.readShort(rfile);
		newflag = RCodeUtils.readShort(rfile);
		font_constant = RCodeUtils.readShort(rfile);
		foreground_color = RCodeUtils.readShort(rfile);
		background_color = RCodeUtils.readShort(rfile);
		pf_color = RCodeUtils.readShort(rfile);
		help_id = RCodeUtils.readShort(rfile);
		xml_node_type = RCodeUtils.readShort(rfile);
		width = RCodeUtils.readShort(rfile);
		height = RCodeUtils.readShort(rfile);

		// alignment bytes
		rfile.read(new byte[6]);

		format_offset = RCodeUtils.readLong(rfile);
		label_offset = RCodeUtils.readLong(rfile);
		column_label_offset = RCodeUtils.readLong(rfile);
		initial_string_offset = RCodeUtils.readLong(rfile);
		cursor_name_offset = RCodeUtils.readLong(rfile);
		collation_codepage_offset = RCodeUtils.readLong(rfile);
		validation_expression_offset = RCodeUtils.readLong(rfile);
		validation_message_offset = RCodeUtils.readLong(rfile);
		help_message_offset = RCodeUtils.readLong(rfile);
		tooltip_offset = RCodeUtils.readLong(rfile);
		xml_data_type_offset = RCodeUtils.readLong(rfile);

		// alignment 
		rfile.read(new byte[12]);

		format_attributes = RCodeUtils.readShort(rfile);
		format_attributes_max = RCodeUtils.readShort(rfile);
		label_attributes = RCodeUtils.readShort(rfile);
		label_attributes_max = RCodeUtils.readShort(rfile);
		column_label_attributes = RCodeUtils.readShort(rfile);
		column_label_attributes_max = RCodeUtils.readShort(rfile);
		help_attributes = RCodeUtils.readShort(rfile);
		help_attributes_max = RCodeUtils.readShort(rfile);
		tooltip_attributes = RCodeUtils.readShort(rfile);
		tooltip_attributes_max = RCodeUtils.readShort(rfile);
		
	}

	protected int size() {
		return X_INFO_SIZE;
	}

	protected void print () {
		System.out.println("Element XInfo =======");
		System.out.println("Initial Value: " + getInitialValue());
		System.out.println("Format: " + getFormat());
		System.out.println();
	}

	/**
	 * Empty string on an IOException, unlike the null that the other descriptors return.
	 */
	public String getFormat () {
		
		try {
			return textArea.getString(format_offset);
		} catch (IOException e){
			return "";
		}
	}

	/**
	 * Resolves initial_string_offset the same way as getFormat, also empty on failure.
	 */
	public String getInitialValue () {
		try {
			return textArea.getString(initial_string_offset);
		} catch (IOException e){
			return "";
		}
	}

}
