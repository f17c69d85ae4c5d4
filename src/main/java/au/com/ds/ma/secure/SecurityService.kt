/*
 * Keeps up to two AES cipher helpers in memory, derived from passwords, until an expiry time or an
 * explicit lock. A bound client gets the service through SecurityBinder and calls unlock, which
 * stores the expiry and derives the key off the main thread. For slot 0 the caller then gets a
 * callback to report whether the key is valid; a true result puts the service in the foreground
 * with a notification and starts a timer. The timer re-arms at most once a minute, refreshing the
 * remaining-time text, until expiry triggers lock, which clears both slots, notifies the listener
 * and stops the service.
 */
package au.com.ds.ma.secure

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import au.com.ds.app.ActivityBindings
import au.com.ds.app.MainActivity
import au.com.ds.app.R
import au.com.ds.ma.navigation.DisplayFormatter
import au.com.ds.oakleaf.util.Callback
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class SecurityService : Service()
{
    private val binder = SecurityBinder()

    /**
     * Slots are indexed by posKeyInd, so any index other than 0 or 1 throws. Only slot 0 drives
     * the notification, the timer and the remaining-time text.
     */
    private val keys = arrayOfNulls<AesCipherHelper>(2)
    private var unlockExpires: Date? = null
    private var timer: Timer? = null;
    /**
     * Held weakly, so lock skips the listener without error once its owner has been collected.
     */
    private var callback: WeakReference<()->Unit>? = null;

    private val context: Context by lazy(ServiceContextLookup(ServiceContextKodeinHolder(ActivityBindings.client), null))
    private val displayFormatter: DisplayFormatter by lazy(ServiceDisplayFormatterLookup(ServiceDisplayFormatterKodeinHolder(ActivityBindings.client), null))

    private var notificationBuilder: NotificationCompat.Builder? = null

    fun setCallback(cb: WeakReference<()->Unit>) {
        this.callback = cb
    }

    inner class SecurityBinder : Binder()
    {
        fun getService() : SecurityService {
            return this@SecurityService
        }
    }

    override fun onCreate() {
        // The companion flag follows the service's lifetime, set here and cleared in onDestroy,
        // not whether a key is held.
        applyUnlocked(true)
    }

    override fun onDestroy() {
        applyUnlocked(false)
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    private lateinit var ntf_unlock_title: String
    private lateinit var ntf_unlock_text: String
    /**
     * Runs at construction, so the lazy context is first resolved before onCreate.
     */
    init {
        val res = context.resources
        ntf_unlock_title = res.getString(R.string.ntf_unlock_title)
        ntf_unlock_text = res.getString(R.string.ntf_unlock_text)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // The keys live only in memory, so a service the system recreates starts with both slots
        // empty.
        return START_STICKY
    }

    /**
     * The expiry is stored before derivation starts, and the timer reads it later; a second call
     * replaces it for both slots.
     */
    fun unlock(posKeyInd: Int, password: String, until: Date, callback: Callback<Callback<Boolean>>) {
        this.unlockExpires = until
        deriveKey(posKeyInd, password, callback)
    }

    fun hasKey(posKeyInd: Int): Boolean {
        val key = keys[posKeyInd] != null
        return key
    }

    fun getKey(posKeyInd: Int): AesCipherHelper? {
        return keys[posKeyInd]
    }

    /**
     * Returns null while slot 0 is empty, even if slot 1 holds a key.
     */
    fun getRemainingText(): String? {
        val hk = hasKey(0)
        return if (hk) {
            displayFormatter.formatRelative(unlockExpires)
        } else null
    }

    /**
     * Clearing the slots before the listener runs means the listener already sees hasKey false.
     */
    fun lock() {
        keys[0] = null
        keys[1] = null
        callback?.get()?.invoke()

        stopForeground(true)
        stopSelf()
    }

    protected fun deriveKey(posKeyInd: Int, password: String, callback: Callback<Callback<Boolean>>) {
        context.doAsync {

            // deriving happens here
            val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // The salt and iteration count are fixed, so the same password always yields the same
            // key; the 256-bit output gives a 32-byte AES key.
            val spec = PBEKeySpec(password.toCharArray(), "DI9NCFzSOMrHzOfQZXfHRu9IEUpLSBbOJA6L21ASRZYZF6opRdb".toByteArray(), 13561, 256);

            val key = factory.generateSecret(spec);
            val secret = SecretKeySpec(key.encoded, "AES")
            // The slot is filled before validation, so a failed check on slot 0 has to clear it
            // again, as the else branch does.
            keys[posKeyInd] = AesCipherHelper(secret)
            // For slot 1, showNotification does nothing, so the caller's callback is never
            // invoked.
            showNotification(posKeyInd, callback)
        }
    }

    protected fun showNotification(posKeyInd: Int, callback: Callback<Callback<Boolean>>) {

        context.runOnUiThread {
            if (posKeyInd == 0) {

                // A null result throws at v!!.
                callback.call(object : Callback<Boolean> {
                    override fun call(v: Boolean?) {
                        // validation check result
                        if (v!!)
                        {

                            val notificationIntent = Intent(context, MainActivity::class.java)

                            val pendingIntent = PendingIntent.getActivity(this@runOnUiThread.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

                            val channelId = if (Build.VERSION.SDK_INT >= 26) {
                                createNotificationChannel("my_service", "My Background Service")
                            } else {
                                // If earlier version channel ID is not used
                                ""
                            }

                            val builder = NotificationCompat.Builder(this@runOnUiThread.getApplicationContext(), channelId)

                            notificationBuilder = builder

                            builder.setSmallIcon(R.drawable.ad_notify_unlocked)
                            builder.setContentTitle(ntf_unlock_title)
                            builder.setContentText(ntf_unlock_text)
                            builder.setContentInfo(getRemainingText())
                            builder.setContentIntent(pendingIntent)


                            startForeground(R.id.securityNotificationId, builder.build())

                            timer?.cancel()
                            timer = Timer();
                            // The first delay is the remaining time clamped to 0..60000 ms: an
                            // expiry 150000 ms away gives 60000, and a past expiry gives 0, so the
                            // task runs at once.
                            timer!!.schedule(LockTimerTask(), Math.max(0L, Math.min(60000L, unlockExpires!!.getTime() - System.currentTimeMillis())));
                        }
                        else
                        {
                            stopSelf()
                            keys[0] = null
                            keys[1] = null
                        }
                    }
                })
            }
        }
    }

    private inner class LockTimerTask : TimerTask() {
        override fun run() {
            if (hasKey(0) == true) {

                val nextShot = unlockExpires!!.getTime() - System.currentTimeMillis()
                val drift = 30;

                // With nextShot 95000 the next run is in min(60000, 95030) = 60000 ms; with
                // nextShot 20 it locks now. Adding the drift makes the final run land just after
                // expiry.
                if (nextShot - drift <= 0 ) {
                    timer!!.cancel();
                    timer = null
                    lock()
                } else {
                    updateNotification()
                    timer!!.schedule(LockTimerTask(), Math.min(60000L, nextShot + drift));
                }
            } else {
                // An empty slot 0 means lock already ran or validation failed, so the timer stops
                // itself.
                timer!!.cancel();
                timer = null
            }
        }
    }

    protected fun updateNotification() {
        context.runOnUiThread {
            // This needs the builder from a successful slot-0 unlock; reusing the notification id
            // replaces the shown notification.
            val builder = notificationBuilder!!
            builder.setContentInfo(getRemainingText())
            startForeground(R.id.securityNotificationId, builder.build())
        }
    }

    private fun createNotificationChannel(channelId: String, channelName: String): String{
        // Define channel
        val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE)
        notificationChannel.lightColor = Color.BLUE
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)

        // Return channel ID
        return channelId
    }

    companion object {
        /**
         * Volatile, so readers of isUnlocked on other threads see the value written in onCreate or
         * onDestroy.
         */
        @Volatile
        private var unlocked = false

        val isUnlocked: Boolean
            get() = unlocked

        private fun applyUnlocked(value: Boolean) {
            unlocked = value
        }
    }


}
