package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import com.mibevan.vcenter2.common.exceptions.SanModelException;
import com.mibevan.vcenter2.common.exceptions.TryAltControllerException;
import com.mibevan.vcenter2.common.exceptions.UnableToConnectException;

import devmgr.versioned.jrpc.RPCError;
import devmgr.versioned.symbol.SYMbolAPIClientV1;

import java.io.IOException;

/**
 * Run a Symbol call against the Service Manager, retrying up to 3 times for an IOException or RPCError.  
 * handle a service manager failure.  The class is provided a factory that resonsible for producing a usable client.
 * this factory interface provides the ability to reconnect after a socket error, change the connection if the sevice 
 * manager has a problem to keep data available.  After an IOException the client should not be reused.
 *
 */
abstract public class FTSymbolCall<T>
{
    /**
     * Set by doCallWork before each attempt. doWork implementations read it but must not keep it,
     * because it is closed after every attempt.
     */
    protected SYMbolAPIClientV1 ftclient;
    private SymClientFactory factory;
    
    public FTSymbolCall(SymClientFactory factory)
    {
        this.factory = factory;
    }

    /**
     * This performs the FTSymbol call retrying as necessary. This method performs all the
     * heavy lifting.
     * 
     * @throws SanModelException  If a problem occurs.
     */
    public T doCall() 
    throws SanModelException
    {
        // Any exception that is not a SanModelException, including the one rethrown after the last
        // retry, is wrapped with its message kept.
        try
        {
           return doCallWork();
        }
        catch ( SanModelException e)
        {
            throw e;
        }
        catch ( Exception e)
        {
           throw new SanModelException(e.getMessage(), e);
        }
    }
    
    public T doCallWork() throws Exception
    {
        T ret = null;
        boolean retry = true;
        boolean forceSwitch = false;
        int count = 0;

        ftclient = factory.getRawClient();

        // Example with three IOExceptions: attempt 1 fails and connect() opens a new client.
        // Attempt 2 fails, count reaches 2, so forceSwitch flips to true and the other controller
        // is used. Attempt 3 rethrows. Exception types not caught here propagate at once.
        do
        {
            try
            {
                count++;
                ret = doWork();
                retry = false;
            }
            catch (RPCError e)
            {
                if (count >= 3) throw e;
                retry = true;
            }
            catch (IOException e)
            {
                if (count >= 3) throw e;
                retry = true;
            }
            catch (TryAltControllerException e)
            {
                // A second alternate-controller request is rethrown rather than retried.
                if (forceSwitch) throw e;
                retry = true;
                // From the second attempt on, the flip below turns this into true.
                forceSwitch = count < 2;
            }
            finally
            {
                // This also runs after success, so a client is never reused across attempts.
                factory.close(ftclient);    
            }
            if (retry)
            {
                if (count >= 2)
                {
                    forceSwitch = !forceSwitch;
                }
                boolean b = false;

                if (! forceSwitch)
                {
                    ftclient = factory.connect();
                    b = ftclient != null;
                }
                if (! b)
                {
                    // Also reached when connect() returned null, so the argument may be null here.
                    ftclient = factory.connectToOtherController(ftclient);
                    b = ftclient != null;
                }
                if (! b) throw new UnableToConnectException();
            }
        }
        while (retry);
        return ret;
    }

    /**
     * Concrete FTSymbolCall should override doWork to determine what actually happens in the Symbol call.
     *
     */
    public abstract T doWork() throws Exception;
}
