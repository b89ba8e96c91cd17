/*
 * Shows a list of artwork categories and lets the player open them, spend stored coins to unlock
 * locked ones, buy coin packs through Play Billing, or earn coins by watching a rewarded video.
 * onCreate starts the billing connection, sets up both ads and builds the list. Tapping a row goes
 * through clickListner, and then through startIntent, which may show an interstitial first and
 * launch GridActivity when it closes. Coin balances and unlock flags are read and written through
 * prefs; billing and ad callbacks update the coin text shown here. The background MediaPlayer is
 * created in every onResume and released in every onPause.
 */
package com.rentevan.rotator.activities

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.rentevan.rotator.R
import com.rentevan.rotator.adapters.CustomCategoryAdapter
import com.rentevan.rotator.models.Category
import com.rentevan.rotator.prefs
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_list.*

class ListActivity : AppCompatActivity(), PurchasesUpdatedListener, RewardedVideoAdListener {

    // Assigned anew in each onResume and released in onPause, so it is only usable between those
    // two calls.
    lateinit var player: MediaPlayer

    // Network extras bundle with max_ad_content_rating "G", attached to every interstitial and
    // rewarded ad request this activity makes.
    lateinit var extras: Bundle
    private lateinit var mRewardedVideoAd: RewardedVideoAd
    private lateinit var mInterstitialAd: InterstitialAd
    // Pending navigation held while the interstitial is on screen; only startIntent assigns it,
    // and the interstitial's onAdClosed starts it.
    private lateinit var actualIntent: Intent
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    // Row order here is the adapter position, so every pos passed around this class indexes this
    // list, not a category id.
    var categoryModels: ArrayList<Category> = ArrayList()
    private lateinit var billingClient: BillingClient
    // Set true only after a successful billing setup and cleared on disconnect; buyCoins launches
    // nothing while it is false.
    var isBillingClientConnected = false
    // Each code is paired with a coin amount: 1 → 100, 2 → 200, 3 → 500, 4 → 1000. The pairing
    // appears both in buyCoins and in onPurchasesUpdated.
    val SKU_CODE_1 = "purchase_type_1"
    val SKU_CODE_2 = "purchase_type_2"
    val SKU_CODE_3 = "purchase_type_3"
    val SKU_CODE_4 = "purchase_type_4"

    // Filled in by the SKU details query in doBillingStuff, one per product code, matched on the
    // sku string.
    private lateinit var p1SkuDetails: SkuDetails
    private lateinit var p2SkuDetails: SkuDetails
    private lateinit var p3SkuDetails: SkuDetails
    private lateinit var p4SkuDetails: SkuDetails

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        // Billing is started first so that the SKU details query is already under way before the
        // user can open the buy sheet.
        doBillingStuff()

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)


        MobileAds.initialize(this, getString(R.string.app_id))

        // Must be built before loadRewardedVideoAd and the interstitial requests below, since both
        // read it.
        extras = Bundle()
        extras.putString("max_ad_content_rating", "G")


        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        mRewardedVideoAd.rewardedVideoAdListener = this
        loadRewardedVideoAd()


        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.inter_ad_unit_id)
        mInterstitialAd.loadAd(AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build())
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Requests the next interstitial right away so a later startIntent can show one,
                // then performs the navigation postponed by startIntent.
                mInterstitialAd.loadAd(AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build())
                startActivity(actualIntent)
            }
        }


        // The list must be filled before the adapter is created, because the adapter is handed
        // this same list instance.
        createModels()
        categoryList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter calls back with two ints; clickListner uses only pos, to index
        // categoryModels.
        val adapter = CustomCategoryAdapter(categoryModels) { i, pos ->
            clickListner(i, pos)
        }
        categoryList.adapter = adapter

        // Spins the coin icon a full turn about its own centre every 5000 ms, repeating forever.
        val rotateAnimation = RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = 5000
        rotateAnimation.repeatCount = Animation.INFINITE

        coinImage.startAnimation(rotateAnimation)
        coinText.text = prefs.coins.toString()

        home.setOnClickListener {
            onBackPressed()
        }

        coinLayout.setOnClickListener {
            showBuyLayout()
        }

        // On first run this opens the category at index 0 without any tap. createModels puts the
        // id-1 abstract category there.
        if (prefs.isFirstTime()) {
            startIntent(0)
        }


    }

    // Bottom sheet with one rewarded-video button and four coin packs. Each pack button passes its
    // coin amount to buyCoins, which picks the matching product.
    fun showBuyLayout() {
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
                .customView(viewRes = R.layout.buy_dialog)
        val customView = dialog.getCustomView()

        val watchAd = customView.findViewById<ImageView>(R.id.watchAd)
        val buy1 = customView.findViewById<ImageView>(R.id.buy1)
        val buy2 = customView.findViewById<ImageView>(R.id.buy2)
        val buy3 = customView.findViewById<ImageView>(R.id.buy3)
        val buy4 = customView.findViewById<ImageView>(R.id.buy4)

        watchAd.setOnClickListener {
            // Rewarded ads load asynchronously, so the button only shows a toast until
            // onRewardedVideoAdLoaded has happened; the coins are granted later in onRewarded.
            if (mRewardedVideoAd.isLoaded) {
                mRewardedVideoAd.show()
            } else {
                Toast.makeText(this, "Video Ad is not available right now.", Toast.LENGTH_SHORT).show()
            }
        }

        buy1.setOnClickListener {
            buyCoins(100)
        }
        buy2.setOnClickListener {
            buyCoins(200)
        }
        buy3.setOnClickListener {
            buyCoins(500)
        }
        buy4.setOnClickListener {
            buyCoins(1000)
        }
        dialog.cornerRadius(16f)
        dialog.show()
    }

    // Maps a coin amount to its SKU details. An amount not listed keeps the p1 default; for
    // example buyCoins(500) selects p3SkuDetails, which is purchase_type_3. No coins are added
    // here; they are credited in onPurchasesUpdated once the Play flow reports a purchase.
    private fun buyCoins(nOfCoins: Int) {
        var skuDetails = p1SkuDetails
        when (nOfCoins) {
            100 -> {
                skuDetails = p1SkuDetails
            }
            200 -> {
                skuDetails = p2SkuDetails
            }
            500 -> {
                skuDetails = p3SkuDetails
            }
            1000 -> {
                skuDetails = p4SkuDetails
            }
        }
        // When billing is not connected the tap does nothing and shows no message.
        if (isBillingClientConnected) {
            val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()
            billingClient.launchBillingFlow(this, flowParams)
        }
    }

    // Opens an unlocked category directly. Otherwise it shows a dialog with the locked preview and
    // the unlock price, where the player can pay coins or go to the buy sheet.
    private fun clickListner(i: Int, pos: Int) {
        if (prefs.isUnLocked(categoryModels[pos].id)) {
            startIntent(pos)
        } else {
            val dialog = MaterialDialog(this).customView(viewRes = R.layout.category_dialog)
            val customView = dialog.getCustomView()

            val close = customView.findViewById<ImageView>(R.id.close)
            val name = customView.findViewById<TextView>(R.id.name)
            val levels = customView.findViewById<TextView>(R.id.levels)
            val isNewEdition = customView.findViewById<ImageView>(R.id.isNewEdition)
            val mainImage = customView.findViewById<ImageView>(R.id.main_image)
            val coins = customView.findViewById<TextView>(R.id.coinText)
            val coinImage = customView.findViewById<ImageView>(R.id.coinImage)
            val cl = customView.findViewById<LinearLayout>(R.id.coinLayout)

            val level = when (categoryModels[pos].def_level) {
                1 -> {
                    "beginner"
                }
                2 -> {
                    "easy"
                }
                3 -> {
                    "intermediate"
                }
                4 -> {
                    "expert"
                }
                else -> {
                    "beginner"
                }
            }
            Picasso.with(this)
                    .load("file:///android_asset/${categoryModels[pos].folderName}/$level/lock.png")
                    .into(mainImage)

            close.setOnClickListener {
                dialog.dismiss()
            }

            name.text = categoryModels[pos].name
            // Fixed text; it does not depend on the category.
            levels.text = "25 Levels"
            isNewEdition.visibility = if (categoryModels[pos].isNew) View.VISIBLE else View.INVISIBLE
            coins.text = categoryModels[pos].coins.toString()

            // The Boolean from prefs.removeCoins decides the outcome. On true, the unlock is
            // stored before the success dialog appears, so it persists even if that dialog is
            // dismissed. On false, the player is offered the buy sheet.
            cl.setOnClickListener {
                if (prefs.removeCoins(categoryModels[pos].coins)) {
                    prefs.setUnLocked(categoryModels[pos].id, true)
                    val success = MaterialDialog(this)
                    success.title(text = "Congrats !")
                    success.message(text = "${categoryModels[pos].name} is Unlocked.")
                    success.positiveButton(text = "Great") {
                        // Closes the category dialog underneath before navigating, so it is not
                        // left open on return.
                        dialog.dismiss()
                        startIntent(pos)
                    }
                    success.show()
                } else {
                    val failed = MaterialDialog(this)
                    failed.title(text = "Failed !")
                    failed.message(text = "You do not have suffecient Coins.")
                    failed.positiveButton(text = "Buy Now") {
                        dialog.dismiss()
                        showBuyLayout()
                    }
                    failed.negativeButton(text = "Ok") {
                        dialog.dismiss()
                    }
                    failed.show()
                }
            }

            val rotateAnimation = RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotateAnimation.duration = 5000
            rotateAnimation.repeatCount = Animation.INFINITE

            coinImage.startAnimation(rotateAnimation)
            dialog.cornerRadius(16f)
            dialog.show()
        }
    }

    // Logs a SELECT_CONTENT analytics event, with the id as item id, def_level as item name and
    // name as content type. It then builds the GridActivity intent with name, folder, def_level
    // and id extras.
    fun startIntent(pos: Int) {

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, categoryModels[pos].id.toString())
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, categoryModels[pos].def_level.toString())
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, categoryModels[pos].name)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

        val intent = Intent(this, GridActivity::class.java).apply {
            putExtra("name", categoryModels[pos].name)
            putExtra("folder", categoryModels[pos].folderName)
            putExtra("def_level", categoryModels[pos].def_level)
            putExtra("id", categoryModels[pos].id)
        }

        // When an interstitial is ready, the intent is stored and the ad is shown; the ad's
        // onAdClosed starts it. Otherwise navigation happens at once.
        if (mInterstitialAd.isLoaded) {
            actualIntent = intent
            mInterstitialAd.show()
        } else {
            startActivity(intent)
        }
    }

    // Builds the fixed category list in display order. It runs on every onCreate, and categories 1
    // and 5 are marked unlocked in prefs each time, so those two always open without the coin
    // dialog.
    private fun createModels() {
        categoryModels.add(Category(1, "Abstract Artworks", 1, 0, "abstract"))
        prefs.setUnLocked(1, true)
        categoryModels.add(Category(5, "Mosaic Artworks", 1, 0, "mosaic"))
        prefs.setUnLocked(5, true)

        categoryModels.add(Category(2, "Abstract Artworks", 2, 500, "abstract"))
        categoryModels.add(Category(6, "Mosaic Artworks", 2, 500, "mosaic"))

        categoryModels.add(Category(7, "Animal Artworks", 1, 250, "animal"))
        categoryModels.add(Category(8, "Dog Artworks", 1, 250, "dog"))
        categoryModels.add(Category(9, "Faces Artworks", 1, 250, "faces"))
        categoryModels.add(Category(10, "Flower Artworks", 1, 250, "flower"))
        categoryModels.add(Category(11, "Fruits Artworks", 1, 250, "fruits"))
        categoryModels.add(Category(12, "Monster Artworks", 1, 250, "monster"))

        categoryModels.add(Category(3, "Abstract Artworks", 3, 750, "abstract"))
        categoryModels.add(Category(4, "Abstract Artworks", 4, 1000, "abstract"))
    }


    // A new player is created here because onPause releases the previous one. It starts only when
    // sound is enabled. The adapter refresh and coin text update pick up unlocks or coin changes
    // made while the activity was paused, for example in GridActivity.
    override fun onResume() {
        super.onResume()
        player = MediaPlayer.create(this, R.raw.background)
        player.isLooping = true
        player.setVolume(0.3F, 0.3F)
        if (prefs.isSoundOn()) {
            player.start()
        }
        mRewardedVideoAd.resume(this)
        categoryList.adapter?.notifyDataSetChanged()
        coinText.text = prefs.coins.toString()
    }

    override fun onPause() {
        super.onPause()
        // Stop is only attempted when sound is enabled, but release below runs in every case, so
        // the instance from onResume is never reused.
        if (prefs.isSoundOn()) {
            if (player.isPlaying)
                player.stop()
        }
        player.release()
        mRewardedVideoAd.pause(this)
    }

    // Connects to Play Billing with pending purchases enabled and this activity as purchase
    // listener. After a successful setup it queries all four in-app products asynchronously. If
    // setup does not succeed, the connected flag stays false and the details fields stay unset.
    private fun doBillingStuff() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d("check", "success")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isBillingClientConnected = true
                    val skuList: MutableList<String> = ArrayList()
                    skuList.add(SKU_CODE_1)
                    skuList.add(SKU_CODE_2)
                    skuList.add(SKU_CODE_3)
                    skuList.add(SKU_CODE_4)
                    val params = SkuDetailsParams.newBuilder()
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                    billingClient.querySkuDetailsAsync(params.build(),
                            object : SkuDetailsResponseListener {
                                override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                    // Process the result.
                                    Log.d("check", "query done")
                                    // A failed query or a null list leaves every p*SkuDetails
                                    // unset. Products missing from the response also leave their
                                    // own field unset.
                                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                        Log.d("check", "query sku " + skuDetailsList.size)
                                        for (skuDetails in skuDetailsList) {
                                            Log.d("check", "something here")
                                            val sku = skuDetails.sku

                                            if (sku == SKU_CODE_1) {
                                                p1SkuDetails = skuDetails
                                            } else if (sku == SKU_CODE_2) {
                                                p2SkuDetails = skuDetails
                                            } else if (sku == SKU_CODE_3) {
                                                p3SkuDetails = skuDetails
                                            } else if (sku == SKU_CODE_4) {
                                                p4SkuDetails = skuDetails
                                            }
                                        }
                                    }
                                }
                            })
                }
            }

            // Clearing the flag makes buyCoins a no-op until a later setup succeeds.
            override fun onBillingServiceDisconnected() {
                isBillingClientConnected = false
                Log.d("check", "failure")
            }
        })
    }

    // Credits coins for each purchase that is in the PURCHASED state, skipping others such as
    // pending ones. It then refreshes the balance text and consumes the purchase, so the same pack
    // can be bought again. The consume result is ignored, and non-OK results or a null list change
    // nothing.
    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
        if (billingResult != null) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (i in purchases.indices) {
                    if (purchases[i].purchaseState != Purchase.PurchaseState.PURCHASED) {
                        continue
                    }
                    val sku = purchases[i].sku
                    if (sku == SKU_CODE_1) {
                        prefs.addCoins(100)
                        coinText.text = prefs.coins.toString()
                        // Consuming with the purchase token is what makes this one-time product
                        // buyable again; the coins have already been added just above.
                        val consumeParams = ConsumeParams
                                .newBuilder()
                                .setPurchaseToken(purchases[i].purchaseToken)
                                .setDeveloperPayload(purchases[i].developerPayload)
                                .build()
                        billingClient.consumeAsync(consumeParams) { _, _ ->

                        }


                    } else if (sku == SKU_CODE_2) {
                        prefs.addCoins(200)
                        coinText.text = prefs.coins.toString()
                        val consumeParams = ConsumeParams
                                .newBuilder()
                                .setPurchaseToken(purchases[i].purchaseToken)
                                .setDeveloperPayload(purchases[i].developerPayload)
                                .build()
                        billingClient.consumeAsync(consumeParams) { _, _ ->

                        }
                    } else if (sku == SKU_CODE_3) {
                        prefs.addCoins(500)
                        coinText.text = prefs.coins.toString()
                        val consumeParams = ConsumeParams
                                .newBuilder()
                                .setPurchaseToken(purchases[i].purchaseToken)
                                .setDeveloperPayload(purchases[i].developerPayload)
                                .build()
                        billingClient.consumeAsync(consumeParams) { _, _ ->

                        }
                    } else if (sku == SKU_CODE_4) {
                        prefs.addCoins(1000)
                        coinText.text = prefs.coins.toString()
                        val consumeParams = ConsumeParams
                                .newBuilder()
                                .setPurchaseToken(purchases[i].purchaseToken)
                                .setDeveloperPayload(purchases[i].developerPayload)
                                .build()
                        billingClient.consumeAsync(consumeParams) { _, _ ->

                        }
                    }
                }
            }
        }
    }

    // Shared by onCreate and onRewardedVideoAdClosed; uses the same G-rated extras as the
    // interstitial.
    private fun loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.reward_ad_unit_id),
                AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build())
    }

    // Loads the next video as soon as one is closed, so the watch button can work again.
    override fun onRewardedVideoAdClosed() {
        loadRewardedVideoAd()
    }

    override fun onRewardedVideoAdLeftApplication() {

    }

    override fun onRewardedVideoAdLoaded() {

    }

    override fun onRewardedVideoAdOpened() {

    }

    override fun onRewardedVideoCompleted() {
    }

    // Always grants 50 coins, whatever amount the RewardItem carries, and updates the visible
    // balance.
    override fun onRewarded(reward: RewardItem?) {
        prefs.addCoins(50)
        coinText.text = prefs.coins.toString()
    }

    override fun onRewardedVideoStarted() {

    }

    // Load failures are not retried here; the watch button keeps showing its "not available" toast
    // until a later load succeeds.
    override fun onRewardedVideoAdFailedToLoad(p0: Int) {

    }
}
