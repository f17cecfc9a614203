/*
 * Client-side RMI proxy for RenderEngineRMI: every interface method forwards its arguments through
 * the inherited remote reference and returns the decoded result. A static initializer picks one of
 * two calling styles once per class load. If RemoteRef offers invoke with a Method and a
 * per-method hash, each method passes its reflected Method object. Otherwise it opens a call by
 * index into the operations table, writes arguments, invokes, reads the return value and releases
 * the call. All methods share one exception rule: runtime and remote exceptions pass through
 * unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.melsanor.docrender.renderengine;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Extends RemoteStub, so the remote reference lives in the inherited ref field that every method
 * below calls through.
 */
public final class RenderEngineRMIImpl_Stub
    extends RemoteStub
    implements RenderEngineRMI, Remote
{
    /**
     * Signatures for the index-based calling style; each method passes its position in this array
     * to newCall, so the order here (destroy at 0 through testConnection at 8) must not change
     * without updating those indices.
     */
    private static final Operation[] operations = {
	new Operation("void destroy()"),
	new Operation("java.lang.String getDownloadURL()"),
	new Operation("java.lang.String getId()"),
	new Operation("int getLicenseCount()"),
	new Operation("java.lang.String getSupportedFormat()[]"),
	new Operation("java.lang.String getUploadURL()"),
	new Operation("java.lang.String processJob(int, java.lang.String[])[]"),
	new Operation("void removeJob(int)"),
	new Operation("void testConnection()")
    };
    
    /**
     * Passed with every index-based call alongside the operation number; the Method-based style
     * does not use it.
     */
    private static final long interfaceHash = 447373809868272401L;
    /**
     * Fixed serial version for the stub, which is serializable through RemoteStub.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Set once by the static block: true when RemoteRef offers the Method-based invoke and every
     * Method lookup below succeeded, false otherwise; each method branches on it.
     */
    private static boolean useNewInvoke;
    /**
     * Reflected interface methods used only by the Method-based style; they are not looked up when
     * the probe for the four-argument invoke fails.
     */
    private static java.lang.reflect.Method $method_destroy_0;
    private static java.lang.reflect.Method $method_getDownloadURL_1;
    private static java.lang.reflect.Method $method_getId_2;
    private static java.lang.reflect.Method $method_getLicenseCount_3;
    private static java.lang.reflect.Method $method_getSupportedFormat_4;
    private static java.lang.reflect.Method $method_getUploadURL_5;
    private static java.lang.reflect.Method $method_processJob_6;
    private static java.lang.reflect.Method $method_removeJob_7;
    private static java.lang.reflect.Method $method_testConnection_8;
    /**
     * Class objects cached for the static block; each ternary calls loadClass only while its field
     * is still null.
     */
    private static java.lang.Class renderEngineRMIClass;
    private static java.lang.Class remoteClass;
    private static java.lang.Class stringArrayClass;
    private static java.lang.Class methodClass;
    private static java.lang.Class objectArrayClass;
    
    static {
	// getMethod throws NoSuchMethodException when RemoteRef lacks invoke(Remote, Method, Object[],
	// long); the single catch also covers a missing interface method below, so either case falls
	// back to the index-based style.
	try {
	    // Use the newer RemoteRef.invoke(Remote, Method, Object[], long) if available
	    java.lang.Class c = java.rmi.server.RemoteRef.class;
	    java.lang.Class[] types = new java.lang.Class[4];
	    types[0] =
	      (remoteClass != null ? remoteClass
	       : (remoteClass = loadClass("java.rmi.Remote")));
	    types[1] =
	      (methodClass != null ? methodClass
	       : (methodClass = loadClass("java.lang.reflect.Method")));
	    types[2] =
	      (objectArrayClass != null
	       ? objectArrayClass
	       : (objectArrayClass = loadClass("[Ljava.lang.Object;")));
	    types[3] = long.class;
	    // Only the lookup's success matters here; the returned Method is discarded.
	    c.getMethod("invoke", types);
	    useNewInvoke = true;
	    if (true) {
		c = (renderEngineRMIClass != null
		     ? renderEngineRMIClass
		     : (renderEngineRMIClass =
			loadClass("com.melsanor.docrender.renderengine.RenderEngineRMI")));
		types = new java.lang.Class[0];
		$method_destroy_0 = c.getMethod("destroy", types);
		c = (renderEngineRMIClass != null
		     ? renderEngineRMIClass
		     : (renderEngineRMIClass =
			loadClass("com.melsanor.docrender.renderengine.RenderEngineRMI")));
		types = new java.lang.Class[0];
		$method_getDownloadURL_1 = c.getMethod("getDownloadURL", types);
		c = (renderEngineRMIClass != null
		     ? renderEngineRMIClass
		     : (renderEngineRMIClass =
			loadClass("com.melsanor.docrender.renderengine.RenderEngineRMI")));
		types = new java.lang.Class[0];
		$method_getId_2 = c.getMethod("getId", types);
		c = (renderEngineRMIClass != null
		     ? renderEngineRMIClass
		     : (renderEngineRMIClass =
			loadClass("com.melsanor.docrender.renderengine.RenderEngineRMI")));
		types = new java.lang.Class[0];
		$method_getLicenseCount_3 = c.getMethod("getLicenseCount", types);
		c = (renderEngineRMIClass != null
		     ? renderEngineRMIClass
		     : (renderEngineRMIClass =
			loadClass("com.melsanor.docrender.renderengine.RenderEngineRMI")));
		types = new java.lang.Class[0];
		$method_getSupportedFormat_4
		    = c.getMethod("getSupportedFormat", types);
		c = (renderEngineRMIClass != null
		     ? renderEngineRMIClass
		     : (renderEngineRMIClass =
			loadClass("com.melsanor.docrender.renderengine.RenderEngineRMI")));
		types = new java.lang.Class[0];
		$method_getUploadURL_5 = c.getMethod("getUploadURL", types);
		c = (renderEngineRMIClass != null
		     ? renderEngineRMIClass
		     : (renderEngineRMIClass =
			loadClass("com.melsanor.docrender.renderengine.RenderEngineRMI")));
		// processJob is looked up by its exact parameter types (int, String[]), so a change to
		// that signature in RenderEngineRMI must be mirrored here and in the operations table.
		types = new java.lang.Class[2];
		types[0] = Integer.TYPE;
		types[1] =
		  (stringArrayClass != null
		   ? stringArrayClass
		   : (stringArrayClass = loadClass("[Ljava.lang.String;")));
		$method_processJob_6 = c.getMethod("processJob", types);
		c = (renderEngineRMIClass != null
		     ? renderEngineRMIClass
		     : (renderEngineRMIClass =
			loadClass("com.melsanor.docrender.renderengine.RenderEngineRMI")));
		types = new java.lang.Class[1];
		types[0] = Integer.TYPE;
		$method_removeJob_7 = c.getMethod("removeJob", types);
		c = (renderEngineRMIClass != null
		     ? renderEngineRMIClass
		     : (renderEngineRMIClass =
			loadClass("com.melsanor.docrender.renderengine.RenderEngineRMI")));
		types = new java.lang.Class[0];
		$method_testConnection_8 = c.getMethod("testConnection", types);
	    }
	} catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }
    /**
     * Leaves the inherited ref null; the RemoteRef constructor below is the one that gives the
     * methods a target.
     */
    public RenderEngineRMIImpl_Stub() {
	super();
    }
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error the static block does not
     * catch, so a missing class stops this class from initializing rather than falling back to the
     * index-based style.
     */
    static java.lang.Class loadClass(java.lang.String className) {
	try {
	    return java.lang.Class.forName(className);
	} catch (java.lang.ClassNotFoundException e) {
	    throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    }
    public RenderEngineRMIImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    /**
     * Takes no arguments and returns nothing, so the Method-based path passes null for the
     * argument array and the index-based path only opens operation 0, invokes it and releases it.
     */
    public void destroy() throws RemoteException {
	try {
	    if (useNewInvoke)
		ref.invoke(this, $method_destroy_0, null, 6818594404755407126L);
	    else {
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    // Any other checked exception is not declared by the interface, so it is wrapped in
	    // UnexpectedException, itself a RemoteException, keeping the method's throws clause true.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * The index-based path reads one object from the call's input stream and casts it to String.
     */
    public String getDownloadURL() throws RemoteException {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result
		    = ref.invoke(this, $method_getDownloadURL_1, null,
				 - 4897298372671614688L);
		return ((java.lang.String) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    java.lang.Object $result = in.readObject();
		    return ((java.lang.String) $result);
		} catch (java.io.IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    // done runs in finally so the call is released whether reading the result succeeds or
		    // fails.
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Same shape as getDownloadURL, at operation index 2.
     */
    public String getId() throws RemoteException {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result
		    = ref.invoke(this, $method_getId_2, null, - 2624672516422252640L);
		return ((java.lang.String) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    java.lang.Object $result = in.readObject();
		    return ((java.lang.String) $result);
		} catch (java.io.IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * The result is a primitive int: the Method-based path gets it back boxed as Integer and
     * unboxes it, while the index-based path reads it with readInt, so only IOException needs
     * handling there.
     */
    public int getLicenseCount() throws RemoteException {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result
		    = ref.invoke(this, $method_getLicenseCount_3, null,
				 6693987796158352133L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    int $result = in.readInt();
		    return $result;
		} catch (java.io.IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * The result is cast to String[]; a null array from the server is returned as null.
     */
    public String[] getSupportedFormat() throws RemoteException {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result
		    = ref.invoke(this, $method_getSupportedFormat_4, null,
				 6991529731328778517L);
		return ((java.lang.String[]) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    java.lang.Object $result = in.readObject();
		    return ((java.lang.String[]) $result);
		} catch (java.io.IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Same shape as getDownloadURL, at operation index 5.
     */
    public String getUploadURL() throws RemoteException {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result
		    = ref.invoke(this, $method_getUploadURL_5, null,
				 - 3964274265596593783L);
		return ((java.lang.String) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    java.lang.Object $result = in.readObject();
		    return ((java.lang.String) $result);
		} catch (java.io.IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * The only call with more than one argument, at operation index 6.
     */
    public String[] processJob(int jobID, String[] documentList)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result
		    = ref.invoke(this, $method_processJob_6,
				 new java.lang.Object[]{new Integer(jobID),
							documentList},
				 6894576106397991360L);
		return ((java.lang.String[]) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeInt(jobID);
		    out.writeObject(documentList);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    java.lang.Object $result = in.readObject();
		    return ((java.lang.String[]) $result);
		} catch (java.io.IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    // A ProcessingException thrown by the server extends RemoteException, so it reaches the
	    // caller unchanged here.
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Sends only the job id and expects nothing back, so the index-based path skips reading a
     * result.
     */
    public void removeJob(int jobID) throws RemoteException {
	try {
	    if (useNewInvoke)
		ref.invoke(this, $method_removeJob_7,
			   new java.lang.Object[]{new Integer(jobID)},
			   - 5105400743997126947L);
	    else {
		RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeInt(jobID);
		} catch (java.io.IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Returns normally when the server answers; a communication failure surfaces as the rethrown
     * RemoteException, which RenderEngine.testConnection turns into false.
     */
    public void testConnection() throws RemoteException {
	try {
	    if (useNewInvoke)
		ref.invoke(this, $method_testConnection_8, null,
			   8891795469883913375L);
	    else {
		RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
