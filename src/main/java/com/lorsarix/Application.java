/*
 * Acts as the process-wide application object: onCreate sets up crash reporting, preferences, the
 * SMS database, the push and session managers, the Tapjoy connection, the block list, the media
 * directories and the SMS notification channel. Push payloads arrive in onMessageReceived, which
 * stores a verification code, starts a call request, or filters an incoming SMS/MMS and hands it
 * to registered MessageListeners through dispatchMessage. A message that no listener consumes is
 * written to the database and announced by showSmsNotification. For MMS, the first usable
 * attachment is fetched on a MediaDownloadThread; its response comes back to onRequestComplete,
 * which saves the file and dispatches an "update_ui" message that waits in a queue until a
 * listener registers.
 */
package com.lorsarix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import androidx.core.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;

import com.crashlytics.android.Crashlytics;
import com.lorsarix.callback.RequestListener;
import com.lorsarix.request.CallRequest;
import com.lorsarix.request.Response;
import com.lorsarix.sms.MessageListener;
import com.lorsarix.sms.SMSConversationActivity;
import com.lorsarix.sms.SmsDatabase;
import com.lorsarix.task.RequestTask;
import com.lorsarix.ui.SwipeTabsActivity;
import com.lorsarix.utilities.BlockList;
import com.lorsarix.utilities.BuildVariant;
import com.lorsarix.utilities.DefaultBlockList;
import com.lorsarix.utilities.PermissionUtils;
import com.lorsarix.utilities.contacts.Contact;
import com.lorsarix.utilities.contacts.ContactUtils;
import com.lorsarix.utilities.push.PushManager;
import com.lorsarix.utilities.push.PushMessageListener;
import com.lorsarix.utilities.session.SessionManager;
import com.selbevio.grooveip.resources.Drawables;
import com.selbevio.grooveip.resources.Strings;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each interface is a callback entry point. RequestListener receives media download responses,
 * PushMessageListener receives push payloads, and TJConnectListener receives the Tapjoy connect
 * result, which both handlers at the end ignore.
 */
public class Application extends MultiDexApplication implements RequestListener, PushMessageListener, TJConnectListener {

	/**
	 * Set in onCreate, so getInstance returns null until the framework has created the
	 * application.
	 */
	private static Application instance;

	private SQLiteDatabase database;
	private SmsDatabase dbHelper;
	/**
	 * Listeners are tried in registration order, and both this list and pendingMessages are read
	 * and changed only while holding lock.
	 */
	private List<MessageListener> listeners;
	/**
	 * Holds only messages of type "update_ui" that arrived while no listener consumed them;
	 * addListener drains it.
	 */
	private List<Message> pendingMessages;
	private Object lock = new Object();

	private String sessionToken = null;

	protected AppConfig appConfig = null;
	/**
	 * Package-private so that MediaDownloadThread can read the stored "Id" and "Token" values from
	 * it.
	 */
	SharedPreferences preferences = null;

	private PushManager pushManager = null;
	private SessionManager sessionManager = SessionManager.getInstance();


	/**
	 * Checked against the sender of every incoming SMS/MMS before anything is stored or shown.
	 */
	private BlockList blockList = null;


	@Override
	public void onCreate() {

		super.onCreate();

		// Runs first in onCreate so that failures in the rest of the setup can be reported.
		Fabric.with(this, new Crashlytics());

		// Assigned before the push and session managers are initialised, so anything they reach
		// through getInstance() gets this object rather than null.
		instance = this;

		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The list and the queue are created before the push listener is registered, so a payload
		// delivered right away already has somewhere to go.
		this.listeners = new ArrayList<MessageListener>();
		this.pendingMessages = new ArrayList<Message>();

		this.dbHelper = new SmsDatabase(this.getApplicationContext());
		// Opens one writable handle for the process; getDatabase reopens it if it has since been
		// closed.
		this.database = this.dbHelper.getWritableDatabase();

		this.appConfig = AppConfig.getInstance();

		this.pushManager = PushManager.getInstance(this);
		// The listener is set statically, so every push payload ends up in onMessageReceived.
		PushManager.setListener(this);
		this.sessionManager.init(this);

		final boolean readPhoneState = PermissionUtils.canReadPhoneState(this);

		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		// The flag is the negation of the permission. Without READ_PHONE_STATE, the advertising-ID
		// check is disabled.
		connectFlags.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", !readPhoneState);

		// The alternate build always passes the flags map. The default build passes null when the
		// permission is granted, and the map with the check disabled otherwise.
		if (BuildVariant.isAlternate) {
			Tapjoy.connect(getApplicationContext(), "YOUR_TAPJOY_SDK_KEY_ALTERNATE", connectFlags, this);

		} else {
			Tapjoy.connect(getApplicationContext(), "YOUR_TAPJOY_SDK_KEY", readPhoneState ? null : connectFlags, this);
		}

		this.blockList = new DefaultBlockList(this);

		// Create the directories that might be used by the app.

		Context mContext = getApplicationContext();
		File externalFilesDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// onRequestComplete writes downloads into the receive directory, so that directory must
		// exist first. mkdirs does nothing when the directories are already there.
		File file = new File(externalFilesDir, "grooveip/media/sendMMS");
		File file2 = new File(externalFilesDir, "grooveip/media/receiveMMS");
		file.mkdirs();
		file2.mkdirs();

			// Create notification channel.

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) {

					// This channel ID must match the one set in showSmsNotification; otherwise, on
					// Android O and later, the notification is posted to a channel that does not
					// exist.
					NotificationChannel notificationChannel = new NotificationChannel(
							"NOTIFICATION_CHANNEL_ID_SMS_COUNT",
							"SMS Count",
							NotificationManager.IMPORTANCE_DEFAULT);

					notificationManager.createNotificationChannel(notificationChannel);
				}
			}
	}


	public static Application getInstance() {
		return instance;
	}

	/**
	 * Ignores a listener that is already registered. On a new registration it drains the pending
	 * queue in arrival order: the loop runs once per message queued at the start and each pass
	 * dispatches the head and then removes it. For example, two queued updates lead to two
	 * dispatches. The nested dispatchMessage takes the same lock, which is allowed because Java
	 * monitors are reentrant.
	 */
	public final void addListener(MessageListener listener) {

		synchronized (this.lock) {

			if (!this.listeners.contains(listener)) {
				this.listeners.add(listener);

				if (this.pendingMessages.size() > 0) {
					for (int i = this.pendingMessages.size(); i > 0; i--) {
						this.dispatchMessage(this.pendingMessages.get(0));
						this.pendingMessages.remove(0);
					}
				}
			}
		}
	}


	public final void removeListener(MessageListener listener) {

		synchronized (this.lock) {

			this.listeners.remove(listener);
		}
	}


	/**
	 * Offers the message to each listener in turn and stops at the first whose handleMessage
	 * returns true, so later listeners never see it. Returns whether any listener consumed it.
	 * Unconsumed "update_ui" messages are queued; other types, such as SMS messages, just return
	 * false so that the caller stores them.
	 */
	private boolean dispatchMessage(Message message) {

		boolean isConsumed = false;

		synchronized (this.lock) {

			// With no listeners at all, nothing can consume the message, so it returns false
			// immediately after the queueing check.
			if (this.listeners.size() == 0) {
                Bundle bundle = message.getData();

				// The type is matched case-insensitively, so "UPDATE_UI" is queued too.
				if (bundle != null && bundle.getString("MESSAGE_TYPE") != null && bundle.getString("MESSAGE_TYPE").equalsIgnoreCase("update_ui")) {
	                // Prevents the same message from being queued twice.
	                if (!this.pendingMessages.contains(message)) {
		                this.pendingMessages.add(message);
	                }
                }

				return isConsumed;
            }

			for (MessageListener listener : this.listeners) {

				if (listener.handleMessage(message)) {

					isConsumed = true;
					break;
				}
			}

			if (!isConsumed) {

				// If there are no registered listeners that consumed the message, and the message type is "update_ui" then queue the message
				// so that it is delivered later when a listener is active. No other message type is currently queued.

				Bundle bundle = message.getData();

				if (bundle.getString("MESSAGE_TYPE") != null && bundle.getString("MESSAGE_TYPE").equalsIgnoreCase("update_ui")) {

					if (!this.pendingMessages.contains(message)) {
						this.pendingMessages.add(message);
					}
				}
			}

			return isConsumed;
		}
	}


	public final String getSessionToken() {
		return this.sessionToken;
	}


	/**
	 * Reopens through the helper when the cached handle was closed, so callers always receive an
	 * open database.
	 */
	public final SQLiteDatabase getDatabase() {
		if (!this.database.isOpen()) {
			this.database = this.dbHelper.getWritableDatabase();
		}
		return this.database;
	}


	@Override
	public final void onMessageReceived(String jsonPayload) {

		try {
			JSONObject json = new JSONObject(jsonPayload);
			JSONArray media = null;

			int messageType = json.optInt("messageType", -1);

			switch (messageType) {
				case 0: {
					// Verification code.

					SharedPreferences.Editor prefsEditor = preferences.edit();
					// getInt throws when the field is missing, so nothing is saved in that case.
					// commit writes the value synchronously before the method returns.
					Integer verificationCode = json.getInt("verificationCode");
					prefsEditor.putInt("manualVerificationCode", verificationCode);
					prefsEditor.commit();
					break;
				}
                case 2: {
	                String callId = json.getString("callId");
	                // Uses the stored account Id and Token, which default to 0 and "" when they
	                // have never been saved.
	                CallRequest request = new CallRequest(
			                this.preferences.getInt("Id", 0),
			                this.preferences.getString("Token", ""),
			                callId);

	                // No listener is passed, so no response to this call request reaches
	                // onRequestComplete.
	                RequestTask task = new RequestTask(this, null);
	                task.execute(request);

	                break;
                }
				default: {
					// If we have reached this point, then the message is an SMS or MMS.

					String messageId = json.getString("messageId");

					String from = json.getString("from");
					String toNumber = json.getString("to");

					String sentTime = json.getString("time");
					String messageText = json.getString("text");
					String eventType = json.getString("eventType");

                    // Look for any media attachments if this is an MMS.

                    if (eventType.equals("mms")) {

	                    // Media is read only for "mms" events that carry a "media" key; otherwise
	                    // it stays null and no download starts.
	                    if (json.has("media")) {
                            media = json.getJSONArray("media");
	                    }
                    }

					// Process the message.

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date date = dateFormat.parse(sentTime);
					long timestamp = date.getTime();

                    // See if the sender is in the block list.

                    if (this.blockList.isBlocked(from)) {
                        return;
                    }

					if (this.preferences.getBoolean(getString(Strings.smsDisabledKey), false)) {
						return;
					}

					// Ignore messages that were not sent to this subscriber's number.
					String myPhoneNumber = null;

					try {
						myPhoneNumber = preferences.getString("ringto_number", "");

						// Keeps the message only when compare treats the stored subscriber number
						// and the "to" number as the same number. Any exception here also drops
						// the message.
						if (!PhoneNumberUtils.compare(myPhoneNumber, toNumber)) {
							return;
						}

					} catch (Exception ex) {
						return;
					}

                    String accountName = this.preferences.getString("server_email_address", "");
                    String subscriberNumber = this.preferences.getString("ringto_number", "");

					String attachmentFileName;

					if (eventType.equals("sms")) {
						if (messageText == null) {
							return;
						}

					} else if (eventType.equals("mms")) {
                        if (messageText == null) {
                        	messageText = "";
                        }
                    }

					// Removes duplicates by messageId and account, so a repeated push for the same
					// message is ignored.
					if (SmsDatabase.isNewMessage(this, messageId, accountName)) {

						Message message = new Message();
						Bundle bundle = new Bundle();
						// These bundle keys are what listeners read. MESSAGE_TYPE "SMS_MESSAGE" is
						// never queued by dispatchMessage.
						bundle.putString("MESSAGE_TYPE", "SMS_MESSAGE");
						bundle.putString("CONTACT_NUMBER", from);
						bundle.putString("SMS_MESSAGE", messageText);
						bundle.putLong("SMS_TIMESTAMP", timestamp);
						bundle.putString("MESSAGE_ID", messageId);

						if (eventType.equals("mms") && media != null) {
							// The file name is known as soon as the download starts, so it is
							// stored with the message even though the file appears on disk only
							// later, when onRequestComplete writes it.
							attachmentFileName = this.startMediaDownload(media);
						} else {
							attachmentFileName = null;
						}
						bundle.putString("MMS_FILE_NAME", attachmentFileName);
						message.setData(bundle);

						// When a listener consumes the message, this method neither inserts it nor
						// shows a notification.
						if (!this.dispatchMessage(message)) {

							// The message was not consumed by any listener, so store it and display a notification.

							SmsDatabase.insertMessage(this.getApplicationContext(),
									from,
									messageText,
									timestamp,
									"MESSAGE_DIRECTION_RECEIVE",
									false,
									true,
									messageId,
									false,
									accountName,
									subscriberNumber,
									attachmentFileName);

							// Shown after the insert because the notification is built from the
							// unread rows in the database.
							this.showSmsNotification(this.getApplicationContext());
						}
					}

					break;
				}
			}

		} catch (Exception ignored) {
		}
	}


	/**
	 * Walks the URLs and takes each file name from the last "/"-separated segment; for example,
	 * ".../a/b/photo.jpg" gives "photo.jpg". Names ending in .txt or .smil are skipped. A download
	 * thread starts for the first other name, and that name is returned. Returns null when no
	 * entry qualifies; an entry whose read throws is skipped.
	 */
	private String startMediaDownload(JSONArray media) {

		if (media != null) {

			int mediaCount = media.length();

			for (int i = 0; i < mediaCount; i++) {

				try {

					String url = media.getString(i);
					String[] urlParts = url.split("/");
					String fileName = urlParts[(urlParts.length - 1)];

					if (fileName.endsWith(".txt") || fileName.endsWith(".smil")) {
					} else {

						// Currently only the first non-SMIL attachment is downloaded.

                        try {
                            MediaDownloadThread downloadThread = new MediaDownloadThread(this, fileName);
                            downloadThread.start();

                        } catch (Exception ignored) {
                        }

                        return fileName;
					}

				} catch (Exception ex) {
				}
			}
		}

		return null;
	}


	@Override
	public final void onRequestComplete(Response response) {

		if (response != null) {

			if (response.getStatusCode() == 200) {
				try {

					String fileName = (String)response.getTag();
					byte[] mediaBytes = response.getBody();

					File externalFilesDir = this.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
					File file = new File(externalFilesDir, "grooveip/media/receiveMMS/" + fileName);
					// try-with-resources closes the stream before the update is dispatched, so the
					// file is written out by then.
					try (FileOutputStream writer = new FileOutputStream(file)) {
						writer.write(mediaBytes);
					}

					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("MESSAGE_TYPE", "update_ui");
					message.setData(bundle);
					this.dispatchMessage(message);

				} catch (Exception ex) {
				}
			}
		}
	}


	/**
	 * Builds one notification from the unread rows for the account. In grouped mode it summarises
	 * every sender; otherwise it targets the first unread row's contact. When the cursor is null
	 * or empty, intentNew stays null and nothing is posted.
	 */
	private void showSmsNotification(Context context) {

		PendingIntent pendingIntent = null;
		SharedPreferences prefs = this.preferences;
		String accountName = prefs.getString("server_email_address", "");
		Intent intentNew = null;
		String contactNumber = "";
		String messageText = "";
		String contactName = "";

		boolean hasProfilePic = false;
		boolean showActualMessage = false;
		boolean groupMessages = SmsDatabase.isGroupNotification(context, accountName);
		Cursor c = SmsDatabase.getUnreadMessages(context, accountName);

		if (c == null || !c.moveToFirst()) {

		} else {

			if (groupMessages) {

				// A set removes repeated senders, while the count still comes from the rows. For
				// example, three unread messages from two contacts give "3 new messages" and two
				// names, in the order the HashSet returns them.
				Set<String> smsNotificationArray = new HashSet<String>();
				intentNew = new Intent(context, SwipeTabsActivity.class);
				intentNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentNew.putExtra("SMS_NOTIFICATION", "TRUE");
				// In grouped mode contactNumber holds the title text rather than a number.
				contactNumber = c.getCount() + " new messages";

				for (; !c.isAfterLast(); c.moveToNext()) {

					String contactId = c.getString(c.getColumnIndex("contact_number"));
					contactName = ContactUtils.getContactName(context, contactId);

					// Falls back to the raw number when the contact has no name.
					if (contactName == null || contactName.equalsIgnoreCase("")) {
						smsNotificationArray.add(contactId);
					} else {
						smsNotificationArray.add(contactName);
					}
				}

				for (Iterator<String> iteraSet = smsNotificationArray.iterator(); iteraSet.hasNext(); ) {
                    String contactIdNew = iteraSet.next();

					if (messageText.equalsIgnoreCase("")) {
						messageText = contactIdNew;

					} else {
						messageText = messageText + ", " + contactIdNew;
					}
				}

			} else {

				intentNew = new Intent(context, SMSConversationActivity.class);
				contactNumber = c.getString(c.getColumnIndex("contact_number"));
				contactName = ContactUtils.getContactName(context, contactNumber);
				intentNew.putExtra("CONTACT_NUMBER", contactNumber);
				intentNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// A single unread row shows the actual text and turns on the "name: text" ticker.
				// More rows show only the count.
				if (c.getCount() <= 1) {
					messageText = c.getString(c.getColumnIndex("sms_message_string"));
					showActualMessage = true;

				} else {
					messageText = c.getCount() + " new messages";
				}
			}
		}

		// Everything needed has already been read, so the cursor is closed before the notification
		// is built.
		if (c != null) {
			c.close();
		}

		if (intentNew != null) {

			// FLAG_CANCEL_CURRENT replaces the earlier PendingIntent with request code 1000, so
			// the new intent's extras take effect.
			pendingIntent = PendingIntent.getActivity(context, 1000, intentNew, PendingIntent.FLAG_CANCEL_CURRENT);
			NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Resources res = context.getResources();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setChannelId("NOTIFICATION_CHANNEL_ID_SMS_COUNT");
			mBuilder.setContentIntent(pendingIntent);
			mBuilder.setSmallIcon(Drawables.smallIcon);

			if (!groupMessages) {

				if (contactNumber != null) {
					// The contact photo is tried only in single-contact mode. A non-numeric id, a
					// missing photo or any exception leaves hasProfilePic false, and the default
					// icon is used below.
					Contact cProfileDetail = ContactUtils.getContact(context, contactNumber, contactName);

					if (cProfileDetail != null && cProfileDetail.getId() != null) {
                        Bitmap largeIcon = null;

						try {
							Long photoId = Long.parseLong(cProfileDetail.getId());
							largeIcon = ContactUtils.getContactPhoto(photoId, context);

							if (largeIcon != null) {

                                try {
                                    mBuilder.setLargeIcon(largeIcon);
                                    hasProfilePic = true;
                                } catch (Exception ignored) {
                                    hasProfilePic = false;
                                }

							} else {
                                hasProfilePic = false;
                            }

						} catch (Exception ignored) {
							hasProfilePic = false;
                        }

					} else {
                        hasProfilePic = false;
                    }
				}
            }

			if (!hasProfilePic) {
				mBuilder.setLargeIcon(BitmapFactory.decodeResource(res, Drawables.defaultLargeIcon));
            }

			if (showActualMessage) {
				if (contactName != null && !contactName.equalsIgnoreCase("")) {
					mBuilder.setTicker(contactName + ": " + messageText);
				} else {
					mBuilder.setTicker(contactNumber + ": " + messageText);
				}
			} else {
				mBuilder.setTicker(messageText);
			}

			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setAutoCancel(true);

			// The title is the count text in grouped mode, the contact name when known, and the
			// number otherwise.
			if (groupMessages || contactName == null || contactName.equalsIgnoreCase("")) {
				mBuilder.setContentTitle(contactNumber);
			} else {
				mBuilder.setContentTitle(contactName);
			}

			mBuilder.setContentText(messageText);
			mBuilder.setLights(Color.GREEN, 1000, 3000);

			// Uses the ringtone chosen in settings, or the system default notification sound when
			// none is saved.
			mBuilder.setSound(Uri.parse(prefs.getString(getString(Strings.notificationRingtoneKey), Settings.System.DEFAULT_NOTIFICATION_URI.toString())));

            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            // The fixed ID 1001 makes each call replace the previous SMS notification instead of
            // adding another.
            mNotifyManager.notify(1001, mBuilder.build());
		}
	}

	/**
	 * The Tapjoy connect result is not acted on.
	 */
	@Override
	public void onConnectSuccess() {

	}


	@Override
	public void onConnectFailure() {

	}

}
