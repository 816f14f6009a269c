/*
 * Shows the image and text of the payment type passed as a navigation argument. It connects to
 * Play Billing, loads the details of the three subscription products and starts a purchase when
 * one of their buttons is tapped. Play Billing reports the outcome to onPurchasesUpdated. A good
 * purchase is acknowledged and declared to the server with its duration in months. Any other
 * outcome is declared as a payment error. A positive server answer marks the user as paid, logs
 * the sale and returns to the previous screen.
 */
package com.daltatra.fli.mmstraining.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.daltatra.fli.mmstraining.BaseMMStrainingActivity
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.AnalyticsManager
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The subscriptions sold through Play Billing, with their duration in months. */
private val ABONNEMENTS = linkedMapOf(
    R.id.abo_mensuel to ("com.daltatra.fli.mmstraining.abo_mensuel" to "1"),
    R.id.abo_semestriel to ("com.daltatra.fli.mmstraining.abo_semestriel" to "6"),
    R.id.abo_annuel to ("com.daltatra.fli.mmstraining.abo_annuel" to "12")
)

class PaiementFragment : BaseMMStrainingFragment(), PurchasesUpdatedListener {

    private val args: PaiementFragmentArgs by navArgs()
    private lateinit var billingClient: BillingClient
    // Keyed by product id and filled asynchronously after the connection; until the answer
    // arrives, tapping a subscription button does nothing.
    private val skuDetails = mutableMapOf<String, SkuDetails>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_paiement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.paiement_image).setImageResource(args.paiementType.imageSource)
        view.findViewById<TextView>(R.id.paiement_description).setText(args.paiementType.descriptionSource)

        // The listener is this fragment, so purchase outcomes of this client come back through
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(requireContext()).setListener(this).enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val params = SkuDetailsParams.newBuilder()
                    .setSkusList(ABONNEMENTS.values.map { it.first })
                    .setType(BillingClient.SkuType.SUBS)
                    .build()
                // A null list leaves the map empty, and a product missing from the answer leaves
                // its button inert.
                billingClient.querySkuDetailsAsync(params) { _, details -> details?.forEach { skuDetails[it.sku] = it } }
            }

            override fun onBillingServiceDisconnected() {
            }
        })

        ABONNEMENTS.forEach { (buttonId, abonnement) ->
            view.findViewById<Button>(buttonId).setOnClickListener {
                skuDetails[abonnement.first]?.let {
                    billingClient.launchBillingFlow(requireActivity(), BillingFlowParams.newBuilder().setSkuDetails(it).build())
                }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val token = getUserLogged()?.token
        // Only the first purchase in the list is handled.
        val purchase = purchases?.firstOrNull()
        // Any code other than OK, a user cancel included, and an OK without a purchase are both
        // declared to the server as a payment error, and that call's answer is ignored.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchase == null) {
            MMStrainingApiService().declarePaymentError(token).enqueue(object : Callback<RequestResult<Any>> {
                override fun onResponse(call: Call<RequestResult<Any>>, response: Response<RequestResult<Any>>) {
                }

                override fun onFailure(call: Call<RequestResult<Any>>, t: Throwable) {
                }
            })
            // Only USER_CANCELED shows the cancelled message; every other failure shows the
            // generic one.
            showFailed(if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) R.string.paiement_cancelled else R.string.paiement_failed)
            return
        }
        // The acknowledgement is not awaited; the server is told about the payment right away.
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) {}
        val sku = purchase.skus.first()
        // Maps the bought product back to its months: a purchase of
        // "com.daltatra.fli.mmstraining.abo_semestriel" gives "6". first throws if the product is
        // none of the three.
        val duree = ABONNEMENTS.values.first { it.first == sku }.second
        MMStrainingApiService().setPayment(token, duree, "1").enqueue(object : Callback<RequestResult<Any>> {
            override fun onResponse(call: Call<RequestResult<Any>>, response: Response<RequestResult<Any>>) {
                // A body with isLogged false, or no body, is taken as the session being open
                // elsewhere, so the user is logged out instead of being shown an error.
                if (response.body()?.isLogged == true) {
                    (requireActivity() as BaseMMStrainingActivity).setUserPayment("1")
                    AnalyticsManager.logPaymentSuccess(args.paiementType.name, sku)
                    showInfo(R.string.paiement_success)
                    findNavController().navigateUp()
                } else {
                    logoutUserLoggedElsewhere()
                }
            }

            override fun onFailure(call: Call<RequestResult<Any>>, t: Throwable) {
                showFailed(R.string.paiement_failed)
            }
        })
    }
}
