// Stand-in for the GWA MQ channel security exit; the in-process queue manager runs no channel.
package com.ibm.gwa.mq;

public class SecurityExit {
}
