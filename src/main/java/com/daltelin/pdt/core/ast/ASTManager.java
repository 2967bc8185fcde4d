/*
 * Keeps one shared registry from input objects (IDocument, File, Reader or String, per the source
 * error below) to ASTInfo records, and parses, caches and hands out compilation units for them.
 * Clients register an input with connect, which creates its record and raises its count. They
 * release it with disconnect, which removes and disposes the record once the count reaches zero.
 * createAST parses under a per-level monitor of the record, sets the record's state around the
 * parse and notifies threads waiting on its mutexes. The getAST and getDocumentSyncAST variants
 * read the cached unit, waiting on those mutexes, polling, or re-parsing, and listeners added per
 * input receive each new unit.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTListener;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.codedom.BaseABLCodeDom;
import com.daltelin.pdt.core.codedom.CodeDomException;
import com.daltelin.pdt.core.codedom.CompileUnit;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

/**
 * Manages abstract syntax trees for Progress ABL documents and gives clients
 * access to the resulting ASTs.
 * <p />
 * This class is the default implementation.
 * 
 */
public class ASTManager implements IASTManager
{

	/**
	 * Filled lazily by getFileManager and stays null until a workspace lookup succeeds, so later
	 * calls try again.
	 */
	private static ITextFileBufferManager fileManager = null;
	
	/**
	 * an input object to ast lock mapping
	 */
	private final static Map<Object, ASTInfo> fASTInfos = Collections.synchronizedMap(new HashMap<Object, ASTInfo>());
	
	/**
	 * the singleton
	 */
	private static ASTManager fInstance = null;	

    /**
     * the default value for the AST 'expand' option
     */
	protected static int fExpandDefault = 1;
	
	/**
	 * Empty compilation unit
	 */
	public static final ICompilationUnit EMPTY_COMPILATION_UNIT = new CompilationUnit();
	
	/**
	 * Make constructor private
	 */
	private ASTManager()
	{		
	}
	
	/**
	 * access to the singleton
	 * 
	 * @return a reference to the singleton
	 */
	public static synchronized IASTManager getASTManager()
	{
	    // The method is synchronized, so two threads making the first call cannot create two
	    // instances.
	    if(fInstance == null)
	        fInstance = new ASTManager();
		
		return fInstance;		
	}
	
	/**
	 * @see com.daltelin.pdt.core.ast.IASTManager#getAST(java.lang.Object)
	 */
	public ICompilationUnit getAST(Object doc)
	{
		// Only looks the record up and never creates one, so an input that was never connected
		// yields null.
		ASTInfo lock = fASTInfos.get(doc);
		
		if(lock != null) {
		    // Holds flock, the monitor createAST holds for levels other than 1 and 2, so this
		    // blocks until such a parse finishes and then returns what is stored.
		    synchronized (lock.flock) {
                return lock.getCompilationUnit();
            }
		}
			
		return null;
	}
	
	/**
	 * @see com.daltelin.pdt.core.ast.IASTManager#getDocumentSyncAST(java.lang.Object, boolean, com.daltelin.pdt.core.ast.model.IASTContext, int, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public ICompilationUnit getDocumentSyncAST(Object doc, boolean createIfRequired,
	        IASTContext context, int expandIncludes, IProgressMonitor monitor) {
	    
	    // Delegates with level 8, the same default level createAST uses.
	    return getDocumentSyncAST(doc, createIfRequired, context, expandIncludes, monitor, 8);
	}
	
	/**
	 * @see com.daltelin.pdt.core.ast.IASTManager#getDocumentSyncAST(java.lang.Object, boolean, com.daltelin.pdt.core.ast.model.IASTContext, int, org.eclipse.core.runtime.IProgressMonitor, int)
	 */
	public ICompilationUnit getDocumentSyncAST(Object doc, boolean createIfRequired,
	        IASTContext context, int expandIncludes, IProgressMonitor monitor, int dlevel) {
	    
		// Replaced so the loops below can call isCanceled without a null check.
		if(monitor == null) {
			monitor = new NullProgressMonitor();
		}
		
		ICompilationUnit compilationUnit = null;
		
		// With no record the input was never connected, and null is returned without parsing even
		// when createIfRequired is set.
		IASTInfo astInfo = getLock(doc);
		if(astInfo == null) {
			compilationUnit = null;
		} else if(astInfo.isSynchronized(dlevel)) {
			compilationUnit = astInfo.getCompilationUnit(dlevel);
		} else {
			int ticks = 0;
			
			// With a context, this parses again up to five times and stops as soon as the record
			// reports synchronized at this level or the monitor is cancelled. Without a context,
			// it waits for another thread's parse instead.
			if(createIfRequired && context != null) {
				// create ast if required
				int max_retries = 5;				
				while(ticks < max_retries && !astInfo.isSynchronized(dlevel) && !monitor.isCanceled()) {	
					this.createAST(doc, context, monitor, expandIncludes);				
					ticks++;
				}
			} else {
				// 240 polls of 500 ms bound the wait to about two minutes, and an interrupt ends
				// the wait early.
				int max_retries = 240;		
			    while(ticks < max_retries && !astInfo.isSynchronized(dlevel) && !monitor.isCanceled()) {					
					try {
						Thread.sleep(500);
						ticks++;
					} catch (InterruptedException e) {
						break;
					}
			    }
			}
			// Checked again after either loop, so a unit that is still not synchronized after the
			// retries or the wait gives null.
			if(astInfo.isSynchronized(dlevel)) {
				compilationUnit = astInfo.getCompilationUnit(dlevel);
			}
		}
		
		return compilationUnit;
	}
	
	/**
	 * @see com.daltelin.pdt.core.ast.IASTManager#getAST(java.lang.Object, long)
	 */
	public ICompilationUnit getAST(Object doc, long timeout)
	{
	    // A timeout of 0 blocks on flock as the one-argument getAST does. A negative timeout
	    // returns at once without locking, and a positive one waits at most that many
	    // milliseconds, and only while the state is 1.
	    if(timeout == 0) {
	    	return getAST(doc);
	    }
	    
	    ASTInfo lock = fASTInfos.get(doc);
		
		if(lock != null) {
			if(timeout < 0) {
				return lock.getCompilationUnit();
			} else if(lock.getState() == 1) {
				// AST is being created, wait for it
				Object mutex = lock.fmutex;                
				// wait needs the monitor held. The finally block of createAST calls notifyAll on
				// fmutex after a level-8 parse, which wakes this thread.
				synchronized (mutex) {
                    try {
                        mutex.wait(timeout);
                    } catch (InterruptedException e) {}
				}
			}
		    return lock.getCompilationUnit();
		}
			
		return null;
	}
	
	/**
	 * @see com.daltelin.pdt.core.ast.IASTManager#getAST(java.lang.Object, long, int)
	 */
	public ICompilationUnit getAST(Object doc, long timeout, int dlevel)
	{
	    ASTInfo lock = fASTInfos.get(doc);

	    if(lock != null) {
	        
	        // Levels 1 and 2 share slock and smutex, matching createAST, which turns level 2 into
	        // 1. Every other level uses flock and fmutex.
	        Object dlock = (dlevel == 1 || dlevel == 2) ? lock.slock : lock.flock;
	        
            if(timeout == 0) {
                synchronized (dlock) {
                    return lock.getCompilationUnit(dlevel);
                }
            } else if(timeout < 0) {
				return lock.getCompilationUnit(dlevel);
			} else if(lock.getState() == 1) {
				// AST is being created, wait for it
				Object mutex = (dlevel == 1 || dlevel == 2) ? lock.smutex : lock.fmutex;              
                // The finally block of createAST notifies smutex after every parse but fmutex only
                // after a level-8 parse, so the wait on fmutex can last the full timeout.
                synchronized (mutex) {
                    try {
                        mutex.wait(timeout);
                    } catch (InterruptedException e) {}
				}
			}
		    return lock.getCompilationUnit(dlevel);
		}
			
		return null;
	}	
	
	/**
	 * @see com.daltelin.pdt.core.ast.IASTManager#getCodeDOM(java.lang.Object)
	 */
	public CompileUnit getCodeDOM(final Object doc)
	{
		// Returned unchanged, and the exception logged, when building the code DOM fails.
		CompileUnit cu = new CompileUnit();
		try {
			// Parses with no context, a null monitor (createAST installs a NullProgressMonitor)
			// and expand option 0, at default level 8.
			cu = new BaseABLCodeDom(createAST(doc, null, null, 0)) {
				protected int getLineOfOffset(int offset) {
					// Each call rereads the whole input into a Document. The result is 1-based, so
					// an offset on the first line gives 1, and any read or offset failure gives 0.
					try (Reader reader = InputSource.create(doc).getReader()) {
						StringWriter text = new StringWriter();
						reader.transferTo(text);
						return new Document(text.toString()).getLineOfOffset(offset) + 1;
					} catch (IOException | BadLocationException e) {
						return 0;
					}
				}
			}.getCodeDom();
		} catch (CodeDomException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		}
		return cu;
	}	
	
	/**
	 * Create lock
	 * 
	 * @param input
	 * @return lock
	 */
	private ASTInfo createLock(Object input) {
		
		ASTInfo lock = null;
		
		// Collections.synchronizedMap uses the map itself as its mutex, so holding it here makes
		// lookup and insert atomic, and two concurrent connects for one input share one record.
		synchronized(fASTInfos) {
			lock = fASTInfos.get(input);
		
			if(lock == null) {
				// Hidden Tokens                        
				lock = new ASTInfo(input);
				// createAST adds the same eleven values for records that are not connected.
				lock.getHiddenTokens().add(Integer.valueOf(38));
				lock.getHiddenTokens().add(Integer.valueOf(41));
				lock.getHiddenTokens().add(Integer.valueOf(24));
				lock.getHiddenTokens().add(Integer.valueOf(26));
				lock.getHiddenTokens().add(Integer.valueOf(25));
				lock.getHiddenTokens().add(Integer.valueOf(27));
				lock.getHiddenTokens().add(Integer.valueOf(29));
				lock.getHiddenTokens().add(Integer.valueOf(30));
				lock.getHiddenTokens().add(Integer.valueOf(32));
				lock.getHiddenTokens().add(Integer.valueOf(31));
				lock.getHiddenTokens().add(Integer.valueOf(28));
				
				// Stored with its count not yet raised, because connect increments it after this
				// returns.
				fASTInfos.put(input, lock);
			}
		}
				
		return lock;
	}
	
	/**
	 * @see com.daltelin.pdt.core.ast.IASTManager#getLock(java.lang.Object)
	 */
	public IASTInfo getLock(Object input) {
		// Gives null for inputs never connected or already disconnected.
		return fASTInfos.get(input);
	}
			
	/**
	 * @see com.daltelin.pdt.core.ast.IASTManager#createAST(java.lang.Object, com.daltelin.pdt.core.ast.model.IASTContext, org.eclipse.core.runtime.IProgressMonitor, int)
	 */
	public ICompilationUnit createAST(Object input,
			IASTContext astcontext,
			IProgressMonitor monitor,
			int expandOption) {
	    // Uses default level 8, as getDocumentSyncAST does.
	    return createAST(input, astcontext, monitor, expandOption, 8);
	}
	
	/**
	 * @see com.daltelin.pdt.core.ast.IASTManager#createAST(java.lang.Object, com.daltelin.pdt.core.ast.model.IASTContext, org.eclipse.core.runtime.IProgressMonitor, int, int)
	 */
	public ICompilationUnit createAST(Object input,
			IASTContext astcontext,
			IProgressMonitor monitor,
			int expandOption,
			int dlevel) {
	    
		CompilationUnit cu = null;
		if(input == null) {
			throw new IllegalArgumentException("input object may not be null");
		}
		// Level 2 is parsed and stored as level 1, so both use slock and the same cached unit.
		if(dlevel == 2) {
			dlevel = 1;
		}
		
		// An input that was never connected is still parsed, with a temporary record that is never
		// put into the map. So getLock cannot find it, and addASTListener cannot attach to it.
		ASTInfo lock = (ASTInfo) getLock(input);		
		if(lock == null) {
			lock = new ASTInfo(input);
	        lock.getHiddenTokens().add(Integer.valueOf(38));
			lock.getHiddenTokens().add(Integer.valueOf(41));
			lock.getHiddenTokens().add(Integer.valueOf(24));
			lock.getHiddenTokens().add(Integer.valueOf(26));
			lock.getHiddenTokens().add(Integer.valueOf(25));
			lock.getHiddenTokens().add(Integer.valueOf(27));
			lock.getHiddenTokens().add(Integer.valueOf(29));
			lock.getHiddenTokens().add(Integer.valueOf(30));
			lock.getHiddenTokens().add(Integer.valueOf(32));
			lock.getHiddenTokens().add(Integer.valueOf(31));
			lock.getHiddenTokens().add(Integer.valueOf(28));
			// Unconnected lock, disposed again in the finally block
			lock.decrement();
		}
		List<IBufferReference> oldReferences = null;
		
		// Parses for different levels take different monitors, so a level-1 and a level-8 parse of
		// the same input can run at the same time.
		Object dlock = dlevel == 1 ? lock.slock  : lock.flock;
				
		synchronized(dlock) {
			try {
				// State 1 is what the timed getAST variants test before they wait.
				lock.setState(1);
				
				// The cached unit is reused only if all of these hold: the stored expand is at
				// least the requested one, includes were expanded when 1 is requested, the
				// contexts are equal (both null counts as equal), the level-1 unit's level is at
				// least dlevel, and the record is synchronized. For example, a unit cached with
				// expand 0 and requested with 1 is parsed again.
				if(lock.getCompilationUnit(dlevel) != null) { 					
					boolean lockOptionsMatch = true;
					// -1 selects fExpandDefault, which is 1 unless reassigned.
					if(expandOption == -1) {
						expandOption = fExpandDefault;
					}
					 if(lock.expand() < expandOption) {
						 lockOptionsMatch = false;
					}
				    if(!lock.getCompilationUnit(dlevel).includesExpanded() && expandOption == 1) {
						lockOptionsMatch = false;
					}
					if(lock.getASTContext() == null && astcontext != null) {
						lockOptionsMatch = false;	
					}
					if(lock.getASTContext() != null && astcontext == null) {
						lockOptionsMatch = false;
					}
					if(lock.getASTContext() != null && astcontext != null && !lock.getASTContext().equals(astcontext)) {
						lockOptionsMatch = false;
					}
					
					if(lock.getCompilationUnit(1).getDLevel() < dlevel) {
					    lockOptionsMatch = false;
					}
					
					if(lockOptionsMatch && lock.isSynchronized()) {
								
						lock.setState(0);
						// This return skips fireNewAST, so listeners hear only of freshly parsed
						// units. The finally block still runs and wakes any waiters.
						return lock.getCompilationUnit();
					}
				}
			
				// Taken before parsing, so references the new parse no longer produces can be
				// removed afterwards.
				oldReferences = lock.getBufferReferences(); // gathers all file specific references before the ast is created
				
				lock.setExpand(expandOption);
				
				if(monitor != null) {
					lock.setMonitor(monitor); 
				}
				else {
					lock.setMonitor(new NullProgressMonitor());	
				}
				
				lock.setASTContext(astcontext);
									
				// create gives null for unsupported input types, and the exception thrown here is
				// handled in the catch below like a parse failure.
				InputSource source = InputSource.create(input);
				if(source == null) {
					throw new Exception("Unknown source. Source object must be one of IDocument, File, Reader or String");
				}
				
				// The same stamp is stored on both the record and the new unit.
				long modificationStamp = source.getModificationStamp();
				Reader inputReader = source.getReader();
				
				lock.updateModificationStamp(modificationStamp);
				OEParser parser = new OEParser(inputReader, lock, dlevel);				
				cu = parser.createAST();
				cu.setModificationStamp(modificationStamp);
				cu.setInputSource(source);
				cu.setIncludesExpanded(expandOption == 1 ? true : false);			
				// Only a level-8 parse clears the record's lexer; other levels keep it.
				if(dlevel == 8) {
				    lock.lexer = null;
				}
				// Stored before the finally block notifies waiters, so woken threads read the new
				// unit.
				lock.setCompilationUnit(cu);
				lock.setState(0);				
			} catch (Exception e) {
				// Exceptions are swallowed here, so cu stays null: the method returns null and
				// listeners get fireNewAST(null). After a cancel or a lost sync, the cached unit
				// is invalidated and the state becomes 2, and the timed getAST variants do not
				// wait at that state.
				if(lock.getMonitor() != null && !lock.getMonitor().isCanceled() && lock.isSynchronized()) {
					// AST is still synchronized, state goes to finished
					lock.setState(0);
				} else {
					lock.invalidate();				
					lock.setState(2);	
				}
			} finally {
				// register a cancelled monitor and wake up waiting threads
				IProgressMonitor nullMonitor = new NullProgressMonitor();
				// Stays on the record until the next createAST installs a fresh monitor, so
				// anything reading it in between sees a cancelled monitor.
				nullMonitor.setCanceled(true);
				lock.setMonitor(nullMonitor);									
				synchronized(lock.smutex) {
	                lock.smutex.notifyAll();     
	            }
				if(dlevel == 8) {
	                synchronized(lock.fmutex) {
	                    lock.fmutex.notifyAll();                  
				    }
				}
				// Dispose locks that are not connected
				if(lock.getCount() <= 0) {
					// Disposes the temporary record made for an unconnected input, and also a
					// connected record whose count has already dropped to zero.
					lock.dispose();
				}				
			}		
			
			// Null only when an exception came before the snapshot. References present before the
			// parse but missing after it are removed: with [A, B] before and [B] after, A is
			// removed.
			if(oldReferences != null) {
			    List<IBufferReference> refs = lock.getBufferReferences(); // gathers all file specific references after the ast is created			    
			    for(IBufferReference oldRef : oldReferences) {
			        if(!refs.contains(oldRef)) {
			            lock.removeBufferReference(oldRef);
			        }
			    }
			}
		}
		// Called outside the per-level monitor, so listeners run without holding the parse lock.
		lock.fireNewAST(cu);
		
		return cu;
	}

	/**
	 * @see com.daltelin.pdt.core.ast.IASTManager#connect(java.lang.Object)
	 */
	public boolean connect(Object doc)
	{
		// A record is disposed only when disconnect brings its count back to zero, so each connect
		// pairs with one disconnect.
		ASTInfo info = createLock(doc);
		info.increment();
		
		return true;
	}

	/**
	 * @see com.daltelin.pdt.core.ast.IASTManager#disconnect(java.lang.Object)
	 */
	public void disconnect(Object doc)
	{
		ASTInfo lock = (ASTInfo) getLock(doc);
		
		if(lock != null) {			
			lock.decrement();
			if(lock.getCount() <= 0) {
				
				// Cancel monitor to prevent creation of new ASTs
				IProgressMonitor monitor = lock.getMonitor();
				if(monitor != null) {
					monitor.setCanceled(true);
				}
				
				// Remove lock from storage, so that no new pins can be set
				synchronized(lock)
				{
					// Removed from the map under the record's monitor before listeners get
					// fireAboutToDispose.
					fASTInfos.remove(doc);
				
					// Free all resources
					lock.fireAboutToDispose();
					lock.dispose(); 
				}
			}
		}
		
		// Buffer references are dropped for every IDocument, even when the record stays because
		// other connections remain.
		if(doc instanceof IDocument) {
		    disconnectBuffer((IDocument) doc);
		}
	}
	
	private void disconnectBuffer(IDocument doc) {
	    
	    // Fetches the platform manager directly instead of using the cached static field.
	    ITextFileBufferManager fileManager = FileBuffers.getTextFileBufferManager();
	    ITextFileBuffer buffer = fileManager.getTextFileBuffer(doc);
	    if(buffer == null) {
	        return;
	    }
	    
	    IPath loc = buffer.getLocation();
	    // Iterating a synchronizedMap view needs the map's monitor held, so the values are copied
	    // under it and the removals run outside it.
	    ASTInfo[] infos = new ASTInfo[]{};
	    synchronized(fASTInfos) {	        
	        Collection<ASTInfo> locks =	fASTInfos.values();
	        infos = locks.toArray(new ASTInfo[locks.size()]);	            
	    }
	    
	    // remove buffer reference
	    for (ASTInfo lock : infos) {
	        // Every registered record drops its references to this buffer's location, not only the
	        // record for this document.
	        lock.removeBufferReference(loc);
        }
	}

	/**
	 * @see com.daltelin.pdt.core.ast.IASTManager#dispose()
	 */
	public void dispose()
	{
		// Clear cache
		fASTInfos.clear();	
	}	

	/**
	 * @see com.daltelin.pdt.core.ast.IASTManager#addASTListener(com.daltelin.pdt.core.ast.model.IASTListener, java.lang.Object)
	 */
	public boolean addASTListener(IASTListener listener, Object doc) {
		
		// Gives false for a null listener, a null doc or an input that is not connected; otherwise
		// it returns the record's own result.
		if(listener == null) {
			return false;
		}
		
		if(doc == null) {
			return false;
		}
		
		IASTInfo lock = getLock(doc);
		if(lock == null) {
			return false;
		}
		
		return lock.addASTListener(listener);
	}
	
	/**
	 * @see com.daltelin.pdt.core.ast.IASTManager#removeASTListener(com.daltelin.pdt.core.ast.model.IASTListener, java.lang.Object)
	 */
	public void removeASTListener(IASTListener listener, Object doc) {
		
		// A null listener, a null doc or an input that is not connected is ignored without error.
		if(listener == null) {
			return;
		}
		
		if(doc == null) {
			return;
		}
		
		IASTInfo lock = getLock(doc);
		if(lock == null) {
			return;
		}
	
		lock.removeASTListener(listener);
	}
	
	/**
	 * returns the file manager instance
	 * @return the file manager instance, or null if the workspace is not available
	 */
	public static ITextFileBufferManager getFileManager() {
	    // getWorkspace throws IllegalStateException when no workspace exists. The field then stays
	    // null, and the next call tries again.
	    if(fileManager == null) {
	        try {
    	        ResourcesPlugin.getWorkspace();
    	        fileManager = FileBuffers.getTextFileBufferManager();
	        } catch(java.lang.IllegalStateException e) {
	            // workspace not available, return null
	        }
	    }
	    return fileManager;
	}
	
}
