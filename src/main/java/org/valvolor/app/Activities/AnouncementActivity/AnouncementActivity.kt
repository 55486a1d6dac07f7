/*
 * Shows an announcement screen for one beacon holder. onCreate wires the click listeners, starts a
 * looping raw video and sets the fonts, then builds the presenter from the launching intent and
 * calls present. present fetches the holder and calls render with a Bundle holding that holder and
 * whether the user already subscribes to it. render fills the texts, the amount and the photo from
 * that Bundle. The give button and the story link hand control to AppNavigator, and this screen
 * then finishes.
 */
package org.valvolor.app.Activities.AnouncementActivity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Payment
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.R
import org.valvolor.utils.Fonts

val VIDEO_FILENAME = "recurring_giving_video.mp4"

class AnouncementActivity : BaseActivity() {

    /**
     * This is null until onCreate creates it, and the listeners and render dereference it with !!,
     * so they rely on onCreate having run first.
     */
    var presenter: AnoucementPresenter? = null

    /**
     *
     * @param savedInstanceState saved state of the activity
     * Sets up the layout, click listeners, video and fonts, then lets the presenter load the data
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_anouncement)

        findViewById<LinearLayout>(R.id.anouncementRecurringGivingBtn).setOnClickListener {
            presenter!!.createSubscription()
        }

        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        setVideoView()
        setupFonts()

        // The presenter is created only after the layout and views are set up, so the later render
        // call finds every view in place; it reads the beacon ID from the intent extras.
        this.presenter = AnoucementPresenter(
            view = this,
            intent = intent
        )

        this.presenter!!.present()
    }

    /**
     * This method is used to setup our video from the raw resources and replay it when it completes
     */
    fun setVideoView() {
        val uri = getMedia(VIDEO_FILENAME)
        this.findViewById<VideoView>(R.id.recurringGivingVidView).setVideoURI(uri)
        // On completion the player is reset, given the same URI again and restarted, which replays
        // the video in an endless loop.
        this.findViewById<VideoView>(R.id.recurringGivingVidView).setOnCompletionListener {
            it.reset()
            this.findViewById<VideoView>(R.id.recurringGivingVidView).setVideoURI(uri)
            this.findViewById<VideoView>(R.id.recurringGivingVidView).start()
        }
        // Each time the video is prepared, the scroll view is moved back to the top.
        this.findViewById<VideoView>(R.id.recurringGivingVidView).setOnPreparedListener {
            this.findViewById<NestedScrollView>(R.id.scrollview).scrollTo(0, 0)
        }
        this.findViewById<VideoView>(R.id.recurringGivingVidView).start()
    }

    /**
     * This method is used to build the URI of the raw video resource on our app
     */
    fun getMedia(mediaName: String): Uri {
        return Uri.parse("android.resource://$packageName/raw/${R.raw.recurring_giving_video}")
    }

    /**
     * @param data to be rendered after fecthing from API for anouncement screen
     */
    override fun render(data: Bundle) {
        // present sets holder before it calls render, so the parcelable is expected to be present
        // here; the cast throws if the Bundle lacks it.
        val holder = data.getParcelable<BeaconHolder>(AnoucementPresenter.BEACON_HOLDER_EXTRA) as BeaconHolder
        val subscribedToHolder = data.getBoolean(AnoucementPresenter.SUBSCRIBED_TO_HOLDER, false)

        val beaconID = holder.beaconId

        findViewById<TextView>(R.id.anouncementBHTitle).apply {
            text = getString(R.string.walk_with_holder, holder.firstName)
        }
        findViewById<TextView>(R.id.anouncementBHSubTitle).apply {
            text = getString(R.string.anouncement_recurring_explanation, holder.name)
        }

        findViewById<TextView>(R.id.anouncementGiveTxt).apply {
            // getSessionData builds a new UserSessionData on each call, so the amount here and the
            // one in subtitle 2 are read separately.
            text = "Give ${Payment.getDisplayCurrency(presenter!!.getSessionData().defaultAmount)}"
        }
        findViewById<TextView>(R.id.anouncementSubtitle).apply {
            text = getString(R.string.anouncement_subtitle)
        }
        findViewById<TextView>(R.id.anouncementSubtitle2).apply {
            text = getString(
                R.string.anouncement_subtitle_2,
                holder.firstName,
                Payment.getDisplayCurrency(presenter!!.getSessionData().defaultAmount)
            )
        }
        // Opens the profile for the beacon ID captured from this render call, then closes the
        // announcement screen.
        findViewById<TextView>(R.id.readStoryTxt).setOnClickListener {
            AppNavigator.getInstance().goToProfile(this, beaconID)
            finish()
        }
        findViewById<TextView>(R.id.readStoryTxt).apply {
            text = getString(R.string.anouncement_read_story, holder.firstName)
        }

        // The flag comes from present, which checks whether the session's subscribed beacon IDs
        // contain this holder's beaconId; subscribed users do not see the recurring giving button.
        if (subscribedToHolder) {
            findViewById<LinearLayout>(R.id.anouncementRecurringGivingBtn).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.anouncementRecurringGivingBtn).visibility =
                View.VISIBLE
        }

        Glide.with(this).load(holder.photo).into(findViewById<CircleImageView>(R.id.anouncementBHPicture))
    }

    /**
     * This method is used to activate our custom fonts on this particular layout view
     */
    fun setupFonts() {
        // The four texts in this array share the medium weight, while each of the four single
        // views below gets its own font file.
        val font1: Array<TextView> = arrayOf(
            findViewById(R.id.anouncementSubtitle),
            findViewById(R.id.anouncementBHSubTitle),
            findViewById(R.id.anouncementSubtitle2),
            findViewById(R.id.readStoryTxt)
        )
        val font1_1 = findViewById<TextView>(R.id.anouncementTitle)
        val font2 = findViewById<TextView>(R.id.anouncementBHTitle)
        val font3 = findViewById<TextView>(R.id.anouncementGiveTxt)
        val font4 = findViewById<TextView>(R.id.anouncementGiveTxtSubtitle)

        Fonts.apply(this, font1_1, "manrope-thin.otf")
        Fonts.apply(this, font1, "manrope-medium.otf")
        Fonts.apply(this, font2, "manrope-light.otf")
        Fonts.apply(this, font3, "manrope-extrabold.otf")
        Fonts.apply(this, font4, "manrope-regular.otf")
    }
}
