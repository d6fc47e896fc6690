/*
 * Holds the list of sections that describe a pack's contents.
 */
package com.zalmerio.zero2hero.manager

data class PackDetails(var sections: ArrayList<PackDetailsSection>)
