/*
 * Turns incoming HMS push data messages into notifications. When push is enabled and the payload
 * has data, the string map is copied into a JSONObject, its fields are read into a
 * NotificationItem, and a NotificationRunnable is started on a new thread with that item. Any
 * failure while parsing is passed to ErrorLogger. Token refreshes are only passed to the
 * superclass.
 */
package com.garmera.creative.service;

import android.widget.Toast;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import config.AppConfig;

import app.core.ErrorLogger;

import app.notification3.NotificationItem;

import org.json.JSONObject;

import app.notification2.NotificationRunnable;

public class HuaweiMessageService extends HmsMessageService
    {
        @Override
        public void onMessageReceived(RemoteMessage message)
            {
                super.onMessageReceived(message);
                try
                    {
                        // The null check comes before isEmpty, so a message without data is
                        // skipped rather than throwing.
                        if (AppConfig.pushEnabled && message.getData() != null && !message.getData().isEmpty())
                            {
                                // Values in the data map are strings, so getLong and getInt
                                // convert numeric text such as "42" to 42. A missing or
                                // non-numeric required key throws, skipping the whole notification
                                // through the outer catch.
                                JSONObject data = new JSONObject(message.getData());
                                NotificationItem pushmessage = new NotificationItem();
                                pushmessage.setId(data.getLong("id"));
                                pushmessage.setType(data.getInt("type"));
                                pushmessage.setDatetime(data.getString("datetime"));
                                pushmessage.setMessage(data.getString("message"));
                                pushmessage.setExtra(data.getString("extra"));
                                pushmessage.setStatus(data.getInt("status"));
                                pushmessage.setIdSenderUser(data.getString("senderiduser"));
                                pushmessage.setDisplayNameSenderUser(data.getString("senderdisplaynameuser"));
                                pushmessage.setPhotoSenderUser(data.getString("senderphotouser"));
                                pushmessage.setIdRecipientUser(data.getString("recipientiduser"));
                                // the cancel id is optional in the payload
                                try
                                    {
                                        // A missing or non-numeric cancelid only leaves the cancel
                                        // id unset, and the notification is still built.
                                        pushmessage.setIdCancel(data.getLong("cancelid"));
                                    }
                                catch (Exception e) {}
                                // The notification work runs on its own thread, so this callback
                                // does not wait for it.
                                NotificationRunnable task = new NotificationRunnable(getBaseContext(), pushmessage);
                                new Thread(task).start();
                            }
                    }
                catch (Exception e) { new ErrorLogger().handleError(getBaseContext(), "HuaweiMessageService", "onMessageReceived", e.getMessage(), Toast.LENGTH_SHORT, false, 3); }
            }

        @Override
        public void onNewToken(String s)
            {
                // The new token is not stored or sent anywhere by this method.
                super.onNewToken(s);
            }
    }
