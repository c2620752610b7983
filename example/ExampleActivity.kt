// Example host: the part a game app plays. It configures the SDK for DEV (this machine, where the
// stand-in server of stubs/ answers), initialises it, and offers the Home and Sorry buttons.
package example

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.navercorp.nng.android.sdk.NNGConfig
import com.navercorp.nng.android.sdk.NNGLink

class ExampleActivity : Activity() {
    /**
     * Set in onCreate; ExampleRun clicks them only after setup() has run it.
     */
    lateinit var homeButton: Button
    lateinit var sorryButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NNGConfig.configurate(object : NNGConfig.BuildConfigWrapper {
            override fun getApiMode() = NNGConfig.ApiMode.DEV
            override fun getBuildType() = NNGConfig.BuildType.DEBUG
        })
        NNGLink.initModule(this, LOUNGE_ID, CLIENT_ID, CLIENT_SECRET)

        homeButton = Button(this).apply {
            text = "Home"
            setOnClickListener { NNGLink.startHome(this@ExampleActivity) }
        }
        sorryButton = Button(this).apply {
            text = "Sorry"
            setOnClickListener { NNGLink.startSorry(this@ExampleActivity) }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(homeButton)
            addView(sorryButton)
        })
    }

    companion object {
        const val LOUNGE_ID = "example_lounge"
        const val CLIENT_ID = "example-client"
        const val CLIENT_SECRET = "example-secret"
    }
}
