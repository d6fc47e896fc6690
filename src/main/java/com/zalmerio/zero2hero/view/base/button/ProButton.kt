/*
 * Extends LeftIconButton with an optional extra view that is resized and offset relative to the
 * button's measured height on each measure pass.
 */
package com.zalmerio.zero2hero.view.base.button

import android.content.Context
import android.util.AttributeSet
import android.view.View

class ProButton : LeftIconButton {

    var proView : View? = null
        set(value) {
            field = value
            // Requests layout so onMeasure runs again and applies the sizing to the new view.
            requestLayout()
        }

    @JvmOverloads
    constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)


    //====================================
    // Override methods
    //====================================

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        proView?.let {
            // For a 100 px tall button, the view becomes 65 x 65 px and is shifted 20 px right and
            // 5 px down.
            it.layoutParams.width = (measuredHeight * 0.65F).toInt()
            it.layoutParams.height = (measuredHeight * 0.65F).toInt()
            it.translationX = measuredHeight * 0.2F
            it.translationY = measuredHeight * 0.05F
        }
    }
}
