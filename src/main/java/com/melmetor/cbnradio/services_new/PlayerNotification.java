/*
 * Builds and posts the app's system notifications for media playback (id 101) and for alarms (id
 * 104), and moves the calling service in and out of the foreground. show and update both rebuild
 * the playback notification through getNotificationBuilder, which reads the media session held in
 * static state and the static playback fields of AudioPlayerService. On Android 8 and later each
 * posting path first needs its channel, which show, showAlarmError and showAlarmNotification
 * create and the cancel methods delete. The playback and alarm notifications each use a single
 * fixed id, so every new post replaces the previous one.
 */
package com.melmetor.cbnradio.services_new;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.melmetor.cbnradio.R;
import com.melmetor.cbnradio.helpers.CBNKeys;
import com.melmetor.cbnradio.models.OnDemandSong;
import com.melmetor.cbnradio.views.home.HomeActivity;

public class PlayerNotification implements CBNKeys {
        /**
         * Shared by show, update and getNotificationBuilder: the builder reads this field instead
         * of a parameter, so the session must be stored before the notification is built.
         */
        private static MediaSessionCompat mSession;
        /**
         * Holds the most recent notification built by show, update or showAlarmError, whichever
         * ran last.
         */
        private static Notification mNotification;

        /**
         * The channel is created before the build because on Android 8 and later a notification
         * posted to a missing channel does not appear.
         */
        public static void show(Service context, MediaSessionCompat session, OnDemandSong item, Bitmap bmp, String journalism) {

            mSession = session;
            createNotificationChannel(context);
            mNotification = getNotificationBuilder(context, item,bmp,journalism).build();
            // Id 101 must match the id that update and cancelNotification use, so that a later
            // post replaces this notification and a cancel removes it.
            context.startForeground(101, mNotification);

        }

    /**
     * Uses id 104, the same id as showAlarmNotification and cancelAlarmErrorNotification, so these
     * alarm notifications replace one another.
     */
    public static void showAlarmError(Service context) {

        createNotificationChannelAlarmError(context);
        mNotification = getNotificationBuilderAlarmError(context).build();
        context.startForeground(104, mNotification);

    }

    /**
     * Tapping opens HomeActivity with the STOP_ALARM action, and swiping the notification away
     * sends DEFAULTALARMOFF to AudioPlayerService. The channel id must match the one created in
     * createNotificationChannelAlarmError.
     */
    private static NotificationCompat.Builder getNotificationBuilderAlarmError(Context context) {
            Intent alarmOffIntent = new Intent(context, AudioPlayerService.class);
            alarmOffIntent.setAction("com.fingent.lib.action.DEFAULTALARMOFF");

            Intent homeItem = new Intent(context, HomeActivity.class);
            homeItem.setAction("com.fingent.lib.action.STOP_ALARM");
            homeItem.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The SHOW_PLAYER intent in getNotificationBuilder also uses request code 0 for
            // HomeActivity, but the two intents carry different actions, so they remain separate
            // PendingIntents.
            PendingIntent playerContentIntent = PendingIntent.getActivity(context, 0, homeItem, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent dismissIntent = PendingIntent.getService(context, 0, alarmOffIntent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notificationChannelIdPlaybackChannelAlarmSuperbook");
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setSmallIcon(R.drawable.ic_notification_music);
            builder.setContentTitle("Alarm");
            builder.setContentText("Superbook Radio is being played");
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
            builder.setShowWhen(false);
            builder.setStyle(
                    new NotificationCompat.BigTextStyle());
            builder.setContentIntent(playerContentIntent);
            builder.setDeleteIntent(dismissIntent);
            return builder;
        }

        private static void createNotificationChannel(Context context) {
            // Notification channels exist only from API 26, so older versions skip this block and
            // the channel id passed to the builder is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = context.getString(R.string.notification_channel_playback_name);
                String description = context.getString(R.string.notification_channel_playback_description);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel("notificationChannelIdPlaybackChannelSuperbook", name, importance);
                mChannel.setDescription(description);
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (manager != null) {
                    // Remove the older playback channel before creating the current one
                    manager.deleteNotificationChannel("notificationChannelIdPlaybackChannel");
                    manager.createNotificationChannel(mChannel);
                }
            }
        }

    /**
     * Gives alarm notifications a channel separate from playback, so cancelAlarmErrorNotification
     * can delete it without touching playback.
     */
    private static void createNotificationChannelAlarmError(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.notification_channel_playback_name);
            String description = context.getString(R.string.notification_channel_playback_description);
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel("notificationChannelIdPlaybackChannelAlarmSuperbook", name, importance);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            manager.deleteNotificationChannel("notificationChannelIdPlaybackChannelAlarm");
            manager.createNotificationChannel(mChannel);

        }
    }

        /**
         * A null session keeps the previously stored one. The notification is posted through the
         * manager only when there is an item. When the item is null, the else branch still starts
         * the foreground with the journalism-only notification.
         */
        public static void update(Service context, OnDemandSong item, MediaSessionCompat session, Bitmap bmp, String journalism) {

            if (session != null)
                mSession = session;

            mNotification = getNotificationBuilder(context, item, bmp,journalism).build();

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && item != null)
                manager.notify(101, mNotification);
            // The paused, stopped and error states are handled alike here and in
            // getNotificationBuilder. Changing the set in one place needs the same change in the other.
            if (item != null && (AudioPlayerService.playbackStateBackUp == AudioPlayerService.STATE_PAUSED || AudioPlayerService.playbackStateBackUp == AudioPlayerService.STATE_STOPPED || AudioPlayerService.playbackStateBackUp == AudioPlayerService.STATE_ERROR)) {

                if (AudioPlayerService.VideoAdShowing) {
                    context.startForeground(101, mNotification);
                } else {
                    // With false, the notification stays visible while the service leaves the
                    // foreground, which lets the system stop it and the user swipe the
                    // notification away.
                    context.stopForeground(false);

                }

            } else {
                // Playing states, and any call with a null item, keep or return the service to the
                // foreground under id 101.
                context.startForeground(101, mNotification);
            }
        }


       /**
        * The content comes from the item when there is one, otherwise from the journalism string.
        * When there is an item, the play or pause button and the skip button depend on
        * playbackStateBackUp in AudioPlayerService.
        */
       private static NotificationCompat.Builder getNotificationBuilder(Context context, OnDemandSong item, Bitmap bmp, String journalism) {
            // Home Item Intent
        Intent homeItem = new Intent(context, HomeActivity.class);
        homeItem.setAction("com.fingent.lib.action.SHOW_PLAYER");
        homeItem.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Play & Pause Intents
        Intent pauseIntent = new Intent(context, AudioPlayerService.class);
        pauseIntent.setAction("com.fingent.lib.action.PAUSE");

        Intent skipIntent = new Intent(context, AudioPlayerService.class);
        skipIntent.setAction("com.fingent.lib.action.SKIP");


        Intent playIntent = new Intent(context, AudioPlayerService.class);
        playIntent.setAction("com.fingent.lib.action.PLAY");

        Intent dismissIntent = new Intent(context, AudioPlayerService.class);
        dismissIntent.setAction("com.fingent.lib.action.DISMISS");

        // Each service intent gets its own request code, 10 to 13. With flags 0, an existing
        // matching PendingIntent is reused unchanged.
        PendingIntent pausePendingIntent = PendingIntent.getService(context, 10, pauseIntent, 0);
        PendingIntent playPendingIntent = PendingIntent.getService(context, 11, playIntent, 0);
        PendingIntent dismissPendingIntent = PendingIntent.getService(context, 12, dismissIntent, 0);
        PendingIntent skipPendingIntent = PendingIntent.getService(context, 13, skipIntent, 0);


        Intent intentDelete = new Intent(context, NotificationDeleteReceiver.class);
        PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(context, 15, intentDelete, 0);
        PendingIntent playerContentIntent = PendingIntent.getActivity(context, 0, homeItem, PendingIntent.FLAG_UPDATE_CURRENT);

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();

        // The media session then opens the same SHOW_PLAYER screen that the notification body
        // opens.
        if (mSession != null)
            mSession.setSessionActivity(playerContentIntent);

        if(mSession!=null)
            style.setMediaSession(mSession.getSessionToken());

        style.setShowCancelButton(true);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notificationChannelIdPlaybackChannelSuperbook");
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setSmallIcon(R.drawable.ic_notification_music);
        // When no artwork bitmap is given, the launcher foreground image is used, and the
        // journalism branch below reuses that bitmap.
        if (bmp != null) {
            builder.setLargeIcon(bmp);
        } else {
            bmp = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher_foreground);
            builder.setLargeIcon(bmp);
        }

        if (item != null) {

            // Indices 0 and 1 refer to the first two actions added further down, play or pause
            // followed by skip. Both are always added when there is an item, so the indices stay
            // valid.
            style.setShowActionsInCompactView(0, 1);

            // Title rule: an empty title falls back to MSong in AudioPlayerService. With album
            // "Jingle" (the case is ignored), artist "Voice" and title "Song", the title becomes
            // "Voice". A non-empty title with a null album leaves the title unset.
            if (TextUtils.isEmpty(item.getTitle())) {
                builder.setContentTitle(AudioPlayerService.MSong);
            } else {
                if (item.getAlbum() != null) {
                    if (item.getAlbum().equalsIgnoreCase("jingle")) {
                        builder.setContentTitle(item.getArtist());

                    } else {
                        builder.setContentTitle(item.getTitle());

                    }
                }
            }

            if (TextUtils.isEmpty(item.getArtist())) {
                builder.setContentText(AudioPlayerService.MArtist);
            } else {

                builder.setContentText(item.getArtist());
            }

            // An ad replaces the title and text set above and removes the large icon. Otherwise
            // the same title and text rules are applied again, with the same result.
            if(AudioPlayerService.VideoAdShowing) {
                builder.setContentTitle("Advertisement");
                builder.setContentText("");

                builder.setLargeIcon(null);

            }else{
                if (TextUtils.isEmpty(item.getTitle())) {
                    builder.setContentTitle(AudioPlayerService.MSong);
                } else {
                    if (item.getAlbum() != null) {
                        if (item.getAlbum().equalsIgnoreCase("jingle")) {
                            builder.setContentTitle(item.getArtist());

                        } else {
                            builder.setContentTitle(item.getTitle());

                        }
                    }
                }

                if (TextUtils.isEmpty(item.getArtist())) {
                    builder.setContentText(AudioPlayerService.MArtist);
                } else {

                    builder.setContentText(item.getArtist());
                }

            }

        } else {
            // Without an item, only a non-null journalism string gives the notification a title.
            // When it is null, no title or text is set at all.
            if(journalism!=null) {
                builder.setContentTitle(journalism);
                builder.setContentText("");
                builder.setLargeIcon(bmp);

            }
        }

        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setShowWhen(false);


        builder.setStyle(style);
        builder.setContentIntent(playerContentIntent);
        // Swiping the notification away sends DISMISS to AudioPlayerService.
        builder.setDeleteIntent(dismissPendingIntent);

        // The order in which actions are added fixes their compact-view indices, so the toggle
        // must stay first and skip second.
        if (item != null) {
            // The paused, stopped and error states get a play button and a dismissible notification.
            // Any other state gets a pause button and an ongoing notification.
            if (AudioPlayerService.playbackStateBackUp == AudioPlayerService.STATE_PAUSED || AudioPlayerService.playbackStateBackUp == AudioPlayerService.STATE_STOPPED || AudioPlayerService.playbackStateBackUp == AudioPlayerService.STATE_ERROR) {
                builder.setOngoing(false);
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_play, "play", playPendingIntent));
            } else {
                builder.setOngoing(true);
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_pause, "pause", pausePendingIntent));
            }

            builder.addAction(new NotificationCompat.Action(R.drawable.ic_skip, "skip", skipPendingIntent));
        } else {
            // Without an item, only the play action is added and no compact-view indices are set.
            builder.setOngoing(false);
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_play, "play", playPendingIntent));
        }


        return builder;
    }


    /**
     * Posts a plain alarm notification under id 104 that disappears when tapped. The older alarm
     * channel is deleted on every call; the current one, which a foreground alarm may be using,
     * is only created.
     */
    public static void showAlarmNotification(Context context) {
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Superbook";
            NotificationChannel nc = new NotificationChannel("notificationChannelIdPlaybackChannelAlarmSuperbook", channelName, NotificationManager.IMPORTANCE_LOW);

            nm.deleteNotificationChannel("notificationChannelIdPlaybackChannelAlarm");
            nm.createNotificationChannel(nc);
        }

        int nId = 104;
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, "notificationChannelIdPlaybackChannelAlarmSuperbook")
                .setSmallIcon(R.drawable.ic_alarm)
                .setContentTitle("Alarm")
                .setAutoCancel(true)
                .setContentText("Superbook Radio is being played");

        // Create the PendingIntent that opens the home screen

        Intent resultIntent = new Intent(context, HomeActivity.class);
        // The stack builder wraps HomeActivity in a task back stack before the PendingIntent is
        // created from it.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mNotifyBuilder.setContentIntent(resultPendingIntent);

        // Posted with notify, not startForeground, so this does not change the foreground state of
        // any service.
        nm.notify(nId, mNotifyBuilder.build());
    }

        /**
         * Removes both notification ids and both current channels. update does not recreate the
         * playback channel, so on Android 8 and later show must run again before update can post.
         */
        public static void cancelNotification(Context context) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null){
                manager.cancel(101);
                manager.cancel(104);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.deleteNotificationChannel("notificationChannelIdPlaybackChannelSuperbook");
                manager.deleteNotificationChannel("notificationChannelIdPlaybackChannelAlarmSuperbook");
            }

        }

    /**
     * Only the alarm notification and its channel are removed, and playback notification 101 is
     * left in place.
     */
    public static void cancelAlarmErrorNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(104);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(manager!=null)
            manager.deleteNotificationChannel("notificationChannelIdPlaybackChannelAlarmSuperbook");
        }

    }
}
