/*
 * A command-line harness that parses a compiled r-code file, or a library of them, and prints what
 * it finds. main takes the path from args and runs only testReadEverythingClass. The other methods
 * each try one read path of RCodeObject: procedure info, class info, signatures, type info, debug
 * info, partial getters, library listing, timing loops, and a byte-for-byte comparison of
 * MappedRCodeReader with RandomAccessFile. Most methods follow one shape: open a
 * BufferedRandomAccessFile, read from offset 0, print, close the file, and dispose the RCodeObject
 * in a finally block. Most exceptions are printed, not rethrown.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no state: each method opens its own files and objects and releases them before returning.
 */
public class TestRCode {

	public TestRCode() {
		super();
	}

	public static void main(String[] args) {

		// This literal never reaches a reader: with no arguments main returns first, otherwise
		// args[0] replaces it.
		String fileName = "C:\\rcode\\11.0\\Rcode_110_PFiles\\afdynabrws.r";

		if (args.length == 0){
			System.out.println("File name cannot be empty");
			return;
		} else {
			fileName = args[0];
		}

		TestRCode test = new TestRCode();
		// Only this test runs from main; to run another read path, change this call.
		test.testReadEverythingClass(fileName);
	}

	private void testReadProcedureInfo(String fileName) {
		File rfileObj = new File(fileName);
		// The placeholder makes rcodeObject non-null in the finally block, so dispose runs even
		// when the file constructor below throws.
		RCodeObject rcodeObject = new RCodeObject();

		try {
			rcodeObject = new RCodeObject(rfileObj);
			RCodeProcedureInfo procedureInfo = rcodeObject.getProcedureInfo();
			procedureInfo.print();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RCodeReadException e) {
			e.printStackTrace();
		} finally {
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	/**
	 * Parses the whole file again and again and prints the elapsed milliseconds. The do-while
	 * tests i++ < 999 after each pass, starting from i = 2, so the body runs 998 times, with a 2
	 * KB read buffer.
	 */
	private void testSpeedClass(String fileName) {
		File rfileObj;
		long start = new Date().getTime();
		int i = 2;
		do {
			RCodeObject rcodeObject = null;
			try {
				rfileObj = new File(fileName);
				rcodeObject = new RCodeObject();
				BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r", 2*1024);
				rcodeObject = new RCodeObject();
				rcodeObject.readEverything(rfile, 0);
				rfile.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RCodeReadException e) {
				e.printStackTrace();
			} finally {
				if (rcodeObject != null) {
					rcodeObject.dispose();
				}
			}

		} while (i++ < 999);
		System.out.println(new Date().getTime()-start);

	}

	private void testReadClassInfo(String fileName) {
		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();

		try {
			BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");
			// The constructor reads from the open file at offset 0, before getClassInfo is asked
			// for its data.
			rcodeObject = new RCodeObject(rfile, 0);
			rcodeObject.getClassInfo().print();
			System.out.println(rcodeObject.getClassInfo().getBaseType());
			rfile.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RCodeReadException e) {
			e.printStackTrace();
		} finally {
			if (rcodeObject != null)
				rcodeObject.dispose();
		}

	}

	/**
	 * Package-private because main calls it; it parses the whole file but prints nothing.
	 */
	void testReadEverythingClass(String fileName){
		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();

		try {
			BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");
			rcodeObject = new RCodeObject();
			rcodeObject.readEverything(rfile, 0);
			rfile.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RCodeReadException e) {
			e.printStackTrace();
		} finally {
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	private void testReadEverythingProcedure(String fileName) {
		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();

		try {
			BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");
			rcodeObject = new RCodeObject();
			rcodeObject.readEverything(rfile, 0);
			rcodeObject.print();
			rfile.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RCodeReadException e) {
			e.printStackTrace();
		} finally {
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	private void testReadIVSProcedure(String fileName) {
		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();

		try {
			BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");
			rcodeObject = new RCodeObject(rfile, 0);
			// Here the constructor reads first, and readRCodeBlock then reads the code block from
			// the same open file.
			rcodeObject.readRCodeBlock();
			rcodeObject.print();
			rfile.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RCodeReadException e) {
			e.printStackTrace();
		} finally {
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	private void testReadSignatureProcedure(String fileName) {
		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();

		try {
			BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");
			rcodeObject = new RCodeObject();
			rcodeObject.readSignatureInfo(rfile, 0);
			rcodeObject.print();
			rfile.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RCodeReadException e) {
			e.printStackTrace();
		} finally {
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	/**
	 * Calls the getters and discards their results, so it runs the read paths without printing
	 * anything. Class files go through getClassInfo. Anything else goes through the main method of
	 * its signature, and a null parameter array skips the loop.
	 */
	protected void testReadPartialInfo(String fileName) {
		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();

		try {
			BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");
			rcodeObject = new RCodeObject(rfile, 0);
			if (rcodeObject.isClass()) {
				RCodeClassInfo classInfo = rcodeObject.getClassInfo();
				if (classInfo != null) {
					classInfo.getName();
					classInfo.isClass();
					classInfo.isInterface();
					classInfo.isFinal();
					classInfo.isAbstract();
					classInfo.getBaseType();
					classInfo.getInterfaces();
				}
			} else {
				SignatureBlock signatureBlock = rcodeObject.getSignature();
				IParameter[] parameters = signatureBlock.getMainMethod().getParameters();
				if (parameters != null) {
					for (IParameter parameter : parameters) {
						parameter.getName();
						parameter.getMode();
						parameter.getExtent();
						parameter.getParameterType();
						parameter.isClassDataType();
						parameter.getDataType();
					}
				}
			}

			rfile.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RCodeReadException e) {
			e.printStackTrace();
		} finally {
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	private void testReadTypeInfoProcedure(String fileName) {
		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();

		try {
			BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");
			rcodeObject = new RCodeObject();
			rcodeObject.readTypeInfo(rfile, 0);
			rcodeObject.print();
			rfile.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RCodeReadException e) {
			e.printStackTrace();
		} finally {
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}


	/**
	 * Same steps as testReadTypeInfoProcedure: reads type info from offset 0 and prints it.
	 */
	private void testReadInterface(String fileName) {
		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();

		try {
			BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");
			rcodeObject = new RCodeObject();
			rcodeObject.readTypeInfo(rfile, 0);
			rcodeObject.print();
			rfile.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RCodeReadException e) {
			e.printStackTrace();
		} finally {
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	/**
	 * Same steps as testReadTypeInfoProcedure: reads type info from offset 0 and prints it.
	 */
	private void testReadTypeInfoClass(String fileName) {
		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();

		try {
			BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");
			rcodeObject = new RCodeObject();
			rcodeObject.readTypeInfo(rfile, 0);
			rcodeObject.print();
			rfile.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RCodeReadException e) {
			e.printStackTrace();
		} finally {
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	/**
	 * This body also calls readTypeInfo, the same steps as testReadTypeInfoProcedure.
	 */
	private void testReadSignatureClass(String fileName) {
		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();

		try {
			BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");
			rcodeObject = new RCodeObject();
			rcodeObject.readTypeInfo(rfile, 0);
			rcodeObject.print();
			rfile.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RCodeReadException e) {
			e.printStackTrace();
		} finally {
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	private void testReadDebugClass(String fileName) {
		File rfileObj = new File(fileName);

		RCodeObject rcodeObject = new RCodeObject();
		try {
			BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");
			// Reads into the object created above, without replacing it; the boolean argument is
			// passed through as written.
			rcodeObject.readDebugInfo(true, rfile, 0);
			rcodeObject.print();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RCodeReadException re) {
			re.printStackTrace();
		} finally {
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	private void testReadDebugProcedure(String fileName) {
		File rfileObj = new File(fileName);

		RCodeObject rcodeObject = new RCodeObject();
		try {
			BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");
			rcodeObject.readDebugInfo(true, rfile, 0);
			rcodeObject.print();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RCodeReadException re) {
			re.printStackTrace();
		} finally {
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	/**
	 * Creates a library at a fixed path, using the "iso8859-1" encoding name and the flag true;
	 * close runs in finally whether create succeeds or throws.
	 */
	public void testCreateProcedureLibrary() {
		File libfile = new File("c:/temp/empty.pl");
		ProgressLibrary test = new ProgressLibrary(libfile);
		try {
			test.create("iso8859-1", true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (test != null)
				test.close();
		}
	}

	public void testLibraryRCodeChain(String fileName) {
		File libfile = new File(fileName);
		List filelist = null;
		ProgressLibrary library = null;

		try {
			library = new ProgressLibrary(libfile);
			library.open();
			filelist = library.list();

			// entries are read while the library is still open
			if (filelist != null && filelist.size() > 0) {
				Iterator i = filelist.iterator();
				while (i.hasNext()) {
					LibraryEntry entry = (LibraryEntry) i.next();
					System.out.println("Entry " + entry.entryName);
					// Only entries whose file type equals 10 go to the r-code parser; all other
					// entries are just listed by name.
					if (entry.getFileType() == 10) {
						try {
							// The entry builds its RCodeObject itself, and readEverything takes no
							// file or offset here, so it reads through the library that is still
							// open.
							RCodeObject rcodeObject = entry.getRCodeObject();
							rcodeObject.readEverything();
							rcodeObject.print();
							rcodeObject.dispose();
						} catch (IOException ioException) {
							ioException.printStackTrace();
						} catch (RCodeReadException readException) {
							readException.printStackTrace();
						}
					}
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LibraryReadException e) {
			e.printStackTrace();
		} finally {
			if (library != null)
				library.close();
		}
	}

	/**
	 * Lists the entries and closes the library in finally before reading any entry. Each r-code
	 * entry is then parsed by opening the library file again and seeking to entry.entryOffset, so
	 * the reads do not depend on the closed library.
	 */
	public void testProcedureLibrary(String fileName) {
		File libfile = new File(fileName);
		List filelist = null;
		ProgressLibrary library = null;

		try {
			library = new ProgressLibrary(libfile);
			library.open();
			filelist = library.list();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LibraryReadException e) {
			e.printStackTrace();
		} finally {
			if (library != null)
				library.close();
		}

		if (filelist != null && filelist.size() > 0) {
			Iterator i = filelist.iterator();
			while (i.hasNext()) {
				LibraryEntry entry = (LibraryEntry) i.next();
				System.out.println("Entry " + entry.entryName);
				if (entry.getFileType() == 10) {
					try {
						RCodeObject rcodeObject = new RCodeObject();
						BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(libfile, "r");
						// The entry's offset within the library file takes the place of the 0 used
						// for stand-alone files.
						rcodeObject.readEverything(rfile, entry.entryOffset);
						rfile.close();
						rcodeObject.print();
					} catch (IOException ioException) {
						ioException.printStackTrace();
					} catch (RCodeReadException readException) {
						readException.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Times listing plus signature reading over the whole library. The loop tests count++ < 10
	 * after each pass, starting from 0, so it runs 11 times and then prints the elapsed
	 * milliseconds. Only signatures are read, with a 2 KB buffer per entry.
	 */
	public void testProcedureLibrarySpeed(String fileName) {
		long start = new Date().getTime();
		File libfile = new File(fileName);
		List filelist = null;
		ProgressLibrary library;
		int count = 0;
		do {
			library = new ProgressLibrary(libfile);
			filelist = null;

			try {
				filelist = library.list();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (LibraryReadException e) {
				e.printStackTrace();
			}

			if (filelist != null && filelist.size() > 0) {
				Iterator i = filelist.iterator();
				while (i.hasNext()) {
					LibraryEntry entry = (LibraryEntry) i.next();
					if (entry.getFileType() == 10) {
						try {
							RCodeObject rcodeObject = new RCodeObject();
							BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(libfile, "r", 2*1024);
							rcodeObject.readSignatureInfo(rfile, entry.entryOffset);
							rfile.close();
						} catch (IOException ioException) {
							ioException.printStackTrace();
						} catch (RCodeReadException readException) {
							readException.printStackTrace();
						}
					}
				}
			}

		} while (count++ < 10);

		System.out.println(new Date().getTime()-start);
	}

	/**
	 * Checks that MappedRCodeReader returns the same positions, bytes and numbers as a plain
	 * RandomAccessFile on the same file. The checks are Java assert statements, so they only fail
	 * when assertions are enabled with -ea. Unlike the other tests, this one passes its exceptions
	 * to the caller.
	 */
	public void testMappedReader(String file) throws RCodeReadException, IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		IRCodeReader reader = new MappedRCodeReader(raf);
		boolean ok;

		// Test that random access matches reader
		reader.position(0);
		raf.seek(0);
		ok = reader.position() == raf.getFilePointer();
		assert ok;
		ok = reader.read() == raf.read();
		assert ok;

		reader.position(0);
		raf.seek(0);
		ok = reader.position() == raf.getFilePointer();
		assert ok;
		ok = reader.read() == raf.read();
		assert ok;

		// Offsets 0, 100, 1000 and 3000 follow in a mixed order, which also checks that seeking
		// backwards works.
		reader.position(100);
		raf.seek(100);
		ok = reader.position() == raf.getFilePointer();
		assert ok;
		ok = reader.read() == raf.read();
		assert ok;

		reader.position(0);
		raf.seek(0);
		ok = reader.position() == raf.getFilePointer();
		assert ok;
		ok = reader.read() == raf.read();
		assert ok;

		reader.position(1000);
		raf.seek(1000);
		ok = reader.position() == raf.getFilePointer();
		assert ok;
		ok = reader.read() == raf.read();
		assert ok;

		reader.position(3000);
		raf.seek(3000);
		ok = reader.position() == raf.getFilePointer();
		assert ok;
		ok = reader.read() == raf.read();
		assert ok;

		reader.position(raf.length());
		raf.seek(raf.length());
		ok = reader.position() == raf.getFilePointer();
		assert ok;
		// both should be EOF
		ok = reader.read() == raf.read();
		assert ok;
		// RandomAccessFile does not move its pointer when a read hits end of file, so the reader
		// must also stay at the file length.
		ok = reader.position() == raf.getFilePointer();
		assert ok;
		// both should be EOF
		ok = reader.read() == raf.read();
		assert ok;

		// read multiple bytes
		reader.position(0);
		raf.seek(0);
		ok = reader.position() == raf.getFilePointer();
		byte[] bytes1 = new byte[50];
		byte[] bytes2 = new byte[50];
		reader.read(bytes1);
		raf.read(bytes2);
		for (int i = 0; i < bytes1.length; i++) {
			ok = bytes1[i] == bytes2[i];
			assert ok;
		}
		raf.seek(0);
		bytes1 = new byte[4];
		raf.read(bytes1);
		// The four file bytes go to bytesToInt in reverse file order, so readInt must match that
		// byte ordering.
		int expectedInt = RCodeUtils.bytesToInt(bytes1[3], bytes1[2],
				bytes1[1], bytes1[0]);

		reader.position(0);
		int readInt = reader.readInt();
		ok = expectedInt == readInt;
		assert ok;

		// short
		raf.seek(0);
		bytes1 = new byte[2];
		raf.read(bytes1);
		// Same check for two bytes, again passed in reverse file order.
		short expectedShort = (short) RCodeUtils.bytesToShort(bytes1[1],
				bytes1[0]);
		reader.position(0);
		short readShort = reader.readShort();
		ok = expectedShort == readShort;
		assert ok;

		// long
		raf.seek(0);
		bytes1 = new byte[2];
		long expectedLong = raf.readLong();
		reader.position(0);
		long readLong = reader.readInt();
		ok = expectedLong == readLong;
		assert ok;

		// magic number in the first 4 bytes
		reader.position(0);
		int magic_number = reader.readInt();
		ok = magic_number == 0x56ced309;
		assert ok;

		// A second reader is built with the extra argument 10, and later -1; with each, the first
		// 50 bytes must still match the file.
		reader = new MappedRCodeReader(raf, 10);
		reader.position(0);
		bytes1 = new byte[50];
		reader.read(bytes1);

		raf.seek(0);
		bytes2 = new byte[50];
		raf.read(bytes2);

		for (int i = 0; i < bytes1.length; i++) {
			ok = bytes1[i] == bytes2[i];
			assert ok;
		}

		reader = new MappedRCodeReader(raf, -1);

		reader.position(0);
		bytes1 = new byte[50];
		reader.read(bytes1);

		raf.seek(0);
		bytes2 = new byte[50];
		raf.read(bytes2);

		for (int i = 0; i < bytes1.length; i++) {
			ok = bytes1[i] == bytes2[i];
			assert ok;
		}
	}

}
