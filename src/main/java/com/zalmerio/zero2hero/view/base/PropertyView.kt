/*
 * Shows transport, accommodation and marital artwork taken from the session of the shared
 * LifeEngine. Construction inflates the layout and registers a local broadcast receiver for the
 * change-value action. When the broadcast's extra_id names one of the three stats, the receiver
 * calls update. update reads each stat and turns experience identifiers or values into drawable
 * names. On detach the receiver is unregistered and dropped, and it is never registered again
 * afterwards.
 */
package com.zalmerio.zero2hero.view.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.util.ResourceHelper

class PropertyView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private var engine: LifeEngine? = null

    /**
     * Set by initData, so update registers the receiver only if init has not already done so.
     */
    private var inited = false

    private var valueChangeReceiver: BroadcastReceiver? =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {

                    // Broadcasts for any other id, or with no id, are ignored.
                    val valueId = intent.getStringExtra("extra_id")

                    when (valueId) {
                        "accommodation_stat", "marital_stat", "transport_stat" -> {
                            update()
                        }
                    }
                }
            }

    init {

        inflate(context, R.layout.property, this)
        engine = LifeEngine.getSharedEngine(context)

        initData()
    }

    override fun onDetachedFromWindow() {

        context?.run {

            valueChangeReceiver?.let {

                LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
                // Cleared so a second detach does not unregister twice; since inited stays true,
                // later update calls do not re-register either.
                valueChangeReceiver = null
            }
        }

        super.onDetachedFromWindow()
    }

    fun update() {

        if (!inited) {

            initData()
        }

        // With no engine or no active session, nothing is redrawn and the images keep their last
        // artwork.
        engine?.let { engine ->

            engine.session?.let { session ->

                val knownTransportExperiences = listOf(14, 15, 16, 19)
                var transportA: String? = null
                var transportB: String? = null

                val transportStat = session.getStat("transport_stat")
                if (knownTransportExperiences.contains(transportStat.getValue(context).toInt())) {

                    // Current experience is one of the known transports: show it separately, and the best other one as the main transport
                    val potentialExperience = transportStat.modifierExperiencesList.filter { !knownTransportExperiences.contains(it.getValue(context).toInt()) }.toMutableList()

                    // If every modifier is itself a listed transport, transportB stays null and
                    // the transport image is cleared.
                    if (potentialExperience.size > 0) {

                        // Sorts by value in descending order, so index 0 is the highest-valued
                        // remaining modifier; for example, values 3 and 7 give the 7.
                        potentialExperience.sortWith(Comparator { o1, o2 ->
                            o2.getValue(context).compareTo(o1.getValue(context))
                        })

                        transportB = potentialExperience[0].identifier
                    }

                    // The listed transport goes into transportA and is drawn on planeImage by its
                    // plain identifier, without the _full_size suffix.
                    transportA = transportStat.experience.identifier
                } else if (transportStat.experience != null) {

                    transportB = transportStat.experience.identifier
                }

                // A null transportB gives resource 0, which clears the image.
                findViewById<ImageView>(R.id.transportImage).setImageResource(transportArt(context, transportB))

                val accommodationStat = session.getStat("accommodation_stat")

                if (accommodationStat.experience != null) {

                    findViewById<ImageView>(R.id.accomodationImage).setImageResource(accommodationArt(context, accommodationStat.experience.identifier))

                } else {
                    findViewById<ImageView>(R.id.accomodationImage).setImageDrawable(null)
                }

                val maritalStat = session.getStat("marital_stat")

                // The marital art is chosen by the stat's numeric value rather than by an
                // experience identifier.
                findViewById<ImageView>(R.id.maritalImage).setImageResource(maritalArt(context, maritalStat.getValue(context)))

                if (transportA != null) {
                    findViewById<ImageView>(R.id.planeImage).setImageResource(ResourceHelper.getDrawableResource(context, transportA))
                } else {
                    findViewById<ImageView>(R.id.planeImage).setImageDrawable(null)
                }
            }
        }
    }

    private fun initData() {

        inited = true

        valueChangeReceiver?.let {

            context?.run {

                LocalBroadcastManager.getInstance(this).registerReceiver(it, IntentFilter("com.zalmerio.zero2hero.ACTION_CHANGE_VALUE"))
            }
        }
    }

    /**
     * Builds the name <identifier>_full_size; a null identifier returns 0, which means no image.
     */
    private fun transportArt(context: Context, identifier: String?): Int {

        if (identifier != null) {

            val name = String.format("%s_full_size", identifier)

            return ResourceHelper.getDrawableResource(context, name)
        }

        return 0
    }

    private fun maritalArt(context: Context, value: Double): Int {
        // The value is truncated, so 2.0 (or 2.9) resolves to marital_stat_modifier_2_full_size.
        val name = String.format("marital_stat_modifier_%d_full_size", value.toInt())
        return ResourceHelper.getDrawableResource(context, name)
    }

    private fun accommodationArt(context: Context, identifier: String): Int {

        val name = String.format("%s_full_size", identifier)

        return ResourceHelper.getDrawableResource(context, name)
    }
}
