/*
 * Connects message traffic to the Android side through broadcasts and notifications. Once the
 * connection check passes, a receiver is registered for the two new-message actions. Incoming
 * messages are turned into local broadcasts, unread-count broadcasts and system notifications.
 * Outgoing files and voice clips are sent on a conversation, with upload progress and completion
 * reported as broadcasts. `initialize` is called from the constructor and from `connected`, and
 * `destroy` undoes it; the receiver field ties these three together.
 */
package com.ralbenor.ixtero.core.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.ralbenor.ixtero.R;
import com.ralbenor.ixtero.core.android.AndroidBroadcastManager;
import com.ralbenor.ixtero.core.android.AndroidCommonManager;
import com.ralbenor.ixtero.core.android.AndroidContextWrapper;
import com.ralbenor.ixtero.core.android.AndroidIntentWrapper;
import com.ralbenor.ixtero.core.android.AndroidUcMessageServiceBroadcast;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.lifecycle.AIxteRoManager;
import com.ralbenor.ixtero.service.lifecycle.UcConnection;
import com.ralbenor.ixtero.tools.IIxteRoConstant;
import com.ralbenor.ixtero.utils.MessageRichText;

import java.io.File;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.callback.BasicCallback;
import selsalin.ixtero.api.callback.ProgressUpdateCallback;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.api.model.FileObj;
import selsalin.ixtero.api.model.Message;

/**
 * 消息服务 1、发送文件消息(包括图片、文件、语音)<br>
 * 2、提供消息接收入口并发送广播通知<br>
 */
@SuppressLint("NewApi")
@TargetApi(9)
public class UcMessageService extends AIxteRoManager {
	/**
	 * Registered in `initialize` and cleared in `destroy`; `initialize` unregisters any previous
	 * instance first, so this service holds at most one registration at a time.
	 */
	private AndroidUcMessageServiceBroadcast receiver;
	/**
	 * Time of the last odd-numbered non-sync message seen by `checkNotifyUI`, in milliseconds.
	 */
	private long startTime = 0;
	/**
	 * Time of the last even-numbered non-sync message; it stays 0 until the second such message
	 * arrives.
	 */
	private long endTime = 0;
	/**
	 * Flipped on every non-sync message, so it picks whether `startTime` or `endTime` gets the
	 * current time.
	 */
	private boolean hasMessage = false;
	private AndroidContextWrapper ucContext;

	private UcMessageService() {
	}

	public UcMessageService(AndroidContextWrapper _context) {
		this();
		// The connection comes from the shared connection manager and must be set before
		// `checkConnection` runs on the next line.
		this.connection = IxteRoConnectionManager.getInstance().getConn();
		ucContext = _context;
		// Without a usable connection no receiver is registered here; registration then waits for
		// `connected`.
		if (this.checkConnection()) {
			initialize();
		}
	}

	/**
	 * Broadcasts the NEW_UCMESSAGE action, which is one of the actions the receiver from
	 * `initialize` listens for. The target id is sent together with the enum name of the target
	 * type. Any exception is printed and swallowed, including the one thrown when the target type
	 * is null.
	 */
	public void sendMessageBroadcastReceiver(Message message) {
		try {
			AndroidIntentWrapper intent = new AndroidIntentWrapper(
					"com.ralbenor.ixtero.androidim.NEW_UCMESSAGE");
			intent.putExtra("targetid", message.getTargetID());
			intent.putExtra("type", message.getTargetType().name());
			AndroidBroadcastManager.getInstance().sendBroadcast(this.ucContext,
					intent);
			System.out.println("message..=" + message.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same as above but with the FROM_SERVICE action and only the target id.
	 */
	public void sendMessageBroadcastReceiverFromService(Message message) {
		try {
			AndroidIntentWrapper intent = new AndroidIntentWrapper(
					"com.ralbenor.ixtero.androidim.NEW_UCMESSAGE_FROM_SERVICE");
			intent.putExtra("targetid", message.getTargetID());
			AndroidBroadcastManager.getInstance().sendBroadcast(this.ucContext,
					intent);
			System.out.println("message..=" + message.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 新消息通知
	 * 
	 * @param message
	 */
	public void checkNotifyUI(Message message) {
		if (!message.isSync()) {
			// Alternates on each non-sync message: odd calls stamp `startTime` and even calls
			// stamp `endTime`.
			hasMessage = !hasMessage;
			if (hasMessage) {
				startTime = System.currentTimeMillis();
			} else {
				endTime = System.currentTimeMillis();
			}
			if (!message.isSync() && message.getMessage() != null) {
				// Example: a message at t=1000 sets startTime=1000 while endTime is still 0, so
				// the broadcast is sent. At t=1500 endTime becomes 1500 and the gap is 500, so
				// nothing is sent. At t=5000 startTime becomes 5000 and the gap is 3500, so the
				// broadcast is sent. A message with a null body still updates the timing but never
				// broadcasts.
				if (endTime == 0 || Math.abs(endTime - startTime) > 2000) {
					AndroidIntentWrapper notifyIntent = new AndroidIntentWrapper(
							"com.ralbenor.ixtero.androidim.notify.unread");
					AndroidBroadcastManager.getInstance().sendBroadcast(this.ucContext,
							notifyIntent);
				}
			}
		}
	}

	public void toastMessage(String message) {
		AndroidCommonManager.getInstance().makeTextShow(this.ucContext,
				message, Toast.LENGTH_SHORT);
	}

	public void toastMessage(int message) {
		AndroidCommonManager.getInstance().makeTextShow(this.ucContext,
				message, Toast.LENGTH_SHORT);
	}

	public void notifyDeletResult(int result) {

	}

	/**
	 * Notifies only about messages this user did not send. A null message is ignored.
	 */
	public void notifyUser(Message message) {
		if (message == null) {
			return;
		}
		if (!message.isSender()) {
			String fName = "";

			String messagebody = message.getMessage();
			if (message.isFile()) {
				FileObj file = message.getFile();
				if (file != null) {
					fName = file.getFilename();
				}
				// For file messages the notification text is the `filebody` string formatted with
				// the file name, or with "" when there is no file object.
				messagebody = this.ucContext.getString(R.string.filebody, fName);
			} else {
				try {
					// If rich-text parsing throws, the notification falls back to the raw message
					// text.
					messagebody = MessageRichText
							.parserRecentMessageBody(
									this.ucContext.getContext(),
									message.getMessage()).toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			AndroidIntentWrapper intent = new AndroidIntentWrapper(
					"com.ralbenor.ixtero.activity.mainui");
			ConversationType chattype = message.getTargetType();
			intent.putExtra("iactiontype", 0);
			intent.putExtra("chattype", chattype.getValue());
			// Only single, group and multi conversations carry a `chattarget` extra; other types
			// pass just `chattype`.
			if (ConversationType.single.equals(chattype)
					|| ConversationType.group.equals(chattype)
					|| ConversationType.multi.equals(chattype)) {
				intent.putExtra("chattarget", message.getTargetID());
			}
			intent.putExtra("message", message);
			String sendername = message.getSenderName();
			// The notification title is the sender name, or `getFromuser()` when the sender name
			// is null.
			AndroidCommonManager.getInstance().showNotification(this.ucContext, IIxteRoConstant.NEW_MESSAGE_NOTIFICATION,
					sendername != null ? sendername : message.getFromuser(), messagebody, intent);
		}

	}

	public void initialize() {
		// Unregistering first keeps a repeat call from leaving two receivers registered. This
		// happens when the constructor and then `connected` both initialize.
		if (receiver != null) {
			AndroidBroadcastManager.getInstance().unregisterReceiver(
					this.ucContext, receiver);
		}
		receiver = new AndroidUcMessageServiceBroadcast(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralbenor.ixtero.androidim.NEW_UCMESSAGE");
		filter.addAction("com.ralbenor.ixtero.androidim.NEW_UCMESSAGE_FROM_SERVICE");
		AndroidBroadcastManager.getInstance().registerReceiver(this.ucContext,
				receiver, filter);

	}

	@Override
	public void destroy() {
		if (receiver != null) {
			AndroidBroadcastManager.getInstance().unregisterReceiver(
					this.ucContext, receiver);
			// Clearing the field makes a second `destroy` do nothing, and stops `initialize` from
			// unregistering the same receiver again.
			receiver = null;
		}
	}

	@Override
	public void connected(UcConnection connection) {
		super.connected(connection);
		// The base class handles the new connection first; the check then decides whether to
		// register the receiver again.
		if (this.checkConnection()) {
			initialize();
		}
	}

	/**
	 * 发送文件消息，用于Android显示可以发送图片和文件
	 * 
	 * @param filePath
	 */
	public void sendUcMessageFile(final String filePath,
			final boolean isImage, final String cID) {
		try {
			Conversation chatsession = IxteRoClient.getConversation(cID);
			File file = new File(filePath);
			// If the file is missing or the conversation id is unknown, nothing is sent and no
			// broadcast is made. Exceptions are only logged.
			if (file.exists() && chatsession != null) {
				Message message = null;
				// The message kind is chosen by file extension alone: `.amr` paths become voice
				// messages with 0 as the second argument, and everything else becomes a file
				// message.
				if (filePath.endsWith(".amr")) {
					message = chatsession.createSendVoiceMessage(
							file, 0);
				} else {
					message = chatsession.createSendFileMessage(file);
				}
				// These broadcasts go straight through the wrapped `Context` rather than
				// `AndroidBroadcastManager`. Each one carries the file key, so listeners can tell
				// concurrent uploads apart.
				final ProgressUpdateCallback puCallback = new ProgressUpdateCallback() {
					@Override
					public void onProgressStar(String keyString) {
						Intent intent = new Intent();
						intent.setAction("com.ralbenor.ixtero.androidim.upload.start");
						intent.putExtra("filekey", keyString);
						UcMessageService.this.ucContext.getContext()
								.sendBroadcast(intent);
					}

					@Override
					public void onProgressUpdate(String keyString,
							double percent) {
						Intent intent = new Intent();
						intent.setAction("com.ralbenor.ixtero.androidim.upload.progressupdate");
						// The percentage is cut to an int, so 57.9 is sent as 57.
						intent.putExtra("progress", (int) percent);
						intent.putExtra("filekey", keyString);
						UcMessageService.this.ucContext.getContext()
								.sendBroadcast(intent);
					}

					public void gotResult(int resultCode, String fileKey) {
						// Only result code 0 sends the finished broadcast; a failed upload sends
						// nothing.
						if (resultCode == 0) {
							Intent intent = new Intent();
							intent.setAction("com.ralbenor.ixtero.androidim.upload.finished");
							intent.putExtra("filekey", fileKey);
							UcMessageService.this.ucContext.getContext()
									.sendBroadcast(intent);
						}
					}
				};
				final BasicCallback sendCompleteCallback = new BasicCallback() {
					public void gotResult(int resultCode, String resultText) {
						// The list view refresh is broadcast only when sending succeeds.
						if (resultCode == 0) {
							AndroidIntentWrapper mintent = new AndroidIntentWrapper(
									"com.ralbenor.ixtero.androidim.refresh.listview");
							AndroidBroadcastManager.getInstance().sendBroadcast(
									UcMessageService.this.ucContext, mintent);
						}
					}
				};
				// Both callbacks are attached before `sendMessage` so they are in place when the
				// send begins.
				message.setProgressUpdateCallback(puCallback);
				message.setSendCompleteCallback(sendCompleteCallback);
				message.setTitle(chatsession.getTitle());
				// Only multi and group conversations also get the conversation title as the group
				// name.
				if (message.getTargetType() == ConversationType.multi
						|| message.getTargetType() == ConversationType.group) {
					message.setGroupName(chatsession.getTitle());
				}

				// `isImage` changes only the summary text and whether a file refresh is broadcast;
				// it does not change the message type chosen above.
				if (isImage) {
					message.setMessage(this.ucContext
							.getString(R.string.image_message));
					IxteRoClient.sendMessage(message);
				} else {
					message.setMessage(this.ucContext
							.getString(R.string.document));
					IxteRoClient.sendMessage(message);
					AndroidIntentWrapper intent = new AndroidIntentWrapper(
							"com.ralbenor.ixtero.androidim.file.refresh");
					// A voice message puts "0" in `ismusicfile`; any other message puts "1".
					if (message.isVoice()) {
						intent.putExtra("ismusicfile", "0");
					} else {
						intent.putExtra("ismusicfile", "1");
					}
					AndroidBroadcastManager.getInstance().sendBroadcast(
							this.ucContext, intent);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
