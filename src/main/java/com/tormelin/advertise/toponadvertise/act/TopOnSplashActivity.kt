/*
 * Shows a splash ad that other code places in the companion fields before it starts this activity.
 * onCreate finishes at once unless the ad is ready. Otherwise it attaches a listener that forwards
 * click, show and dismiss events to the holder's listener and to rewardListener, then shows the ad
 * in a full-screen FrameLayout. onDestroy detaches the listeners and clears both fields, so each
 * assignment serves a single launch.
 */
package com.tormelin.advertise.toponadvertise.act

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.anythink.core.api.ATAdInfo
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.tormelin.advertise.AdType
import com.tormelin.advertise.RewardVediolAdvertiseListener
import com.tormelin.advertise.SplashAdvertiseListener
import com.tormelin.advertise.toponadvertise.SplashAdHolder
import com.tormelin.advertise.toponadvertise.SplashAdListener
import com.tormelin.advertise.toponadvertise.TopOnSdkConfig

class TopOnSplashActivity : AppCompatActivity() {

    companion object {
        /**
         * Static state shared with the code that launches this activity; it must be assigned
         * before the activity starts.
         */
        var splashAd: SplashAdHolder? = null
        var rewardListener: RewardVediolAdvertiseListener? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container)
        // Finishes unless an ad exists and is ready, so a null holder or null ad also
        // finishes.
        if (splashAd?.getAd()?.isAdReady != true) {
            //没有广告
            finish()
            return
        }

        // The listener is attached before show is called, so the first callbacks already reach it.
        splashAd?.getAd()?.run {
            this.setAdListener(object : SplashAdListener() {
                override fun onAdClick(entity: ATAdInfo?) {
                    // The holder's own listener is told about the click only when it is a
                    // SplashAdvertiseListener; rewardListener is told in either case.
                    splashAd?.run {
                        listener?.let { listener ->
                            if (listener is SplashAdvertiseListener) {
                                listener.onADClicked(
                                    placementId,
                                    sceneId,
                                    extra,
                                    this@run.extraInfo
                                )
                            }
                        }
                        rewardListener?.onADClicked(
                            placementId,
                            sceneId,
                            extra,
                            this@run.extraInfo
                        )
                    }
                }

                override fun onAdDismiss(
                    entity: ATAdInfo?,
                    splashAdExtraInfo: ATSplashAdExtraInfo?
                ) {
                    // Finishes first, then reports the close with the holder's placement, scene
                    // and extra data.
                    finish()
                    splashAd?.run {
                        rewardListener?.onAdClose(
                            placementId,
                            sceneId,
                            extra,
                            this@run.extraInfo
                        )
                    }
                }

                // Reports exposure to rewardListener, then a pay event built from the impression
                // info.
                override fun onAdShow(entity: ATAdInfo?) {
                    super.onAdShow(entity)
                    splashAd?.run {
                        rewardListener?.onAdExposure(
                            placementId,
                            sceneId,
                            extra,
                            this@run.extraInfo
                        )
                        // The pay event is sent only when the SDK supplies ad info and the
                        // holder's listener is a SplashAdvertiseListener; the info is mapped as a
                        // SPLASH impression.
                        entity?.let { ad ->
                            listener?.let{listener->
                                (listener as? SplashAdvertiseListener)?.onPayEvent(
                                    placementId,
                                    sceneId,
                                    extra,
                                    this@run.extraInfo,
                                    TopOnSdkConfig.ImpressionDataMapper.map(
                                        ad, AdType.SPLASH
                                    )
                                )
                            }
                        }
                    }
                }
            })

        }

        // Draws the ad into the container created above.
        splashAd?.getAd()?.show(this, container)
    }

    override fun onDestroy() {
        // Detaches the ad's listener and the holder's listener, so late SDK callbacks stop
        // reaching this finished activity.
        splashAd?.run {
            this.getAd()?.setAdListener(null)
            this.setListener(null)
        }
        // Clearing the shared fields means a relaunch without fresh assignment finds no ad and
        // finishes at once.
        splashAd = null
        rewardListener = null
        super.onDestroy()
    }
}
