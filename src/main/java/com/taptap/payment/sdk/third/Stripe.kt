/*
 * Adds explain extensions to Stripe's CardException and APIException that produce a localized
 * message to show the user. The card version groups many decline and error codes into a few
 * message resources, and anything unlisted falls back to the generic payment-failed text. The API
 * version shows the exception's own message when there is one.
 */
package com.taptap.payment.sdk.third

import android.content.Context
import com.stripe.android.core.exception.APIException
import com.stripe.android.exception.CardException
import com.taptap.payment.sdk.R

fun CardException.explain(context: Context): String {

    // The decline code takes precedence over the general code. For example, code "card_declined"
    // with decline code "insufficient_funds" shows the insufficient-funds text. If both are null,
    // the when falls to its else branch.
    val code = declineCode ?: code

    return context.getString(
        when (code) {
            // Indicates that the card has been declined by an unknown reason.
            "generic_decline", "fraudulent",
            "merchant_blacklist", "do_not_honor",
            "transaction_not_allowed", "try_again_later",
            "offline_pin_required", "call_issuer",
            "card_not_supported", "do_not_try_again",
            "invalid_account", "security_violation", "pickup_card",
            "authentication_required", "not_permitted", "lost_card",
            "approve_with_id", "issuer_not_available",
            "online_or_offline_pin_required",
            "revocation_of_all_authorizations", "stop_payment_order",
            "restricted_card", "reenter_transaction", "stolen_card",
            "service_not_allowed", "no_action_taken",
            "revocation_of_authorization" -> {
                R.string.stripe_card_exception_declined
            }
            // The card is expired.
            "invalid_expiry_month", "expired_card", "invalid_expiry_year" -> {
                R.string.stripe_card_exception_expired
            }
            // The card number is incorrect.
            "incorrect_number", "invalid_number", "invalid_cvc", "incorrect_cvc" -> {
                R.string.stripe_card_exception_information_incorrect
            }
            // The card details are no longer valid.
            "new_account_information_available" -> {
                R.string.stripe_card_exception_not_valid
            }
            "invalid_pin",
            "processing_error", "duplicate_transaction",
            "incorrect_pin", "pin_try_exceeded",
            "incorrect_zip" -> {
                R.string.stripe_card_exception_unusual_activity
            }
            "currency_not_supported" -> {
                R.string.stripe_card_exception_currency_not_supported
            }
            // The card has insufficient funds to complete the purchase
            "insufficient_funds", "card_velocity_exceeded" -> {
                R.string.stripe_card_exception_insufficient_funds
            }
            // The card is declined as the testmode cards only functions properly with testmode keys.
            "testmode_decline" -> {
                R.string.stripe_card_exception_test_mode_decline
            }

            else -> {
                R.string.page_purchase_on_payment_failed
            }
        }
    )
}

/**
 * The exception message is shown exactly as the exception carries it, without localization; the
 * resource string is used only when the message is null.
 */
fun APIException.explain(context: Context): String =
    message ?: context.getString(R.string.page_purchase_on_payment_failed)
