/*
 * Holds thirteen fields read in a fixed sequence from a given position, with some bytes between
 * them discarded. print writes four of these fields to standard output. The object keeps no
 * reference to the file once read returns.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public final class IVSOO4GLInfo
{
   protected int attribute_element_offset;
   protected int attribute_element_count;
   protected int referenced_types_offset;
   protected int type_table_size;
   protected int destructor_procedure_header_offset;
   protected int this_class_index;
   protected int base_class_index;
   protected int block_zero_offset;
   protected int hierarchy_depth;
   protected int attribute_elements_2_init_offset;
   protected int attribute_elements_2_init_count;
   protected int olsiglist_offset;
   protected int oo_info_flags;
   
   protected IVSOO4GLInfo()
   {
      // no-arg contructor
   }
   
   protected void read(BufferedRandomAccessFile rfile, long info_position) throws IOException
   {
      rfile.seek(info_position);

      this.attribute_element_offset = RCodeUtils.readLong(rfile);
      this.attribute_element_count = RCodeUtils.readShort(rfile);
      // Two bytes after the two-byte count are discarded, so referenced_types_offset starts at
      // byte 8 when readLong takes four bytes.
      rfile.read(new byte[2]);
      this.referenced_types_offset = RCodeUtils.readLong(rfile);
      this.type_table_size = RCodeUtils.readShort(rfile);
      this.destructor_procedure_header_offset = RCodeUtils.readLong(rfile);
      this.this_class_index = RCodeUtils.readShort(rfile);
      this.base_class_index = RCodeUtils.readShort(rfile);
      this.block_zero_offset = RCodeUtils.readLong(rfile);
      this.hierarchy_depth = RCodeUtils.readShort(rfile);
      this.attribute_elements_2_init_offset = RCodeUtils.readLong(rfile);
      this.attribute_elements_2_init_count = RCodeUtils.readShort(rfile);
      this.oo_info_flags = RCodeUtils.readByte(rfile);
      // One byte after the one-byte flags is discarded, so the block ends at byte 40 under the
      // same sizes. olsiglist_offset is read last even though it is declared before oo_info_flags.
      rfile.read(new byte[1]);
      this.olsiglist_offset = RCodeUtils.readLong(rfile);   
   }

   protected void print()
   {
      System.out.println("IVS OO Info =======");
      System.out.println("Attribute Element Count: " + this.attribute_element_count);
      System.out.println("Destructor Offset: " + this.destructor_procedure_header_offset);
      System.out.println("Hierarchy Depth: " + this.hierarchy_depth);
      System.out.println("Type Table Size: " + this.type_table_size);
      System.out.println();
   }
   

}
