package common.pay.request

/**
 * A pay request from the game: the method ("payAli" with the order string, "payH5" with the pay
 * page url and its referrer). Valid when it names a method.
 */
class PayRequest(val method: String, val url: String, val order: String, val referrer: String) {
    val isValid: Boolean
        get() = method.isNotEmpty()
}
