// Stand-in for the MQ classes' get message options: the options and the wait interval in ms.
package com.ibm.mq;

public class MQGetMessageOptions {

	public int options;
	public int waitInterval;
}
