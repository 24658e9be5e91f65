// Stand-in for the directory integrator's assembly line state handed to a restarting connector.
package com.ibm.di.server;

public class ALState {
}
