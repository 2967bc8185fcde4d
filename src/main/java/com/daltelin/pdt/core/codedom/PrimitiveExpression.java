/*
 * Wraps a single literal value, or an array of such values, as a code DOM expression. The value is
 * held as a plain Object, and marshall picks its wire form by runtime class. After the node tag 17
 * it writes a sub-tag naming the value kind, then the value itself, converting boxed arrays to
 * primitive arrays first. unmarshall checks the node tag, switches on the sub-tag and reads the
 * matching item into value, so both sides must agree on every sub-tag. accept runs the usual
 * preVisit, visit, children, postVisit sequence with children from the inherited getChildren, and
 * equals, hashCode and toString all handle a null value.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.math.BigInteger;

/** 
 * Primitive expression codedom object
 */
public class PrimitiveExpression extends CodeExpression {

    /**
     * May be null, a String, Character, BigInteger, Boolean or boxed number, or an array of these
     * or of primitives; any other class makes marshall throw.
     */
    private Object value;
    
    public PrimitiveExpression() {        
    }

    /**
     * Define the expression type and value 
     */
    public PrimitiveExpression(Object value) {
    	this();
    	setValue(value);
    }

    /**
     * No check happens here; an unsupported value is only rejected later, when marshall runs.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Accept hook for the visitor
     */
    public void accept(CodeDomVisitor visitor) {
        // preVisit returning false skips visit and postVisit; visit returning false skips only the
        // children.
        boolean doCont = visitor.preVisit(this);
        if (doCont && !visitor.isDone()) {
            doCont = visitor.visit(this);
            if (doCont && !visitor.isDone()) {
                CodeObject[] elements = getChildren();
                for (CodeObject element : elements) {
                    if (element != null) {
                        element.accept(visitor);                       
                    }
                    // Checked after each child so a visitor that is done inside a child stops the
                    // loop at once.
                    if (visitor.isDone()) {
                        break;
                    }
                }
            }
            if (!visitor.isDone()) {
                visitor.postVisit(this);
            }
                
        }
    }
    
    
    public int hashCode() {
    	// Null maps to 0, otherwise the value's own hash, so values that equals accepts as equal
    	// also hash equally.
    	if (getValue() == null) {
    		return 0;
    	} else {
    		return getValue().hashCode();
    	}
    }

	public short getType() {
		return 17;
	}

    /**
     * Place objects on the stream
     * @param msg
     * @throws com.galletro.ipccom.IPCException
     */
    public void marshall(IIPCOutputMessage msg) throws IPCException {
        IIPCBufferOutputStream btStream = msg.getBufferOutputStream();
    	btStream.writeInt16Item((byte) 0, (byte) 0, getType());
        // Null still writes a sub-tag and a null item so the reader stays in step with the stream.
        if (value == null) {
	        btStream.writeInt16Item((byte)0, (byte)0, (short) 117);
	        btStream.writeNullItem((byte) 0, (byte) 0);
		} else if(value instanceof String) {
            btStream.writeInt16Item((byte) 0, (byte) 0, (short) 100);
            btStream.writeStringItem((byte) 0, (byte) 0, (String)value, 301989888);
		} else if(value instanceof Short) {
            btStream.writeInt16Item((byte) 0, (byte) 0, (short) 101);
            btStream.writeInt16Item((byte) 0, (byte) 0, (short)(Short)value);
		} else if(value instanceof Short[] || value instanceof short[]) {
            // Boxed and primitive arrays share one sub-tag; a Short[] such as {1, 2} is unboxed by
            // toShortArray to short[] {1, 2} before writing, and a null element throws
            // NullPointerException.
            btStream.writeInt16Item((byte) 0, (byte) 0, (short) 102);
            btStream.writeInt16ArrayItem((byte) 0, (byte) 0, value instanceof short[] ? (short[])value : toShortArray((Short[])value));
		} else if(value instanceof Integer) {
            btStream.writeInt16Item((byte) 0, (byte) 0, (short) 103);
            btStream.writeInt32Item((byte) 0, (byte) 0, (Integer)value);
		} else if(value instanceof Integer[] || value instanceof int[]) {
            btStream.writeInt16Item((byte) 0, (byte) 0, (short) 104);
            btStream.writeInt32ArrayItem((byte)0, (byte)0, value instanceof int[] ? (int[])value : toIntegerArray((Integer[])value));
		} else if(value instanceof Long) {
            btStream.writeInt16Item((byte) 0, (byte) 0, (short) 105);
            btStream.writeInt64Item((byte) 0, (byte) 0, (Long)value);
		} else if(value instanceof Long[] || value instanceof long[]) {
            btStream.writeInt16Item((byte) 0, (byte) 0, (short) 106);
            btStream.writeInt64ArrayItem((byte)0, (byte)0, value instanceof long[] ? (long[])value : toLongArray((Long[])value));
		} else if(value instanceof Boolean) {
			btStream.writeInt16Item((byte) 0, (byte) 0, (short) 107);
            btStream.writeBoolItem((byte) 0, (byte) 0, (Boolean)value);
		} else if(value instanceof Boolean[] || value instanceof boolean[]) {
			btStream.writeInt16Item((byte) 0, (byte) 0, (short) 108);
            btStream.writeBoolArrayItem((byte)0, (byte)0, value instanceof boolean[] ? (boolean[])value : toBooleanArray((Boolean[])value));
		} else if(value instanceof Float) {
			btStream.writeInt16Item((byte) 0, (byte) 0, (short) 109);
            btStream.writeSingleItem((byte) 0, (byte) 0, (Float)value);
		} else if(value instanceof Float[] || value instanceof float[]) {
			btStream.writeInt16Item((byte) 0, (byte) 0, (short) 110);
            btStream.writeSingleArrayItem((byte)0, (byte)0, value instanceof float[] ? (float[])value : toSingleArray((Float[])value));
		} else if(value instanceof Double) {
			btStream.writeInt16Item((byte) 0, (byte) 0, (short) 111);
            btStream.writeDoubleItem((byte) 0, (byte) 0, (Double)value);
		} else if(value instanceof Double[] || value instanceof double[]) {
			btStream.writeInt16Item((byte) 0, (byte) 0, (short) 112);
            btStream.writeDoubleArrayItem((byte)0, (byte)0, value instanceof double[] ? (double[])value : toDoubleArray((Double[])value));
		} else if(value instanceof Byte) {
			btStream.writeInt16Item((byte) 0, (byte) 0, (short) 113);
            btStream.writeByteItem((byte) 0, (byte) 0, (Byte)value);
		} else if(value instanceof Byte[] || value instanceof byte[]) {
			btStream.writeInt16Item((byte) 0, (byte) 0, (short) 114);
            btStream.writeByteArrayItem((byte)0, (byte)0, value instanceof byte[] ? (byte[])value : toByteArray((Byte[])value));
		} else if(value instanceof Character) {
			btStream.writeInt16Item((byte) 0, (byte) 0, (short) 115);
            btStream.writeStringItem((byte) 0, (byte) 0, ((Character)value).toString(), 301989888);
		} else if(value instanceof Character[]) {
			// A Character[] is joined into one string, so {'a', 'b'} becomes "ab"; the reader gets
			// that string back, not a character array.
			btStream.writeInt16Item((byte) 0, (byte) 0, (short) 116);
            btStream.writeStringItem((byte) 0, (byte) 0, java.util.Arrays.stream((Character[])value).map(String::valueOf).collect(java.util.stream.Collectors.joining()), 301989888);			
		} else if(value instanceof BigInteger || value instanceof BigInteger[]) {
			// Big integers are sent as their decimal text
			if (value instanceof BigInteger) {
				BigInteger bigInt = (BigInteger)value;
				String s = bigInt.toString();
				btStream.writeInt16Item((byte)0, (byte)0, (short) 124);
				btStream.writeStringItem((byte)0, (byte)0, s, 301989888);
			} else {
				// BigInteger array
	            btStream.writeInt16Item((byte) 0, (byte) 0, (short) 127);
	            BigInteger[] bigInts = (BigInteger[])value;
	            // The length goes first so the reader knows how many strings follow; {5, -12} is
	            // written as 2, "5", "-12".
	            btStream.writeInt32Item((byte)0, (byte)0, bigInts.length);
	            for(BigInteger i: bigInts) {
	            	btStream.writeStringItem((byte)0, (byte)0, i.toString(), 301989888);
	            }
			}
		} else {
			// Reached for any other class, for example char[] or a List.
			throw new IPCException(0L, getClass().getName(),
					"Unhandled primitive type: " + value, null);
		}
	}
 
    
    /**
     * All seven helpers unbox element by element into a new array of the same length; an empty
     * input gives an empty output, and a null element throws NullPointerException.
     */
    private byte[] toByteArray(Byte[] arry) {
	   byte[] d = new byte[arry.length];
	   for (int i = 0; i < arry.length; i++) {
		   d[i] = arry[i];
	   }
	   return d;
    }
    
    private double[] toDoubleArray(Double[] arry) {
	   double[] d = new double[arry.length];
	   for (int i = 0; i < arry.length; i++) {
		   d[i] = arry[i];
	   }
	   return d;
    }
    
    private float[] toSingleArray(Float[] arry) {
	   float[] d = new float[arry.length];
	   for (int i = 0; i < arry.length; i++) {
		   d[i] = arry[i];
	   }
	   return d;
    }
    
    private boolean[] toBooleanArray(Boolean[] arry) {
	   boolean[] d = new boolean[arry.length];
	   for (int i = 0; i < arry.length; i++) {
		   d[i] = arry[i];
	   }
	   return d;
   }
    
    private long[] toLongArray(Long[] arry) {
	   long[] d = new long[arry.length];
	   for (int i = 0; i < arry.length; i++) {
		   d[i] = arry[i];
	   }
	   return d;
    }
    
    private int[] toIntegerArray(Integer[] arry) {
	   int[] d = new int[arry.length];
	   for (int i = 0; i < arry.length; i++) {
		   d[i] = arry[i];
	   }
	   return d;
    }
    
    private short[] toShortArray(Short[] arry) {
	   short[] d = new short[arry.length];
	   for (int i = 0; i < arry.length; i++) {
		   d[i] = arry[i];
	   }
	   return d;
    }
    
    /**
     * Retreive objects from the stream
     * @param msg
     * @throws com.galletro.ipccom.IPCException
     */
    public void unmarshall(IIPCInputMessage msg)
            throws IPCException {
        IIPCBufferInputStream btStream = msg.getBufferInputStream();
        short id = btStream.readInt16Item();
        // A mismatched node tag stops reading at once with an IPCException that shows both tags.
        if (id != getType()) {
            throw new IPCException(0L, getClass().getName(),
                    "id should have been "+getType()+" received "+id);
        }
        
        short primitiveType = btStream.readInt16Item();
        
        switch (primitiveType) {
        // The null item is consumed but value is not assigned, so it keeps whatever it held
        // before; for a newly built instance that is null.
        case 117:
            btStream.readNullItem();
            break;
        case 100:
            value = btStream.readStringItem();
            break;
		case 101:
            value = btStream.readInt16Item();
			break;
        case 102:
            value = btStream.readInt16ArrayItem();
			break;
		case 103:
            value = btStream.readInt32Item();
			break;
        case 104:
	        value = btStream.readInt32ArrayItem();
			break;
		case 105:
            value = btStream.readInt64Item();
			break;
        case 106:
        	value = btStream.readInt64ArrayItem();
			break;
		case 107:
            value = btStream.readBoolItem();
			break;
        case 108:
            value = btStream.readBoolArrayItem();
			break;
		case 109:
			value = btStream.readSingleItem();
			break;
        case 110:
        	value = btStream.readSingleArrayItem();
			break;
		case 111:
            value = btStream.readDoubleItem();
			break;
        case 112:
        	value = btStream.readDoubleArrayItem();
			break;
		case 113:
            value = btStream.readByteItem();
			break;
        case 114:
        	value = btStream.readByteArrayItem();
			break;
		case 115:
            // Only the first character of the string is kept; an empty string throws
            // StringIndexOutOfBoundsException.
            value = btStream.readStringItem().charAt(0);
			break;
        // Arrives as the joined String written for a Character[] value, so a round trip changes
        // the value's class.
        case 116:
        	value = btStream.readStringItem();
			break;
        // Sub-tags 122, 123, 125 and 126 are accepted here though marshall never writes them; they
        // decode as 32-bit and 64-bit items and arrays.
        case 122:
            value = btStream.readInt32Item();
            break;
        case 123:
            value = btStream.readInt64Item();
            break;
        case 125:
            value = btStream.readInt32ArrayItem();
            break;
        case 126:
            value = btStream.readInt64ArrayItem();
            break;
        case 124:
            String bigIntText = btStream.readStringItem();
            // new BigInteger throws NumberFormatException if the text is not a decimal integer.
            value = new BigInteger(bigIntText);
            break;
        case 127:
            // A negative length throws NegativeArraySizeException; zero gives an empty array.
            int length = btStream.readInt32Item();
            BigInteger[] bigInts = new BigInteger[length];
            for(int i=0; i < length; i++) {
            	bigIntText = btStream.readStringItem();
            	bigInts[i] = new BigInteger(bigIntText);
            }
            value = bigInts;
            break;
	    default:
			// Any sub-tag not listed above ends here; the message includes the field's current
			// value.
			throw new IPCException(0L, getClass().getName(), "Unhandled primitive type " + value, null);
		}
    }

    
    
    /**
     * Are the objects the same
     */
   	public boolean equals(Object obj) {
	   if (obj instanceof PrimitiveExpression) {
		   PrimitiveExpression prim = (PrimitiveExpression)obj;
		   if (prim.getValue() == null && value == null) {
			   return true;
		   } else if (prim.getValue() == null && value != null){
			   return false;
		   } else if (prim.getValue() != null && value == null) {
			   return false;
		   } else {
		       // Delegates to the held value's equals, so boxed numbers of different classes
		       // differ (Integer 1 against Long 1), and arrays compare by identity: two distinct
		       // int[] {1} are not equal.
		       return prim.getValue().equals(value);
		   }
       } else {
           return false;
       }
    }
    
    /**
     * Displays item value
     */
    public String toString() {
       // Null shows as "?"; arrays print through Object.toString rather than element by element.
       if (value == null) {
    	   return "?";
       } else {
           return value.toString();
       }
    }
}
