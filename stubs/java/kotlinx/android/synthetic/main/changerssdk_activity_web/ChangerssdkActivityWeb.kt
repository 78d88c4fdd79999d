// Stand-in for the synthetic view properties of Kotlin Android Extensions, a compiler plugin that
// the Kotlin compiler no longer has: one property per view id of changerssdk_activity_web that
// WebActivity reads, looked up in the activity's content view.
package kotlinx.android.synthetic.main.changerssdk_activity_web

import android.app.Activity
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.zenrania.sdk.R
import com.zenrania.sdk.view.ChangersView

val Activity.changersView: ChangersView get() = findViewById(R.id.changersView)

val Activity.progres: ProgressBar get() = findViewById(R.id.progres)

val Activity.retryBtn: AppCompatButton get() = findViewById(R.id.retryBtn)

val Activity.retryText: AppCompatTextView get() = findViewById(R.id.retryText)
