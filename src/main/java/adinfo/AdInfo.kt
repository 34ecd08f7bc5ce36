package adinfo

import org.json.JSONObject

/**
 * One rule of the server's ad-reduction config: whether it is a "fun" (reward) ad rule, whether
 * it is preferred, and the status flags the ad control reads (1 = on).
 */
class AdInfo {
    var isFunAd = false
    var isPreferred = false
    var funStatus = 0
    var normalStatus = 0

    /** The rule as received, reported with the ad events it causes. */
    var funInfoJson: String = ""

    fun parse(json: JSONObject) {
        isFunAd = json.optBoolean("isFunAd", json.optInt("isFunAd") == 1)
        isPreferred = json.optBoolean("isPreferred", json.optInt("isPreferred") == 1)
        funStatus = json.optInt("funStatus")
        normalStatus = json.optInt("normalStatus")
        funInfoJson = json.toString()
    }
}
