/*
 * Builds and posts the app's audio-player notification and wires its buttons to broadcasts.
 * customNotification and customNotificationOreo each fill a RemoteViews row from the book name and
 * the page stored in the "Prefs" shared preferences. Each then stores anonymous callbacks in
 * static fields of activities, receivers and an adapter. Those callbacks share that call's
 * builder, view and manager, so later calls either re-render the play/pause icon from the
 * "isPlaying" preference and re-post, or cancel the notification. Button intents are attached by
 * setListeners or setListenersOreo before the first notify; openActivityNotification is a separate
 * plain notification.
 */
package app.meltatix.madras.hozebook.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.MainMenu;
import app.meltatix.madras.hozebook.activitys.Splash;
import app.meltatix.madras.hozebook.interfaces.closeMediaListener;
import app.meltatix.madras.hozebook.interfaces.playPauseListener;
import app.meltatix.madras.hozebook.receivers.NotificationBroadcast;
import app.meltatix.madras.hozebook.receivers.NotificationDismissedReceiver;
import app.meltatix.madras.hozebook.receivers.NotificationOreoBroadcast;
import app.meltatix.madras.rederbook.activitys.ReadBookActivity;
import app.meltatix.madras.rederbook.adapter.RecyclerView_Adapter_Sound;

public class NotificationGenerator
{
    /**
     * Both ids are 9, so posting either notification replaces whatever is shown under the other,
     * and every close callback's cancel removes whichever one is current.
     */
    private static final int NOTIFICATION_ID_OPEN_ACTIVITY    = 9, NOTIFICATION_ID_CUSTOM_BIG = 9;
    /**
     * Channel id used only by customNotificationOreo on API 26 and above.
     */
    public static final String  NOTIFICATION_CHANNEL_ID       = "10001";
    /**
     * Button actions; the action is the only field that differs between the four button intents,
     * so it is what tells the broadcasts apart.
     */
    public static final String  NOTIFY_PLAY      = "app.meltatix.madras.tools.play" ,
        NOTIFY_BACKWARD                          = "app.meltatix.madras.tools.backward" ,
        NOTIFY_FORWARD                           = "app.meltatix.madras.tools.forward" ,
        NOTIFY_CLOSE                             = "app.meltatix.madras.tools.close";


    /**
     * Posts a plain notification that launches MainMenu when tapped and then disappears because
     * auto-cancel is set.
     */
    public static void openActivityNotification(Context context)
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder ( context );
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService ( Context.NOTIFICATION_SERVICE );

        Intent notificationIntent = new Intent ( context , MainMenu.class );
        // NEW_TASK allows launching from a non-activity context, and together with CLEAR_TASK any
        // existing task is cleared so MainMenu becomes its root.
        notificationIntent.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        PendingIntent intent = PendingIntent.getActivity ( context , 0 , notificationIntent , PendingIntent.FLAG_UPDATE_CURRENT );
        mBuilder.setContentIntent ( intent );

        mBuilder.setSmallIcon ( R.mipmap.ic_launcher );
        mBuilder.setAutoCancel ( true );
        mBuilder.setContentTitle ( "Notification Demo" );
        mBuilder.setContentText ( "Click please" );
        mNotificationManager.notify ( NOTIFICATION_ID_OPEN_ACTIVITY , mBuilder.build () );
    }

    /**
     * Builds the player notification without a channel, using setListeners for the buttons and
     * createOnDismissedIntent for swipe-away. Each call overwrites every static callback below, so
     * only the latest call's builder and view are updated afterwards.
     */
    public static void customNotification(Context context, String bookName, int pageIndex)
    {
        final SharedPreferences      shared = context.getSharedPreferences ( "Prefs" , Context.MODE_PRIVATE );
        final RemoteViews            expandedView = new RemoteViews ( context.getPackageName () , R.layout.notification_music_player_row );
        final NotificationCompat.Builder nc = new NotificationCompat.Builder ( context );
        final NotificationManager        nm = (NotificationManager) context.getSystemService ( Context.NOTIFICATION_SERVICE );

        final Intent        notificationIntent = new Intent ( context , ReadBookActivity.class );
        // The extras come from the preferences, defaulting to -1 when a key is absent, not from
        // the method parameters.
        notificationIntent.putExtra ( "id" , shared.getInt ( "bookID" , -1 ) );
        notificationIntent.putExtra ( "pageNumber" , shared.getInt ( "pageNumber" , -1 ) );
        // FLAG_UPDATE_CURRENT keeps this content intent usable for repeated taps and refreshes
        // its extras.
        PendingIntent contentIntent = PendingIntent.getActivity ( context , 0 , notificationIntent , PendingIntent.FLAG_UPDATE_CURRENT );

        // The default here is -2, so a missing key still shows the page line; only an explicitly
        // stored -1 blanks it.
        if (shared.getInt ( "pageNumber" , -2 ) == -1)
            expandedView.setTextViewText ( R.id.pageNumber ,"");
        else
        {
            String bookPage = context.getResources ().getString ( R.string.bookPage );
            // pageIndex + 1 is added as ints before concatenation, so pageIndex 4 puts "5" in
            // place of every "%s" in the bookPage string.
            expandedView.setTextViewText ( R.id.pageNumber , bookPage.replace ( "%s" , pageIndex + 1 + "" ) );
        }
        expandedView.setTextViewText ( R.id.bookName , bookName );

        nc.setContentIntent ( contentIntent );
        nc.setSmallIcon ( R.drawable.ic_stat_audio_white );
        // Fires when the user dismisses the notification; 9 becomes the PendingIntent request
        // code.
        nc.setDeleteIntent ( createOnDismissedIntent ( context , 9 ) );
        nc.setCustomContentView ( expandedView );

        // Close callbacks: each cancels id 9 through the manager captured from this call, and
        // assigning them replaces whatever an earlier call stored.
        NotificationBroadcast.closeListener = new closeMediaListener () {
            @Override
            public void closeListener()
            {
                nm.cancel(NOTIFICATION_ID_CUSTOM_BIG);
                Tools.log("TAG","CLOSEEEE");
            }
        };

        // Splash.closeListener is also assigned by customNotificationOreo, so whichever method ran
        // last owns it.
        Splash.closeListener = new closeMediaListener () {
            @Override
            public void closeListener()
            {
                nm.cancel(NOTIFICATION_ID_CUSTOM_BIG);
                Tools.log("TAG","CLOSEEEE");
            }
        };

        ReadBookActivity.closeListener1 = new closeMediaListener ()
        {
            @Override
            public void closeListener()
            {
                nm.cancel(NOTIFICATION_ID_CUSTOM_BIG);
                Tools.log("TAG","CLOSEEEE");
            }
        };

        MainMenu.closeListener1 = new closeMediaListener ()
        {
            @Override
            public void closeListener()
            {
                nm.cancel(NOTIFICATION_ID_CUSTOM_BIG);
                Tools.log("TAG","CLOSEEEE");
            }
        };

        MainMenu.closeListener = new closeMediaListener () {
            @Override
            public void closeListener()
            {
                nm.cancel(NOTIFICATION_ID_CUSTOM_BIG);
                Tools.log("TAG","CLOSEEEE");
            }
        };
        ReadBookActivity.closeListener = new closeMediaListener () {
            @Override
            public void closeListener()
            {
                nm.cancel(NOTIFICATION_ID_CUSTOM_BIG);
                Tools.log("TAG","CLOSEEEE");
            }
        };

        // The builder holds this same RemoteViews, so changing the icon and calling build() again
        // posts the update. isPlaying 1 shows the pause icon, 0 the play icon, and any other
        // value, including an absent key, leaves the icon unchanged.
        NotificationBroadcast.pListener = new playPauseListener ()
        {
            @Override
            public void changeListener()
            {
                if (shared.getInt ("isPlaying",-1) == 1)
                    expandedView.setImageViewResource(R.id.play,R.drawable.pause_1);
                else if (shared.getInt ("isPlaying",-1) == 0)
                    expandedView.setImageViewResource(R.id.play,R.drawable.play_1);

				// Re-posting under the same id updates the shown notification in place.
				nm.notify(NOTIFICATION_ID_CUSTOM_BIG,nc.build ());
            }
        };

        MainMenu.pListener = new playPauseListener () {
            @Override
            public void changeListener()
            {
                if (shared.getInt ("isPlaying",-1) == 1)
                    expandedView.setImageViewResource(R.id.play,R.drawable.pause_1);
                else if (shared.getInt ("isPlaying",-1) == 0)
                    expandedView.setImageViewResource(R.id.play,R.drawable.play_1);

				nm.notify(NOTIFICATION_ID_CUSTOM_BIG,nc.build ());
            }
        };

        ReadBookActivity.pListener = new playPauseListener () {
            @Override
            public void changeListener()
            {
                if (shared.getInt ("isPlaying",-1) == 1)
                    expandedView.setImageViewResource(R.id.play,R.drawable.pause_1);
                else if (shared.getInt ("isPlaying",-1) == 0)
                    expandedView.setImageViewResource(R.id.play,R.drawable.play_1);

                nm.notify(NOTIFICATION_ID_CUSTOM_BIG,nc.build ());
            }
        };


        RecyclerView_Adapter_Sound.pListener = new playPauseListener () {
            @Override
            public void changeListener()
            {
                if (shared.getInt ("isPlaying",-1) == 1)
                    expandedView.setImageViewResource(R.id.play,R.drawable.pause_1);
                else if (shared.getInt ("isPlaying",-1) == 0)
                    expandedView.setImageViewResource(R.id.play,R.drawable.play_1);
                nm.notify(NOTIFICATION_ID_CUSTOM_BIG,nc.build ());
            }
        };

        // Buttons are wired before the first notify, since build() captures the view as it stands.
        setListeners ( expandedView , context );
        nm.notify ( NOTIFICATION_ID_CUSTOM_BIG , nc.build () );


    }

    /**
     * Same flow as customNotification, plus a channel on API 26 and above. Button intents target
     * NotificationOreoBroadcast, and the dismiss intent targets NotificationDismissedReceiver.
     * Callbacks go into the separate "Oreo" static fields, except Splash.closeListener, which both
     * methods share.
     */
    public static void customNotificationOreo(Context context, String bookName, int pageIndex)
    {
        final SharedPreferences          shared = context.getSharedPreferences ( "Prefs" , Context.MODE_PRIVATE );
        final RemoteViews                expandedView = new RemoteViews ( context.getPackageName () , R.layout.notification_music_player_row );
        final NotificationCompat.Builder nc = new NotificationCompat.Builder ( context );
        final NotificationManager        nm = (NotificationManager) context.getSystemService ( Context.NOTIFICATION_SERVICE );

        final Intent        notificationIntent = new Intent ( context , ReadBookActivity.class );
        notificationIntent.putExtra ( "id" , shared.getInt ( "bookID" , -1 ) );
        notificationIntent.putExtra ( "pageNumber" , shared.getInt ( "pageNumber" , -1 ) );
        // As in the pre-Oreo variant, FLAG_UPDATE_CURRENT keeps the content intent usable for
        // repeated taps and refreshes its extras.
        PendingIntent contentIntent = PendingIntent.getActivity ( context , 0 , notificationIntent , PendingIntent.FLAG_UPDATE_CURRENT );

        if (shared.getInt ( "pageNumber" , -2 ) == -1)
            expandedView.setTextViewText ( R.id.pageNumber , "");
        else
        {
            String bookPage = context.getResources ().getString ( R.string.bookPage );
            expandedView.setTextViewText ( R.id.pageNumber , bookPage.replace ( "%s" , pageIndex + 1 + "" ) );
        }
        expandedView.setTextViewText ( R.id.bookName , bookName );

        nc.setContentIntent ( contentIntent );
        nc.setSmallIcon ( R.drawable.ic_stat_audio_white );
        nc.setDeleteIntent ( createOnDismissedOreoIntent ( context , 9 ) );
        nc.setCustomContentView ( expandedView );
        
        // From API 26 a notification needs a channel id; IMPORTANCE_LOW posts it without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int                       importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID , "NOTIFICATION_CHANNEL_NAME" , importance );
            nc.setChannelId ( NOTIFICATION_CHANNEL_ID );
            nm.createNotificationChannel ( notificationChannel );
        }
        // This callback and the two plain "Oreo" fields below only cancel, while the "Oreo1" ones
        // also log.
        NotificationBroadcast.closeListenerOreo = new closeMediaListener () {
            @Override
            public void closeListener()
            {
                nm.cancel(NOTIFICATION_ID_CUSTOM_BIG);
            }
        };

        ReadBookActivity.closeListenerOreo1 = new closeMediaListener ()
        {
            @Override
            public void closeListener()
            {
                nm.cancel(NOTIFICATION_ID_CUSTOM_BIG);
                Tools.log("TAG","CLOSEEEE");
            }
        };

        MainMenu.closeListenerOreo1 = new closeMediaListener ()
        {
            @Override
            public void closeListener()
            {
                nm.cancel(NOTIFICATION_ID_CUSTOM_BIG);
                Tools.log("TAG","CLOSEEEE");
            }
        };

        Splash.closeListener = new closeMediaListener () {
            @Override
            public void closeListener()
            {
                nm.cancel(NOTIFICATION_ID_CUSTOM_BIG);
                Tools.log("TAG","CLOSEEEE");
            }
        };

        MainMenu.closeListenerOreo = new closeMediaListener () {
            @Override
            public void closeListener()
            {
                nm.cancel(NOTIFICATION_ID_CUSTOM_BIG);
            }
        };
        ReadBookActivity.closeListenerOreo = new closeMediaListener () {
            @Override
            public void closeListener()
            {
                nm.cancel(NOTIFICATION_ID_CUSTOM_BIG);
            }
        };

        // Same icon rule as the pre-Oreo callbacks: 1 means pause icon, 0 means play icon,
        // anything else leaves it unchanged.
        NotificationBroadcast.pListenerOreo = new playPauseListener ()
        {
            @Override
            public void changeListener()
            {
                if (shared.getInt ("isPlaying",-1) == 1)
                    expandedView.setImageViewResource(R.id.play,R.drawable.pause_1);
                else if (shared.getInt ("isPlaying",-1) == 0)
                    expandedView.setImageViewResource(R.id.play,R.drawable.play_1);
                nm.notify(NOTIFICATION_ID_CUSTOM_BIG,nc.build ());
            }
        };

        MainMenu.pListenerOreo = new playPauseListener () {
            @Override
            public void changeListener()
            {
                if (shared.getInt ("isPlaying",-1) == 1)
                    expandedView.setImageViewResource(R.id.play,R.drawable.pause_1);
                else if (shared.getInt ("isPlaying",-1) == 0)
                    expandedView.setImageViewResource(R.id.play,R.drawable.play_1);
                nm.notify(NOTIFICATION_ID_CUSTOM_BIG,nc.build ());
            }
        };

        ReadBookActivity.pListenerOreo = new playPauseListener () {
            @Override
            public void changeListener()
            {
                if (shared.getInt ("isPlaying",-1) == 1)
                    expandedView.setImageViewResource(R.id.play,R.drawable.pause_1);
                else if (shared.getInt ("isPlaying",-1) == 0)
                    expandedView.setImageViewResource(R.id.play,R.drawable.play_1);
                nm.notify(NOTIFICATION_ID_CUSTOM_BIG,nc.build ());
            }
        };

        RecyclerView_Adapter_Sound.pListenerOreo = new playPauseListener () {
            @Override
            public void changeListener()
            {
                if (shared.getInt ("isPlaying",-1) == 1)
                    expandedView.setImageViewResource(R.id.play,R.drawable.pause_1);
                else if (shared.getInt ("isPlaying",-1) == 0)
                    expandedView.setImageViewResource(R.id.play,R.drawable.play_1);
                nm.notify(NOTIFICATION_ID_CUSTOM_BIG,nc.build ());
            }
        };

        // As in customNotification, the buttons must be attached before this first build.
        setListenersOreo ( expandedView , context );
        nm.notify ( NOTIFICATION_ID_CUSTOM_BIG , nc.build () );
        

    }

    /**
     * Creates four broadcast PendingIntents that share one request code and differ only by action.
     * Because the action is part of PendingIntent matching, they stay distinct, and
     * FLAG_UPDATE_CURRENT reuses and refreshes an existing match.
     */
    private static void setListeners(RemoteViews view, Context context)
    {
        // The int cast keeps the low 32 bits of the clock and may be negative; the value only has
        // to be shared by the four intents.
        int           myRequestCode = (int) System.currentTimeMillis ();
        Intent        backward = new Intent (  );
        Intent        forward = new Intent (  );
        Intent        close = new Intent (  );
        Intent        play = new Intent (  );

        backward.setAction ( NOTIFY_BACKWARD );
        forward.setAction ( NOTIFY_FORWARD );
        close.setAction ( NOTIFY_CLOSE );
        play.setAction ( NOTIFY_PLAY );

        // On API 26 and above the intents are replaced by explicit ones aimed at
        // NotificationBroadcast; each is given the same action again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // setAction returns the Intent itself, so each reassignment yields the finished
            // explicit intent.
            backward = new Intent ( context, NotificationBroadcast.class).setAction ( NOTIFY_BACKWARD );
            forward = new Intent ( context, NotificationBroadcast.class).setAction ( NOTIFY_FORWARD );
            close = new Intent ( context, NotificationBroadcast.class).setAction ( NOTIFY_CLOSE );
            play = new Intent ( context, NotificationBroadcast.class).setAction ( NOTIFY_PLAY );
        }

        PendingIntent backwardP = PendingIntent.getBroadcast ( context, myRequestCode, backward,
                PendingIntent.FLAG_UPDATE_CURRENT );
        PendingIntent forwardP = PendingIntent.getBroadcast ( context, myRequestCode, forward,
                PendingIntent.FLAG_UPDATE_CURRENT );
        PendingIntent closeP = PendingIntent.getBroadcast ( context, myRequestCode, close,
                PendingIntent.FLAG_UPDATE_CURRENT );
        PendingIntent playP = PendingIntent.getBroadcast ( context, myRequestCode, play,
                PendingIntent.FLAG_UPDATE_CURRENT );
        // Each button id in notification_music_player_row gets its own broadcast.
        view.setOnClickPendingIntent ( R.id.backward, backwardP );
        view.setOnClickPendingIntent ( R.id.forward, forwardP );
        view.setOnClickPendingIntent ( R.id.close, closeP );
        view.setOnClickPendingIntent ( R.id.play, playP );

    }

    /**
     * Unlike setListeners, the intents are explicit to NotificationOreoBroadcast at every API
     * level.
     */
    private static void setListenersOreo(RemoteViews view, Context context)
    {
        int           myRequestCode = (int) System.currentTimeMillis ();
        Intent        backward = new Intent ( context, NotificationOreoBroadcast.class );
        Intent        forward = new Intent ( context, NotificationOreoBroadcast.class );
        Intent        close = new Intent ( context, NotificationOreoBroadcast.class );
        Intent        play = new Intent ( context, NotificationOreoBroadcast.class );
        backward.setAction ( NOTIFY_BACKWARD );
        forward.setAction ( NOTIFY_FORWARD );
        close.setAction ( NOTIFY_CLOSE );
        play.setAction ( NOTIFY_PLAY );

        PendingIntent backwardP = PendingIntent.getBroadcast ( context, myRequestCode, backward,
                PendingIntent.FLAG_UPDATE_CURRENT );
        PendingIntent forwardP = PendingIntent.getBroadcast ( context, myRequestCode, forward,
                PendingIntent.FLAG_UPDATE_CURRENT );
        PendingIntent closeP = PendingIntent.getBroadcast ( context, myRequestCode, close,
                PendingIntent.FLAG_UPDATE_CURRENT );
        PendingIntent playP = PendingIntent.getBroadcast ( context, myRequestCode, play,
                PendingIntent.FLAG_UPDATE_CURRENT );
        view.setOnClickPendingIntent ( R.id.backward, backwardP );
        view.setOnClickPendingIntent ( R.id.forward, forwardP );
        view.setOnClickPendingIntent ( R.id.close, closeP );
        view.setOnClickPendingIntent ( R.id.play, playP );

    }

    /**
     * Implicit broadcast with the CLOSE action, using notificationId as the request code;
     * FLAG_ONE_SHOT lets it be sent only once.
     */
    private static PendingIntent createOnDismissedIntent(Context context, int notificationId)
    {
        Intent intent = new Intent ( "app.madras.meltatix.CLOSE" );
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(),
                        notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        return pendingIntent;
    }

    /**
     * Carries the same action as createOnDismissedIntent but names NotificationDismissedReceiver,
     * so the two PendingIntents differ by component even with the same request code.
     */
    private static PendingIntent createOnDismissedOreoIntent(Context context, int notificationId)
    {
        Intent intent = new Intent ( context,NotificationDismissedReceiver.class );
        intent.setAction ( "app.madras.meltatix.CLOSE" );
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(),
                        notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        return pendingIntent;
    }

}
