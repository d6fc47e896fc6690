/*
 * Holds the offer type plus the sale and original products for an offer dialog.
 */
package com.zalmerio.zero2hero.view.base.dialog

import com.zalmerio.zero2hero.manager.inapp.Product

interface OfferProductSupply {
    var offerType: OfferDialog.Type?
    var saleProduct: Product?
    var originalProduct: Product?
}
