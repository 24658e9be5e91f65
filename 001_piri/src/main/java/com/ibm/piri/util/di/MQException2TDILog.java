/*
 * Sends text written to this writer to a Log as info entries, or to standard output when no log
 * was given.
 */
package com.ibm.piri.util.di;

import com.ibm.di.server.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class MQException2TDILog extends OutputStreamWriter
{
	private Log tdiLog;

	public MQException2TDILog( Log tdiLog )
	{
		super( System.out );
		this.tdiLog = tdiLog;
	}

	@Override
	public void write( String str, int off, int len )
	{
		// Each write call becomes one log entry holding the len chars that start at off.
		if( tdiLog != null )
			tdiLog.loginfo( str.substring( off, off + len ) );
		else
			System.out.print( str.substring( off, off + len ) );
	}

	/**
	 * Closing flushes only, so standard output, which this writer wraps, stays open.
	 */
	@Override
	public void close() throws IOException
	{
		flush();
	}

}
