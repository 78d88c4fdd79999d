// Stand-in for the view accessors that the retired kotlin-android-extensions plugin generated from
// layout changerssdk_activity_web: one property per view id, looked up on the activity.
package kotlinx.android.synthetic.main.changerssdk_activity_web

import android.app.Activity
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.zenrania.sdk.R
import com.zenrania.sdk.view.ChangersView

val Activity.changersView: ChangersView get() = requireViewById(R.id.changersView)
val Activity.progres: ProgressBar get() = requireViewById(R.id.progres)
val Activity.retryBtn: AppCompatButton get() = requireViewById(R.id.retryBtn)
val Activity.retryText: AppCompatTextView get() = requireViewById(R.id.retryText)
