package com.tormelin.localprice

import android.content.Context
import android.content.SharedPreferences
import com.fenberen.pay.base.PayConstants
import com.fenberen.pay.base.PayInstanceManager
import org.json.JSONObject
import java.text.NumberFormat
import java.util.Currency
import java.util.concurrent.ConcurrentHashMap

/**
 * Play prices of the in-app items in the user's currency, kept in prefs. Price texts of Google
 * Play offers (pay code 12) show the local price once it is known; until then, and for other
 * channels, the server's text is shown as it is.
 */
object LocalPriceHelper {
    private const val SP_NAME = "local_price"
    private const val KEY_COUNTRY = "country_code"
    private val priceRegex = Regex("[^\\s\\d]*\\s?\\d+(?:[.,]\\d+)*(?:\\s?[^\\s\\d,.]+)?")

    private class Price(val formatted: String, val micros: Long, val currency: String)

    private val prices = ConcurrentHashMap<String, Price>()
    private val knownIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private var loaded = false

    private fun prefs(): SharedPreferences? =
        PayInstanceManager.context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    @Synchronized
    private fun load() {
        if (loaded) return
        val sp = prefs() ?: return
        loaded = true
        for ((key, value) in sp.all) {
            if (key == KEY_COUNTRY || value !is String) continue
            try {
                val json = JSONObject(value)
                prices[key] = Price(json.optString("formatted"), json.optLong("micros"), json.optString("currency"))
            } catch (e: Exception) {
            }
        }
    }

    private fun price(itemId: String?): Price? {
        if (itemId.isNullOrEmpty()) return null
        knownIds.add(itemId)
        load()
        return prices[itemId]
    }

    /** The item ids whose prices were asked for, for the next refresh. */
    fun getKnownItemIds(): List<String> = knownIds.toList()

    fun savePrice(itemId: String, formatted: String, micros: Long, currency: String) {
        prices[itemId] = Price(formatted, micros, currency)
        val json = JSONObject().put("formatted", formatted).put("micros", micros).put("currency", currency)
        prefs()?.edit()?.putString(itemId, json.toString())?.apply()
    }

    fun saveCountryCode(country: String?) {
        prefs()?.edit()?.putString(KEY_COUNTRY, country)?.apply()
    }

    fun getCountryCode(): String = prefs()?.getString(KEY_COUNTRY, "") ?: ""

    private fun format(price: Price, ratio: Float): String {
        if (ratio == 1f || ratio <= 0f) return price.formatted
        return try {
            val nf = NumberFormat.getCurrencyInstance()
            nf.currency = Currency.getInstance(price.currency)
            nf.format(price.micros * ratio / 1_000_000.0)
        } catch (e: Exception) {
            price.formatted
        }
    }

    /**
     * Puts the local price (times ratio, e.g. for an original price) in place of the price in
     * text. customFormat 1 keeps the server text after the local price.
     */
    @JvmOverloads
    fun getPriceText(text: String?, itemId: String?, code: Int, ratio: Float = 1f, customFormat: Int = 0): String? {
        if (text.isNullOrEmpty() || code != PayConstants.PAY_CODE_GOOGLE) return text
        val price = price(itemId) ?: return text
        val local = format(price, ratio)
        val match = priceRegex.find(text) ?: return if (customFormat == 1) "$local $text" else local
        return text.replaceRange(match.range, local)
    }

    /** The local price of the item, or "" when not known. */
    fun getPriceString(itemId: String?): String = price(itemId)?.formatted ?: ""

    /** The local price divided by rate (e.g. the price before a discount), or "". */
    fun getOriginString(itemId: String?, rate: Float): String {
        val price = price(itemId) ?: return ""
        return if (rate > 0f) format(price, 1f / rate) else price.formatted
    }

    /** The local price fields an order of a Play item carries. */
    fun getOrderParam(itemId: String?, payCode: Int): Map<String, Any> {
        val map = HashMap<String, Any>()
        val price = price(itemId) ?: return map
        map["localPriceMicros"] = price.micros
        map["localCurrency"] = price.currency
        map["localPrice"] = price.formatted
        map["countryCode"] = getCountryCode()
        map["payCode"] = payCode
        return map
    }

    /** Forgets the local prices (e.g. after a language change). */
    fun clearCache() {
        prices.clear()
        val country = getCountryCode()
        prefs()?.edit()?.clear()?.putString(KEY_COUNTRY, country)?.apply()
        loaded = false
    }
}
