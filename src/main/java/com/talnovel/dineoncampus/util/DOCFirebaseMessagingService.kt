/*
 * Turns each incoming push message into a dialog. The notification body is written to a file in
 * the app's private files directory, named after the current time in milliseconds. The file's full
 * path goes as an intent extra to NotificationAlertDialogActivity, which reads the file and
 * deletes it.
 */
package com.talnovel.dineoncampus.util

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.talnovel.dineoncampus.R
import java.io.File
import java.util.Calendar

class DOCFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val remoteNotification = remoteMessage?.notification
        val msg = remoteNotification?.body
        val file = writeMsgToFile(msg.toString())
        val intent = Intent(this.applicationContext, NotificationAlertDialogActivity::class.java)
        intent.putExtra(
                getString(R.string.message_file_name),
                file
        )
        // A service has no task of its own, so starting an activity from it needs NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun writeMsgToFile(message: String): String {
        val path = this.filesDir.path
        val millis = Calendar.getInstance().timeInMillis
        // A clock reading of 12345 gives the path filesDir plus /12345.txt.
        val file = "/$millis.txt"
        val goalName = path + file
        val goalFile = File(goalName)
        goalFile.createNewFile()
        goalFile.writeText(message)
        return goalName
    }
}
