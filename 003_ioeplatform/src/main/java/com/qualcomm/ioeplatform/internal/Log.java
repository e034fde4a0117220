/*
 * Wraps one anonymous logger, with a stream handler on standard output, behind static calls that
 * map error, high, medium and low to SEVERE, INFO, FINE and FINER. The instance is created on
 * first use at level INFO. init sets the logger and handler levels together and falls back to INFO
 * when the string does not parse. Messages below the current level are dropped, but callers still
 * build their strings.
 */
package com.qualcomm.ioeplatform.internal;

import com.oracle.util.logging.Handler;
import com.oracle.util.logging.Level;
import com.oracle.util.logging.Logger;
import com.oracle.util.logging.SimpleFormatter;
import com.oracle.util.logging.StreamHandler;

/**
 * This is platform internal class. Control messges/statements to be logged
 */
public class Log
{

    private static final String DEFAULT = "INFO";
    private static Log mInstance = null;
    private Logger mLogger  = null;
    private Handler mHandler = null;

    private Log()
    {
        mLogger  = Logger.getAnonymousLogger();
        mLogger.setLevel(Level.parse(DEFAULT));
        mHandler = new StreamHandler(System.out, new SimpleFormatter());
        // A record must pass both the logger level and the handler level, so processInit always
        // changes both.
        mHandler.setLevel(Level.INFO);
        mLogger.addHandler(mHandler);
    }

    private void processInit(String logLevel)
    {
        Level l = null;
        try
        {
            l = Level.parse(logLevel);
        }
        catch(Exception e)
        {
            // error goes back through getInstance, which returns this same instance because
            // mInstance is already set.
            error("Invalid log level '" + logLevel + "' in repository. " +
                    " Continue to use log level " + DEFAULT);
            logLevel = DEFAULT;
            l = Level.parse(logLevel);
        }
        mLogger.setLevel(l);
        mHandler.setLevel(l);
        mLogger.log(l, "Current log level: " + logLevel);
    }

    private static Log getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new Log();
        } 
        
        return mInstance;
    }
    
    public static void init(String logLevel)
    {
       getInstance().processInit(logLevel);
    }

    public static void error(String msg)
    {
        getInstance().mLogger.log(Level.SEVERE, msg);
    }
    
    public static void high(String msg)
    {
        getInstance().mLogger.log(Level.INFO, msg);
    }
    
    public static void medium(String msg)
    {
        getInstance().mLogger.log(Level.FINE, msg);
    }
    
    public static void low(String msg)
    {
        getInstance().mLogger.log(Level.FINER, msg);
    }
}
