/*
 * Shows a pushed message in a dialog layout with no title bar, calling vibrate twice, the second
 * call 50 ms later. On first creation the text is read from the file named by the
 * message_file_name extra. After recreation it comes from the saved instance state.
 */
package com.talnovel.dineoncampus.util

import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talnovel.dineoncampus.R
import java.io.File

class NotificationAlertDialogActivity : AppCompatActivity() {
    val mHandler = Handler()
    private var messageText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.notification_dialog)
        val body = findViewById<TextView>(R.id.notification_body)
        // The extra must be present, since a missing one throws at the !! operator.
        val messageFileName = intent
                .getStringExtra(
                        getString(R.string.message_file_name)
                )!!
        // readMsgFromFile deletes the file, so after a rotation the file is gone and only the copy
        // kept in messageText preserves the text.
        val bodyText = savedInstanceState?.getString(KEY_MESSAGE_TEXT)
                ?: readMsgFromFile(messageFileName)
        messageText = bodyText
        body.text = bodyText
        vibrate(this, 75)
        mHandler.postDelayed({
            vibrate(this, 75)
        }, 50)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_MESSAGE_TEXT, messageText)
    }

    private companion object {
        const val KEY_MESSAGE_TEXT = "message_text"
    }

    private fun readMsgFromFile(fileName: String): String {
        val file = File(fileName)
        val message = File(fileName).readText()
        file.delete()
        return message
    }
}
