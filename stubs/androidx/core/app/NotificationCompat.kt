// Stand-in for androidx.core's NotificationCompat, which no registry here serves: its Builder and
// BigTextStyle are android.app.Notification's own, which make every call NotificationHelper makes.
package androidx.core.app

import android.app.Notification
import android.content.Context

class NotificationCompat {
    /**
     * Extends the platform builder, unlike androidx's Builder.
     */
    class Builder(context: Context, channelId: String) : Notification.Builder(context, channelId)

    class BigTextStyle : Notification.BigTextStyle()
}
