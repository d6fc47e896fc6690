/*
 * Shows a fixed grid of 15 daily bonus cells, one per day, and styles each one from its position
 * relative to the current bonus day. Each bind picks a state for the cell, sets its alpha and
 * click listener, and builds a price label from a tag string and the day's money amount. Only the
 * cell for the current day gets a click listener, and that listener runs the runnable supplied by
 * the dialog.
 */
package com.zalmerio.zero2hero.view.game.daily

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.manager.FormatHelper
import com.zalmerio.zero2hero.util.ResourceHelper
import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView

/**
 * currentDay is 1-based and is compared with position + 1, so a value of 0 or any value above 15
 * leaves no cell in the CURRENT state. collectBonusRunnable may be null, and then tapping the
 * current cell does nothing.
 */
class DailyBonusAdapter(private val context: Context, private val currentDay: Int, private val collectBonusRunnable: Runnable?) : RecyclerView.Adapter<DailyBonusAdapter.BonusViewHolder>() {
    enum class DailyBonusType {
        NONE,
        CURRENT,
        COLLECTED,
    }

    /**
     * The count is fixed at 15, whatever the value of currentDay.
     */
    override fun getItemCount(): Int {
        return 15
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BonusViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_daily_bonus, parent, false)
        return BonusViewHolder(view)
    }

    override fun onBindViewHolder(holder: BonusViewHolder, position: Int) {
        // Converts the 0-based adapter position to a 1-based day number, so with currentDay = 3,
        // positions 0 and 1 become COLLECTED, position 2 becomes CURRENT and the rest become NONE.
        val pos = position + 1
        holder.type = when {
            pos < currentDay -> DailyBonusType.COLLECTED
            pos == currentDay -> DailyBonusType.CURRENT
            else -> DailyBonusType.NONE
        }
        val title = String.format(context.getString(R.string.alert_subtitle_day_format), pos)
        holder.itemView.findViewById<AdaptiveSizeTextView>(R.id.title).text = title
        // Each branch sets both alpha and the click listener, because recycled holders keep the
        // values from their previous bind.
        val priceTag = when (holder.type) {
            DailyBonusType.NONE -> {
                holder.itemView.alpha = 0.5f
                holder.itemView.setOnClickListener(null)
                "<ic_coins>"
            }
            DailyBonusType.CURRENT -> {
                holder.itemView.alpha = 1.0f
                holder.itemView.setOnClickListener { collectBonusRunnable?.run() }
                "<ic_coins>"
            }
            DailyBonusType.COLLECTED -> {
                holder.itemView.alpha = 0.5f
                holder.itemView.setOnClickListener(null)
                "<ic_coins_tick>"
            }
        }
        // The amount grows with the day, so day 3 is formatted from 3000.0. The tag chosen above
        // is placed in front of it.
        val price = String.format("%s %s ", priceTag, FormatHelper.money(1000.0 * pos))
        // The price view's current text size, as an Int, is passed along with 1.3f to build the
        // spannable text.
        val spannablePrice = ResourceHelper.formSpannableString(context, price, holder.itemView.findViewById<AdaptiveSizeTextView>(R.id.price).textSize.toInt(), 1.3f)
        holder.itemView.findViewById<AdaptiveSizeTextView>(R.id.price).text = spannablePrice
    }

    class BonusViewHolder(holderView: View) : RecyclerView.ViewHolder(holderView) {
        var type: DailyBonusType = DailyBonusType.NONE
    }
}
