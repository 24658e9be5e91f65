// Stand-in for the MQ classes' queue: messages kept in the order they were put; get removes the
// first, or browses with a cursor (first, next, remove the one under it); it waits up to the
// wait interval, and reports reason 2033 when no message is there.
package com.ibm.mq;

import static com.ibm.mq.constants.MQConstants.*;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class MQQueue {

	private static final AtomicLong SEQUENCE = new AtomicLong();

	private final List<MQMessage> messages;
	private final int openOptions;
	private long cursor = -1;
	private boolean open = true;

	MQQueue(List<MQMessage> messages, int openOptions) {
		this.messages = messages;
		this.openOptions = openOptions;
	}

	public void put(MQMessage message, MQPutMessageOptions options) throws MQException {
		check((openOptions & MQOO_OUTPUT) != 0, 2039); // MQRC_NOT_OPEN_FOR_OUTPUT
		MQMessage copy = new MQMessage();
		copy.copyFrom(message);
		synchronized (messages) {
			copy.sequence = SEQUENCE.incrementAndGet();
			messages.add(copy);
			messages.notifyAll();
		}
	}

	public void get(MQMessage message, MQGetMessageOptions options) throws MQException {
		int o = options.options;
		boolean browse = (o & (MQGMO_BROWSE_FIRST | MQGMO_BROWSE_NEXT)) != 0;
		check((o & MQGMO_BROWSE_FIRST) == 0 || (o & MQGMO_BROWSE_NEXT) == 0, 2046); // MQRC_OPTIONS_ERROR
		check(!browse && (o & MQGMO_MSG_UNDER_CURSOR) == 0 || (openOptions & MQOO_BROWSE) != 0, 2036); // MQRC_NOT_OPEN_FOR_BROWSE
		// Only MQOO_INPUT_SHARED allows gets here; MQ also accepts its exclusive and as-defined
		// input options.
		check(browse || (openOptions & MQOO_INPUT_SHARED) != 0, 2037); // MQRC_NOT_OPEN_FOR_INPUT
		// A wait interval of -1, which MQ treats as unlimited, fails at once here with 2033
		// instead of waiting.
		long end = System.currentTimeMillis() + ((o & MQGMO_WAIT) != 0 ? options.waitInterval : 0);
		synchronized (messages) {
			while (true) {
				MQMessage found = null;
				for (MQMessage m : messages) {
					if ((o & MQGMO_MSG_UNDER_CURSOR) != 0 ? m.sequence == cursor
						: (o & MQGMO_BROWSE_NEXT) == 0 || m.sequence > cursor) {
						found = m;
						break;
					}
				}
				if (found != null) {
					if (browse) {
						cursor = found.sequence;
					} else {
						messages.remove(found);
					}
					message.copyFrom(found);
					return;
				}
				check((o & MQGMO_MSG_UNDER_CURSOR) == 0, 2034); // MQRC_NO_MSG_UNDER_CURSOR
				long left = end - System.currentTimeMillis();
				check(left > 0, MQException.MQRC_NO_MSG_AVAILABLE);
				try {
					messages.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new MQException(2, MQException.MQRC_NO_MSG_AVAILABLE, this);
				}
			}
		}
	}

	public void close() throws MQException {
		check(open, 2019); // MQRC_HOBJ_ERROR
		open = false;
	}

	/** Fails with the reason (completion code 2, failed) unless ok and the queue is open. */
	private void check(boolean ok, int reason) throws MQException {
		if (!ok || !open) {
			throw new MQException(2, open ? reason : 2019, this);
		}
	}
}
