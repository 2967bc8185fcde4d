/*
 * Decodes a fixed header block from a binary file. read seeks to the header start and reads
 * fifty-four numeric fields strictly in sequence. It then follows codepage_offset, relative to
 * that same start, to read the codepage string. The flag predicates test single bits of flags1,
 * and isTriggerProcedure combines three of them. print writes a selection of counts to standard
 * output, and size reports the fixed header length. read must run before any getter returns
 * meaningful data; until then every field is zero and the codepage is null.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class IVSHeader
{	
   /**
    * Matches the fields read in sequence below when readByte, readShort and readLong take 1, 2 and
    * 4 bytes, because data_sources_offset then ends at byte 160. The codepage string read
    * afterwards lies elsewhere and is not counted.
    */
   private static final int IVS_HEADER_SIZE = 160;
   
   /**
    * Single-bit values from 0x01 to 0x80, so several can be combined in one mask; no method in
    * this class tests them.
    */
   public static final int COMPILER_DOS = 1;
   public static final int COMPILER_COS2 = 2;
   public static final int COMPILER_UNIX = 4;
   public static final int COMPILER_BTOS = 8;
   public static final int COMPILER_VMS = 0x10;
   public static final int COMPILER_VM = 0x20;
   public static final int COMPILER_MPEIX = 0x40;
   public static final int COMPILER_WIN32 = 0x80;
   
   /**
    * Bit masks tested against flags1; the bits 0x02 and 0x04 are not assigned here.
    */
   public static final int IS_INTERFACE = 0x01;
   public static final int AUTOMATIC_TRANSACTION_MODE = 0x08;
   public static final int CHAINED_TRANSACTION_MODE = 0x10;
   public static final int DATABASE_TRIGGER = 0x20;
   public static final int WRITE_TRIGGER = 0x40;
   public static final int ASSIGN_TRIGGER = 0x80;

   protected int buffers_offset;
   protected int frame_list_offset;
   protected int num_frames;
   protected int buffer_count;
   protected int new_globals_offset;
   protected int numsrts;
   protected int streams_count;
   protected int psrtbl_offset;
   protected int new_shared_offset;
   protected int block_zero_offset;
   protected int streams_offset;
   protected int shared_buffer_offset;
   protected int shared_frames_offset;
   protected int work_file_count;
   protected int shared_frames_count;
   protected int pmaplist;
   protected int smdb_offset;
   protected int dataset_count;
   protected int index_count;
   protected int new_global_mempointer_offset;
   protected int field_descriptor_offset;
   protected int receive_parameter_offset;
   protected int internal_procedures_offset;
   protected int smdb_count;
   /**
    * A single byte read from the header; every is and has predicate below tests bits of it.
    */
   protected int flags1;
   protected int internal_procedure_count;
   protected int new_shared_mempointer_offset;
   protected int field_descriptor_size;
   protected int menu_count;
   protected int menus_offset;
   protected int querys_offset;
   protected int undo_offset;
   protected int query_count;
   protected int undo_count;
   protected int noundo_buffers_offset;
   protected int noundo_buffers_count;
   protected int rcode_crc;
   protected int temp_table_count;
   protected int ic_ac_map_count;
   protected int exernal_functions_offset;
   protected int prnindex;
   protected int window_system_id;
   protected int intermediate_rcode_version;
   protected int published_event_count;
   protected int published_events_offset;
   protected int procedure_prototypes_offset;
   protected int function_count;
   protected int flags2;
   protected int codepage_offset;
   protected int dataset_offset;
   protected int oo_info_offset;
   protected int flags3;
   protected int data_sources_count;
   protected int data_sources_offset;
   
   private String codePage;
   
   protected IVSHeader()
	{
		// no-arg constructor
	}
   
	protected void read(BufferedRandomAccessFile rfile, long ivs_header_position) throws IOException
	{
      // Every field is read in order from this seek, so inserting, dropping or resizing one read
      // shifts all later fields.
      rfile.seek(ivs_header_position);

      this.buffers_offset = RCodeUtils.readLong(rfile);
      this.frame_list_offset = RCodeUtils.readLong(rfile);
      this.num_frames = RCodeUtils.readShort(rfile);
      this.buffer_count = RCodeUtils.readShort(rfile);
      this.new_globals_offset = RCodeUtils.readLong(rfile);
      this.numsrts = RCodeUtils.readShort(rfile);
      this.streams_count = RCodeUtils.readShort(rfile);
      this.psrtbl_offset = RCodeUtils.readLong(rfile);
      this.new_shared_offset = RCodeUtils.readLong(rfile);
      this.block_zero_offset = RCodeUtils.readLong(rfile);
      this.streams_offset = RCodeUtils.readLong(rfile);
      this.shared_buffer_offset = RCodeUtils.readLong(rfile);
      this.shared_frames_offset = RCodeUtils.readLong(rfile);
      this.work_file_count = RCodeUtils.readShort(rfile);
      this.shared_frames_count = RCodeUtils.readShort(rfile);
      this.pmaplist = RCodeUtils.readLong(rfile);
      this.smdb_offset = RCodeUtils.readLong(rfile);
      this.dataset_count = RCodeUtils.readShort(rfile);
      this.index_count = RCodeUtils.readShort(rfile);
      this.new_global_mempointer_offset = RCodeUtils.readLong(rfile);
      this.field_descriptor_offset = RCodeUtils.readLong(rfile);
      this.receive_parameter_offset = RCodeUtils.readLong(rfile);
      this.internal_procedures_offset = RCodeUtils.readLong(rfile);
      // smdb_count and flags1 are single bytes at offsets 76 and 77, which puts
      // internal_procedure_count at offset 78.
      this.smdb_count = RCodeUtils.readByte(rfile);
      this.flags1 = RCodeUtils.readByte(rfile);
      this.internal_procedure_count = RCodeUtils.readShort(rfile);
      this.new_shared_mempointer_offset = RCodeUtils.readLong(rfile);
      this.field_descriptor_size = RCodeUtils.readShort(rfile);
      this.menu_count = RCodeUtils.readShort(rfile);
      this.menus_offset = RCodeUtils.readLong(rfile);
      this.querys_offset = RCodeUtils.readLong(rfile);
      this.undo_offset = RCodeUtils.readLong(rfile);
      this.query_count = RCodeUtils.readShort(rfile);
      this.undo_count = RCodeUtils.readShort(rfile);
      this.noundo_buffers_offset = RCodeUtils.readLong(rfile);
      this.noundo_buffers_count = RCodeUtils.readShort(rfile);
      this.rcode_crc = RCodeUtils.readShort(rfile);
      this.temp_table_count = RCodeUtils.readShort(rfile);
      this.ic_ac_map_count = RCodeUtils.readShort(rfile);
      this.exernal_functions_offset = RCodeUtils.readLong(rfile);
      this.prnindex = RCodeUtils.readLong(rfile);
      // Two single-byte fields here, window_system_id and intermediate_rcode_version, at offsets
      // 124 and 125.
      this.window_system_id = RCodeUtils.readByte(rfile);
      this.intermediate_rcode_version = RCodeUtils.readByte(rfile);
      this.published_event_count = RCodeUtils.readShort(rfile); 
      this.published_events_offset = RCodeUtils.readLong(rfile);
      this.procedure_prototypes_offset = RCodeUtils.readLong(rfile);
      this.function_count = RCodeUtils.readShort(rfile);
      this.flags2 = RCodeUtils.readShort(rfile);
      // codepage_offset is the only offset that read itself follows; the others are only stored.
      this.codepage_offset = RCodeUtils.readLong(rfile);
      this.dataset_offset = RCodeUtils.readLong(rfile);
      this.oo_info_offset = RCodeUtils.readLong(rfile);
      this.flags3 = RCodeUtils.readShort(rfile);
      this.data_sources_count = RCodeUtils.readShort(rfile);
      this.data_sources_offset = RCodeUtils.readLong(rfile);
      
      // read the codepage string //
      rfile.seek(ivs_header_position + this.codepage_offset);
      this.codePage = RCodeUtils.readString(rfile);
      

	}
	
   /**
    * Prints counts, identifiers and the codepage, but no offsets or flags.
    */
   protected void print()
   {
      System.out.println("Initial Value Segment Header ======");
      System.out.println("Frame Count: " + this.num_frames);
      System.out.println("Buffers Count: " + this.buffer_count);
      System.out.println("Function Count: " + this.function_count);
      System.out.println("Data Sources Count: " + this.data_sources_count);
      System.out.println("Published Event Count: " + this.published_event_count);
      System.out.println("Window System Id: " + this.window_system_id);
      System.out.println("Temp Table Count: " + this.temp_table_count);
      System.out.println("Query Count: " + this.query_count);
      System.out.println("Data Set Count: " + this.dataset_count);
      System.out.println("Named Streams Count: " + this.streams_count);
      System.out.println("Number of Shared Frames: " + this.shared_frames_count);
      System.out.println("Intermediate RCode Version: " + this.intermediate_rcode_version);
      System.out.println("No Undo Variable Count: " + this.noundo_buffers_count);
      System.out.println("Undo Variable Count: " + this.undo_count);
      System.out.println("Menus Count: " + this.menu_count);
      System.out.println("Internal Procedures Count: " + this.internal_procedure_count);
      System.out.println("Codepage: " + this.getCodePage());
      System.out.println();
   }
	
   public boolean isInterface()
   {
      // For example, flags1 = 0x29 sets IS_INTERFACE, AUTOMATIC_TRANSACTION_MODE and
      // DATABASE_TRIGGER, so isInterface, hasAutoTransactions, isDbTrigger and isTriggerProcedure
      // all return true.
      if ((flags1 & IS_INTERFACE) != 0)
      {
         return true;
      }
      return false;
   }
   
   public boolean isAssignTrigger()
   {
      if ((flags1 & ASSIGN_TRIGGER) != 0)
      {
         return true;
      }
 
      return false;
   }
   
   public boolean isWriteTrigger()
   {
      if ((flags1 & WRITE_TRIGGER) != 0)
      {
         return true;
      }
 
      return false;
   }
   
   public boolean isDbTrigger()
   {
      if ((flags1 & DATABASE_TRIGGER) != 0)
      {
         return true;
      }
 
      return false;
   }
   
   public boolean isTriggerProcedure()
   {
      // True when any of the bits 0x20, 0x40 or 0x80 is set; for example, flags1 = 0x40 makes it
      // true through isWriteTrigger alone.
      if (isDbTrigger() || isWriteTrigger() || isAssignTrigger())
      {
         return true;
      }
 
      return false;
   }
   
   /**
    * Chained and automatic transaction modes are separate bits, so both can be reported true at
    * once.
    */
   public boolean hasChainedTransactions()
   {
      if ((flags1 & CHAINED_TRANSACTION_MODE) != 0)
      {
         return true;
      }
      return false;      
   }
   
   public boolean hasAutoTransactions()
   {
      if ((flags1 & AUTOMATIC_TRANSACTION_MODE) != 0)
      {
         return true;
      }
      return false;      
   }
   
   protected int size()
   {
      // A fixed value that does not depend on read or on the length of the codepage string.
      return IVS_HEADER_SIZE;
   }
   
   /**
    * Null until read has run.
    */
   public String getCodePage()
   {
      return this.codePage;
   }
   
   

}
