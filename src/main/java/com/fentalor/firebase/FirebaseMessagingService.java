/*
 * Handles incoming Firebase data messages when the SETTING_MESSAGE preference allows it. The
 * URL-encoded JSON under the message key is decoded into a TitledText, stored through
 * MediaRepository, and shown as a notification that opens PlayerMainActivity. Messages without
 * that key, or that fail decoding or parsing, produce no notification.
 */
package com.fentalor.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.model.TitledText;
import app.store.MediaRepository;

import com.fentalor.activity.PlayerMainActivity;
import com.fentalor.lib.PreferenceUtil;
import com.fentalor.mangotplayer.R;
import com.google.common.reflect.TypeToken;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.net.URLDecoder;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A missing preference counts as enabled, so messages show until the user turns the
        // setting off.
        boolean isMessageOn = PreferenceUtil.getBooleanPref( getBaseContext(), "SETTING_MESSAGE", true);
        if( !isMessageOn) {
            return;
        }
        // Only the data payload is read, and a message whose data lacks the message key is
        // ignored.
        String textMessage = remoteMessage.getData().get("message");
        if(textMessage != null) {

            try {
                // The payload is a URL-encoded JSON object with a title and a text
                String urlDecodedStr = URLDecoder.decode(textMessage, "UTF-8");
                // A parse failure throws into the catch below, and a null result is skipped
                // without storing or notifying.
                TitledText titledText = new Gson().fromJson(urlDecodedStr, new TypeToken<TitledText>() {}.getType());
                if(titledText != null) {
                    String title = titledText.title;
                    String text = titledText.text;

                    // The message is stored before the notification is built, so it stays saved
                    // even if posting fails afterwards.
                    MediaRepository mediaRepository = new MediaRepository( getPackageName());
                    mediaRepository.insertMessage( title, text);

                    Intent intent = new Intent(this, PlayerMainActivity.class);
                    // With SINGLE_TOP, an activity already on top receives this intent through
                    // onNewIntent instead of a new instance being created.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra( "NOTIFICATION_TYPE", 2);
                    // FLAG_UPDATE_CURRENT with a fixed request code reuses one pending intent and
                    // replaces its extras each time.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 708505, intent, PendingIntent.FLAG_UPDATE_CURRENT);


                    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


                    NotificationCompat.Builder notificationBuilder =new NotificationCompat.Builder(this, "com.fentalor.mongotmusic.message.channel");
                    // The vibrate pattern waits 173 ms, vibrates 500 ms, then pauses 2000 ms; the
                    // builder's channel ID must match the channel created below.
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                            .setContentTitle(titledText.title)
                            .setContentText(titledText.text)
                            .setAutoCancel(true)
                            .setSound(sound)
                            .setVibrate(new long[]{173, 500, 2000})
                            .setContentIntent(pendingIntent);

                    NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // From Android O a notification without a channel of the app is not posted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.createNotificationChannel(new NotificationChannel("com.fentalor.mongotmusic.message.channel", "Message", NotificationManager.IMPORTANCE_DEFAULT));
                    }
                    // The fixed ID 0 makes each new message replace the previous notification
                    // rather than add another.
                    notificationManager.notify( 0, notificationBuilder.build());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
