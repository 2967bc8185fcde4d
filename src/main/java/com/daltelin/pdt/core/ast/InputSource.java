/*
 * Puts the text of a string, file, editor document or reader behind one getReader call and a
 * modification stamp. Instances come in two forms. The public constructors make a wrapper whose
 * impl holds one of four private subclasses and delegate to it. create returns the subclass
 * itself, with impl left null. Each subclass sets its stamp when built and when
 * updateModificationStamp is called.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.StructuredTextEditorUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;

/**
 * Progress ABL input sources are various. Such are plain text files,
 * editor buffers or just a plain (string) source.<p>
 * The source content is read via the reader returned by {@link #getReader()}.
 */
public class InputSource
{
	public static final long UNKNOWN_MODIFICATION_STAMP = -1L;
	/**
	 * Stays at UNKNOWN_MODIFICATION_STAMP unless a subclass sets it; a ReaderSource, or a document
	 * without IDocumentExtension4, never does.
	 */
	long stamp = UNKNOWN_MODIFICATION_STAMP;
	
	protected InputSource()
	{}
	
	public InputSource( String content )
	{
		if( content == null )
			throw new IllegalArgumentException();
		this.impl = new StringSource( content );
	}
	
	public InputSource( File file )
	{
		if( file == null )
			throw new IllegalArgumentException();
		this.impl = new FileSource( file );
	}
	
	public InputSource( IDocument doc )
	{
		if( doc == null )
			throw new IllegalArgumentException();
		this.impl = new DocSource( doc );
	}
	
	public InputSource( Reader reader )
	{
		if( reader == null )
			throw new IllegalArgumentException();
		this.impl = new ReaderSource( reader );
	}
	
	/**
	 * Returns null for any other input type, including null.
	 */
	public static InputSource create( Object input )
	{
		if( input instanceof IDocument )
			return new DocSource( (IDocument)input );
		else if( input instanceof File )
			return new FileSource( (File)input );
		else if( input instanceof Reader )
			return new ReaderSource( (Reader)input );
		else if( input instanceof String )
			return new StringSource( (String)input );
		
		return null;
	}

	/**
	 * A wrapper reports its impl's stamp, and a subclass instance reports its own field.
	 */
	public long getModificationStamp()
	{
		if( impl != null )
			return impl.getModificationStamp();
		return stamp;
	}
	
	public void updateModificationStamp()
	{
		impl.updateModificationStamp();
	}
	
	public Reader getReader() throws IOException
	{
		return impl.getReader();
	}

	/**
	 * Set only by the public constructors; it is null in the instances that create returns.
	 */
	InputSource impl;
	
	private static class StringSource extends InputSource
	{
		String content;
		
		StringSource( String content )
		{
			this.content = content;
			updateModificationStamp();
		}
		
		public void updateModificationStamp()
		{
			// The stamp of a string source is fixed at 1.
			stamp = 1;
		}
		
		public Reader getReader() throws IOException
		{
			return new StringReader( content );
		}
		
		public int hashCode()
		{
			return content.hashCode();
		}
		
		/**
		 * Compares the wrapped string with obj, so it equals a String with the same content;
		 * hashCode agrees by using the content's hash.
		 */
		public boolean equals( Object obj )
		{
			return content.equals( obj );
		}
		
		public String toString()
		{
			return content;
		}
	}

	private static class FileSource extends InputSource
	{
		File file;
		
		FileSource( File file )
		{
			this.file = file;
			updateModificationStamp();
		}
		
		public void updateModificationStamp()
		{
			if( file.canRead() )
				stamp = file.lastModified();
			else
				stamp = 1; // non-existent files have always the same stamp!
		}
		
		public Reader getReader() throws IOException
		{
			// Decodes with the platform default charset, and the caller must close the reader.
			return new BufferedReader( new InputStreamReader( new FileInputStream( file ) ) );
		}
		
		public int hashCode()
		{
			return file.hashCode();
		}
		
		public boolean equals( Object obj )
		{
			return file.equals( obj );
		}
		
		public String toString()
		{
			return file.getAbsolutePath();
		}
	}
	
	private static class DocSource extends InputSource
	{
		IDocument doc;
		
		DocSource( IDocument doc )
		{
			this.doc = doc;
			updateModificationStamp();
		}
		
		public void updateModificationStamp()
		{
			// A document without IDocumentExtension4 keeps the unknown stamp.
			if( doc instanceof IDocumentExtension4 )
				stamp = ((IDocumentExtension4)doc).getModificationStamp();
		}
		
		/**
		 * Returns a snapshot of the text taken at this call, after passing the document through
		 * convertHtmlToProcedureDoc. If that throws (the error is logged) or returns null, the raw
		 * document text is used.
		 */
		public Reader getReader() throws IOException
		{
			IDocument document = null;
			try
			{
				document = StructuredTextEditorUtil.convertHtmlToProcedureDoc(doc);
			}
			catch (BadLocationException e)
			{
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
			if (document == null)
				document = doc;
			
			return new StringReader( document.get() );
		}
		
		public int hashCode()
		{
			return doc.hashCode();
		}
		
		public boolean equals( Object obj )
		{
			return doc.equals( obj );
		}
		
		public String toString()
		{
			return super.toString();
		}
	}
	
	private static class ReaderSource extends InputSource
	{
		Reader reader;
		
		ReaderSource( Reader reader )
		{
			this.reader = reader;
			updateModificationStamp();
		}
		
		/**
		 * A reader source never sets a stamp, so it stays at UNKNOWN_MODIFICATION_STAMP.
		 */
		public void updateModificationStamp()
		{
		}
		
		/**
		 * Returns the same reader on every call, so its characters can be consumed only once
		 * across all callers.
		 */
		public Reader getReader() throws IOException
		{
			return reader;
		}
		
		public int hashCode()
		{
			return reader.hashCode();
		}
		
		public boolean equals( Object obj )
		{
			return reader.equals( obj );
		}
		
		public String toString()
		{
			return super.toString();
		}
	}
}
