// Stand-in for the MQ classes' put message options.
package com.ibm.mq;

public class MQPutMessageOptions {

	public int options;
}
