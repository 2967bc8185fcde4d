/*
 * Decodes an external function descriptor in two steps. First it reads the fixed fields in
 * sequence from the given position. Then it reads the name strings, found by adding their offsets
 * to the action segment location given at construction. Only the function name and the real name
 * are resolved, and each stays null when its offset is zero or negative.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class ExternalFunctionDescriptor
{
  private TextArea textArea;
  
  /**
   * Base that function_name_offset and real_name_offset are added to; the other offsets are only
   * stored as read.
   */
  private final long action_segment_location;
  protected int next_function_offset;							// first field
  protected int external_context_offset;						// 4
  protected int function_name_offset;								// 8
  protected int real_name_offset;						// 12
  protected int signature_offset;								// 16
  protected int function_id;                   				// 20
  protected int name_length;                   				// 22
  protected int caps_name_offset;					// 24
  protected int flags;                         				// 28
  
  private String functionName;
  private String realName;

  protected ExternalFunctionDescriptor(TextArea textArea, long action_segment_location)
  {
     this.textArea = textArea;
     this.action_segment_location = action_segment_location;
  }

  protected void read(BufferedRandomAccessFile rfile, long procedure_header_position) throws IOException, RCodeReadException
  {
     rfile.seek(procedure_header_position);

     // read the external function descriptor
     this.next_function_offset = RCodeUtils.readLong(rfile);
     this.external_context_offset = RCodeUtils.readLong(rfile);
     this.function_name_offset = RCodeUtils.readLong(rfile);
     this.real_name_offset = RCodeUtils.readLong(rfile);
     this.signature_offset = RCodeUtils.readLong(rfile);
     this.function_id = RCodeUtils.readShort(rfile);
     this.name_length = RCodeUtils.readShort(rfile);
     this.caps_name_offset = RCodeUtils.readLong(rfile);
     this.flags = RCodeUtils.readByte(rfile);
     // Three bytes after the one-byte flags are discarded, which ends the descriptor at byte 32
     // according to the offset comments above.
     rfile.read(new byte[3]);

     if (this.function_name_offset > 0)
     {
        rfile.seek(this.action_segment_location + this.function_name_offset);
        this.functionName = RCodeUtils.readString(rfile);
        // A decoded name whose length differs from the stored name_length, for example 7
        // characters against a stored 8, aborts the read with RCodeReadException. realName has no
        // such check.
        if (this.functionName.length() != this.name_length)
        {
           throw new RCodeReadException("External Function read alignment: name length is not equal to real name length");
        }
     }
     if (this.real_name_offset > 0)
     {
        rfile.seek(this.action_segment_location + this.real_name_offset);
        this.realName = RCodeUtils.readString(rfile);
     }
  }

  protected void print()
  {
     System.out.println("External Function Descriptor =========");
     System.out.println("Function Name: " + this.getName());
     System.out.println("Function Real Name: " + this.getRealName());
     System.out.println();
  }
  public String getName()
  {
     return this.functionName;
  }
  public String getRealName()
  {
     return this.realName;
  }

}
