/*
 * Base for push handlers; the dispatcher fills messageType from numeric registration keys and
 * calls handleMessage.
 */
package unnamed;

import android.content.Context;

public abstract class MessageHandler {
	
	public abstract boolean handleMessage(PushMessage message, Context context) throws Exception;
	
	public int messageType;
	
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

}
