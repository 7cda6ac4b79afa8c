/*
 * Turns each incoming GCM message into a system notification. onMessageReceived reads message,
 * title, fileName, type and link from the data bundle and passes them to sendNotification. For
 * most types, sendNotification at once posts a big-text notification that opens MainActivity. For
 * type "1" it starts DownloadImageTask, which fetches the image at fileName on a background thread
 * and then posts a big-picture notification whose tap opens the notification activity with the
 * link. Both paths pick a large icon by screen density and post under a random id from 65 to 80.
 */
package com.ixvotro.ixvotro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.InputStream;
import java.util.Random;

public class GCMPushReceiverService extends GcmListenerService {

    //This method will be called on every new message received
   @Override
    public void onMessageReceived(String from, Bundle data) {
        //Getting the message from the bundle
        String message = data.getString("message");
        // Bundle.getString returns null for any key the sender left out, and none of these five
        // values is checked before it is passed on.
        String title = data.getString("title");
        String filename = data.getString("fileName");
        String type = data.getString("type");
        String link = data.getString("link");



        //Displaying a notiffication with the message
        sendNotification(message, title, filename,type,link);
    }

    //This method is generating a notification and displaying the notification
    private void sendNotification(String message, String title,String filename,String type, String link) {


        // Type "1" means the notification carries a picture at the URL in filename; any other
        // value, or none, posts a text notification at once.
        if("1".equals(type))
        {
            Log.w("Per", "Prefect Step 1");
            Log.w("Files", filename);

            // The title, message and link travel inside the task, because the picture notification
            // is only built after the download ends, not in this call.
            new DownloadImageTask(GCMPushReceiverService.this, title, message, filename, link).execute();

        }else {
            // Tapping a text notification brings up MainActivity, which gets no extras from this
            // intent.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 1; the picture notifications' PendingIntents open another activity, so
            // they stay distinct from this one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1 /* Request code */, intent,
                    0);

            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Only exact matches to the five named density constants pick a large icon. A 420 dpi
            // screen, for example, matches no case, so its notification has no large icon.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_HIGH:{
                    Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.hdpi);
                    notificationBuilder.setLargeIcon(bmp2);
                    break;
                }
                case DisplayMetrics.DENSITY_MEDIUM :
                {
                    Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.mdpi);
                    notificationBuilder.setLargeIcon(bmp1);
                    break;
                }
                case DisplayMetrics.DENSITY_XHIGH: {
                    Bitmap bmp3 = BitmapFactory.decodeResource(getResources(), R.drawable.xhdpi);
                    notificationBuilder.setLargeIcon(bmp3);
                    break;
                }
                case DisplayMetrics.DENSITY_XXHIGH:{
                    Bitmap bmp4 = BitmapFactory.decodeResource(getResources(), R.drawable.xxhdpi);
                    notificationBuilder.setLargeIcon(bmp4);
                    break;
                }
                case DisplayMetrics.DENSITY_XXXHIGH:{
                    Bitmap bmp5 = BitmapFactory.decodeResource(getResources(), R.drawable.xxxhdpi);
                    notificationBuilder.setLargeIcon(bmp5);
                    break;
                }
            }
            // The small icon here is the xxxhdpi drawable, while the picture path uses the
            // launcher mipmap.
            notificationBuilder.setSmallIcon(R.drawable.xxxhdpi);
            notificationBuilder.setTicker("1 New Notification");
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(message);
            notificationBuilder.setStyle(bigTextStyle);
            // Sound, vibration and lights all follow the user's default notification settings.
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            notificationBuilder.setAutoCancel(true);

            notificationBuilder.setContentIntent(pendingIntent);
            Notification  notification = notificationBuilder.build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);
            int min=65;
            // nextInt(16) gives 0 to 15, so ids run from 65 to 80; a draw of 3 gives id 68.
            // Posting with an id that is already showing replaces that notification instead of
            // adding a new one.
            int notificationId = new Random().nextInt(16) + min;
            notificationManager.notify(notificationId, notification);
        }




    }

    /**
     * Downloads the picture off the main thread, then builds and posts the picture notification in
     * onPostExecute, which AsyncTask runs on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String title;
        private String message;
        private String imageURL;
        private String link;

        /**
         * The task is started with execute() and no arguments, so these fields are its only input.
         * mContext is the service that creates the task, and it is used for the intent, the
         * resources and the notification manager.
         */
        public DownloadImageTask( Context context, String title,String message,String imageURL,String link ) {
           mContext = context;
            this.title = title;
            this.message = message;
            this.imageURL = imageURL;
            this.link = link;
        }

        /**
         * The urls varargs is not read; the address comes from the imageURL field.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap picture = null;
            try {
                // The whole image is read and decoded in this background step before the stream is
                // closed.
                InputStream in = new java.net.URL(imageURL).openStream();
                picture = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // If opening or decoding fails, picture stays null, and that null is the result
            // onPostExecute receives.
            return picture;
        }


        /**
         * Builds the picture notification from the fields and the downloaded bitmap, then posts it
         * through mContext's notification manager.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            Log.w("Per","Prefect Step 2");

            Intent intent = new Intent(mContext , notification.class);
            // The activity opened on tap gets the sender's link under the "link" key.
            intent.putExtra("link", link);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once. A random request code gives
            // each picture notification its own PendingIntent, so each opens its own link.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext , new Random().nextInt() /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext );
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Uses the same density-to-drawable mapping as the text path, so unmatched densities
            // again get no large icon.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_HIGH:{
                    Bitmap bmp2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hdpi);
                    notificationBuilder.setLargeIcon(bmp2);
                    break;
                }
                case DisplayMetrics.DENSITY_MEDIUM :
                {
                    Bitmap bmp1 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mdpi);
                    notificationBuilder.setLargeIcon(bmp1);
                    break;
                }
                case DisplayMetrics.DENSITY_XHIGH: {
                    Bitmap bmp3 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.xhdpi);
                    notificationBuilder.setLargeIcon(bmp3);
                    break;
                }
                case DisplayMetrics.DENSITY_XXHIGH:{
                    Bitmap bmp4 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.xxhdpi);
                    notificationBuilder.setLargeIcon(bmp4);
                    break;
                }
                case DisplayMetrics.DENSITY_XXXHIGH:{
                    Bitmap bmp5 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.xxxhdpi);
                    notificationBuilder.setLargeIcon(bmp5);
                    break;
                }
            }
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setTicker("1 New Notification");
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            // In the expanded view, the message rather than the title is shown as the heading
            // above the picture.
            bigPictureStyle.setBigContentTitle(message);
            bigPictureStyle.bigPicture(result);
            // Only the picture style is set on the builder, so it alone decides the expanded
            // layout.
            notificationBuilder.setStyle(bigPictureStyle);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(message);
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
            Notification  notification = notificationBuilder.build();

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(
                    NOTIFICATION_SERVICE);
            int min=65;
            // The id range is the same 65 to 80 as in the text path, so a picture notification can
            // replace a text notification that drew the same id, and the reverse.
            int notificationId = new Random().nextInt(16) + min;
            notificationManager.notify(notificationId, notification);
        }
    }

}
