/*
 * Configures the app at process start, choosing between two startup paths by checking whether the
 * current process is the AR process. The AR process gets only a session manager built from the
 * "Security" preferences. Every other process sets up Firebase and Segment, starts Koin with the
 * legacy bridge module, and fills the global factory fields in a fixed order. Some Koin singletons
 * read those factory fields, so the factories must be assigned before the singletons are first
 * resolved. Both paths then register the activity lifecycle callbacks.
 */
package com.quasarel.ebc

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.room.Room
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.segment.analytics.Analytics
import com.quasarel.ebc.analytics.Analytics as EbcAnalytics
import com.quasarel.ebc.analytics.AndroidAnalytics
import com.quasarel.ebc.analytics.AnalyticsFactory
import com.quasarel.ebc.attachments.AttachmentsDatabase
import com.quasarel.ebc.attachments.AttachmentsDatabaseFactory
import com.quasarel.ebc.attachments.DownloadServiceFactory
import com.quasarel.ebc.attachments.DownloadServiceInternal
import com.quasarel.ebc.data.EventsDatabase
import com.quasarel.ebc.data.EventsDatabaseFactory
import com.quasarel.ebc.flutter.FlutterEngineManager
import com.quasarel.ebc.flutter.FlutterEngineManagerFactory
import com.quasarel.ebc.flutter.FlutterMethodChannelCallHandlerImpl
import com.quasarel.ebc.flutter.IFlutterMethodChannelActions
import com.quasarel.ebc.location.GeofenceInitializer
import com.quasarel.ebc.location.GeofenceInitializerFactory
import com.quasarel.ebc.location.SameDayProtector
import com.quasarel.ebc.location.SameDayProtectorFactory
import com.quasarel.ebc.location.proximity.AutoRestartBeaconService
import com.quasarel.ebc.login.MagicLinkRequestState
import com.quasarel.ebc.login.MagicLinkRequestStateFactory
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.notifications.NotificationChannels
import com.quasarel.ebc.notifications.NotificationChannelsFactory
import com.quasarel.ebc.util.AndroidDrawableProvider
import com.quasarel.ebc.util.AndroidEbcGeocoder
import com.quasarel.ebc.util.AndroidExternalLauncher
import com.quasarel.ebc.util.ColorProvider
import com.quasarel.ebc.util.ColorProviderFactory
import com.quasarel.ebc.util.ContentResolverProvider
import com.quasarel.ebc.util.DateIn24HourFormatProvider
import com.quasarel.ebc.util.DateIn24HourFormatProviderFactory
import com.quasarel.ebc.util.DrawableProviderFactory
import com.quasarel.ebc.util.EbcGeocoderFactory
import com.quasarel.ebc.util.ExternalLauncherFactory
import com.quasarel.ebc.util.ResponseManager
import com.quasarel.ebc.util.ResponseManagerFactory
import com.quasarel.ebc.util.StringProvider
import com.quasarel.ebc.util.StringProviderFactory
import com.quasarel.ebc.extensions.ViewUtil
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.get
import org.koin.android.ext.android.startKoin
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module.module

open class EbcApplication : Application() {

    companion object {
        /**
         * Process-wide holder behind currentActivity; it stays null until something assigns
         * currentActivity.
         */
        private var currentEbcActivity: Activity? = null

        val instance = EbcApplication

        var currentActivity: Activity?
            get()  {
                return currentEbcActivity
            }
            set(value) {
                currentEbcActivity = value
            }
    }

    //Koin module for legacy dependencies
    private val legacyFactoryBridgeModule = module {
        //Networking Elements
        factory<NetworkInfoProvider> { NetworkInfoProvider(androidContext()) }

        //Analytics Elements
        factory<FirebaseAnalytics> { FirebaseAnalytics.getInstance(androidContext()) }
        // Both constructor arguments are resolved by Koin from the modules passed to startKoin;
        // being single, one instance is shared by every resolver.
        single<EbcAnalytics> { AndroidAnalytics(get(), get()) }

        // Koin reads the container field only on first resolution and caches it, so the session
        // manager must be assigned before anything resolves this; the full startup path assigns it
        // before startKoin.
        single<SessionManager> { SessionManagerContainer.sessionManager }

        //Util Elements
        single<ResponseManager> { ResponseManagerFactory.responseManager }
        // Cached on first resolution from whatever the factory field holds then;
        // launchingFullApplication assigns that field after startKoin, so resolving this earlier
        // would capture the earlier value.
        single<StringProvider> { StringProviderFactory.stringProvider }

        //RX Elements
        factory<CompositeDisposable> { CompositeDisposable() }

        //ViewUtil
        factory<ViewUtil> { ViewUtil() }

        //FlutterMethodChannelCallHandlerImpl
        factory { (flutterActions: IFlutterMethodChannelActions) ->
            FlutterMethodChannelCallHandlerImpl(flutterActions) }

    }

    override fun onCreate() {

        super.onCreate()

        // onCreate runs once in each process of the app, so this check decides per process which
        // setup to do.
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The list can be null, and a null list is treated like no match, leading to the full
        // startup.
        val processes: List<ActivityManager.RunningAppProcessInfo>? = activityManager.runningAppProcesses
        var info: ActivityManager.RunningAppProcessInfo? = null
        if (processes != null) {
            for (process in processes) {
                // Only this process counts: the light startup runs when it is the AR process, even
                // while the other one runs beside it.
                if (process.pid == android.os.Process.myPid() && process.processName == "com.quasarel.ebc.arExploreTheAtc") {
                    info = process
                    break
                }
            }
        }
        // A match means the AR process, which gets only the light setup; any other process,
        // including the main one, gets the full setup.
        if (info != null) {
            launchingArExploreTheATC()
        } else {
            launchingFullApplication()
        }

        // Register for activity lifecycle callbacks
        registerActivityLifecycleCallbacks(com.quasarel.ebc.ActivityLifecycleCallbacks())
    }

    /**
     * Koin, Firebase, Segment and the other factories are never set up in this process, so code
     * running here can only rely on the session manager.
     */
    private fun launchingArExploreTheATC() {

        // Uses the same preferences file name as the full path, so both processes build their
        // session managers from the same stored data.
        val securePrefs = this.getSharedPreferences("Security", Context.MODE_PRIVATE)

        // The second constructor argument is passed as null here, while the full path uses the
        // one-argument constructor.
        SessionManagerContainer.sessionManager = SessionManager(securePrefs, null)

    }

    //Initializes any necessary factories or classes prior to Activity creation
    private fun launchingFullApplication() {

        //Initialize Firebase prior to Segment initializing itself
        FirebaseApp.initializeApp(this)

        //Initialize sharedPreferences
        val securityPreferences = getSharedPreferences("Security",
            Context.MODE_PRIVATE)

        //Set the session manager prior to Analytics
        SessionManagerContainer.sessionManager = SessionManager(securityPreferences)


        // Builds the Segment client and installs it as the library-wide singleton so later calls
        // can reach it without a reference.
        val analytics = Analytics.Builder(this, "YOUR_SEGMENT_WRITE_KEY").build()
        Analytics.setSingletonInstance(analytics)

        //Startup Koin
        startKoin(this,
            listOf(
            networkingModule,
            legacyFactoryBridgeModule))

        //Initialize our Flutter engine
        FlutterEngineManagerFactory.flutterEngineManager = FlutterEngineManager()

        //Arrange some dependencies for our legacy code
        AnalyticsFactory.analytics = get()
        ExternalLauncherFactory.externalLauncher = AndroidExternalLauncher()
        StringProviderFactory.stringProvider = StringProvider(this)
        ColorProviderFactory.colorProvider = ColorProvider(this)
        DateIn24HourFormatProviderFactory.dateIn24HourFormat = DateIn24HourFormatProvider(this)
        // Room defers opening the database file until first access, so this only prepares the
        // handle.
        AttachmentsDatabaseFactory.attachmentsDatabase = Room.databaseBuilder(
            this,
            AttachmentsDatabase::class.java, "attachments-database"
        ).build()

        MagicLinkRequestStateFactory.magicLinkRequestState = MagicLinkRequestState(this)
        // The same object is stored in the factory and, below, registered as a receiver; the cast
        // throws if the implementation is not a BroadcastReceiver.
        DownloadServiceFactory.downloadService = DownloadServiceInternal(
            getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        )
        // Registered on the application context, so it receives download-complete broadcasts for
        // as long as the process lives.
        registerReceiver(
            DownloadServiceFactory.downloadService as BroadcastReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )

        // The geofence protector and the beacon protector use separate preference sets, so
        // same-day entries are tracked independently for each.
        SameDayProtectorFactory.geofenceEntryProtector =
            SameDayProtector(this, SameDayProtector.GEOFENCE_PREFERENCES)
        SameDayProtectorFactory.beaconEntryProtector =
            SameDayProtector(this, SameDayProtector.BEACON_PROXIMITY_PREFERENCES)

        AppPermissionWrapperFactory.appPermissionWrapper = AndroidAppPermissionWrapper(this)

        // Assigned to the factory before initialize() runs, so anything reached during
        // initialization through the factory finds this instance.
        GeofenceInitializerFactory.geofenceInitializer = GeofenceInitializer(this)
        GeofenceInitializerFactory.geofenceInitializer.initialize()

        AnimProviderFactory.animProvider = AnimProvider(this)

        DrawableProviderFactory.drawableProvider = AndroidDrawableProvider(this)

        NotificationChannelsFactory.notificationChannels = NotificationChannels(this)

        // Like the attachments database, this is a separate Room database file, opened on first
        // access.
        EventsDatabaseFactory.eventsDatabase = Room.databaseBuilder(
            this,
            EventsDatabase::class.java, "events-database"
        ).build()

        // The service object is created only to start scanning and is not kept in any field.
        AutoRestartBeaconService().initializeBeaconScanning(this)

        ContentResolverProvider.contentResolver = contentResolver

        // Set last; nothing earlier in this method reads the geocoder factory.
        EbcGeocoderFactory.geocoder = AndroidEbcGeocoder(this)
    }
}
