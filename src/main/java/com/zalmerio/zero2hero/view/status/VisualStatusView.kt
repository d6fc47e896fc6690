/*
 * Shows the player's status screen by inflating the status_visual layout into this view and wiring
 * its three share buttons to the shared social network manager. Button clicks need both that
 * manager and the activity field, and do nothing while either is null. updateSocials mirrors the
 * VK and Facebook authorization state into each button's selected state; it runs once at
 * construction and again after any connection toggle finishes. updateStatus is called from outside
 * and redraws the character image and credit card from the engine's current session.
 */
package com.zalmerio.zero2hero.view.status

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.zalmerio.zero2hero.R
import com.zalmerio.zero2hero.engine.LifeEngine
import com.zalmerio.zero2hero.manager.social.SocialNetManager
import com.zalmerio.zero2hero.manager.social.SocialNetManager.ShareType
import com.zalmerio.zero2hero.manager.social.SocialNetManager.SocialNet
import com.zalmerio.zero2hero.util.ResourceHelper
import com.zalmerio.zero2hero.view.game.StatusActivity
import kotlinx.android.synthetic.main.status_visual.view.*

class VisualStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Must be assigned by the owning screen, since all three button listeners silently ignore
    // clicks while it is null.
    var activity: StatusActivity? = null

    init {
        // Inflation must come first because the synthetic fbButton, vkButton, shareButton and
        // other references below resolve to children of status_visual.
        View.inflate(context, R.layout.status_visual, this)

        this.fbButton.setOnClickListener {
            SocialNetManager.getSharedManager()?.let {
                activity?.let { activity ->
                    if (it.isFbAuthorized) {
                        it.shareStatus(activity, SocialNet.FB)
                    } else {
                        it.toggleNetConnection(activity, SocialNet.FB, ShareType.BANNER) {
                            updateSocials()
                        }
                    }
                }
            }
        }

        this.vkButton.setOnClickListener {
            SocialNetManager.getSharedManager()?.let {
                activity?.let { activity ->
                    if (it.isVkAuthorized) {
                        it.shareStatus(activity, SocialNet.VK)
                    } else {
                        it.toggleNetConnection(activity, SocialNet.VK, ShareType.BANNER) {
                            updateSocials()
                        }
                    }
                }
            }
        }

        this.shareButton.setOnClickListener {
            activity?.let {
                SocialNetManager.getSharedManager()?.saveBanner(it)
            }
        }

        updateSocials()
    }

    fun updateStatus() {
        val engine = LifeEngine.getSharedEngine(context)
        val session = engine.session
        // With no session the name is null and is still passed to ResourceHelper.
        var characterImage = session?.getCharacterImageName(context)
        this.characterImageView.setImageResource(ResourceHelper.getDrawableResource(context, characterImage))

        this.creditCard.refresh(context)
    }

    fun updateSocials() {
        // A missing manager counts as not authorized, so the button shows unselected.
        this.vkButton.isSelected = SocialNetManager.getSharedManager()?.isVkAuthorized ?: false
        this.fbButton.isSelected = SocialNetManager.getSharedManager()?.isFbAuthorized ?: false
    }
}
